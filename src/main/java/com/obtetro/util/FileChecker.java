package com.obtetro.util;

import android.content.Context;

import java.io.File;

public class FileChecker {
    /**
     * True when the app's files directory holds a file of that name.
     */
    public static boolean fileExists(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).exists();
    }
}
