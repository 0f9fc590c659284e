package com.obtetro.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageHelper {
    /**
     * The "Poly Art" folder under external storage, where the album picture and the video go.
     */
    public static File createAppFolder(Context context) {
        File folder = new File(Environment.getExternalStorageDirectory(), "Poly Art");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }
}
