package com.obtetro.util;

/**
 * An activity that can receive a share: its package and class name.
 */
public class ShareTarget {
    private final String packageName;
    private final String className;

    public ShareTarget(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }
}
