package com.obtetro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Decodes the drawable of that name, subsampled by powers of two while it stays at least
     * reqWidth wide. The caller scales the result to its exact size. Null when there is no such
     * drawable or it cannot be decoded.
     */
    public static Bitmap loadScaledBitmap(Context context, String name, int reqWidth) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), id, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(context.getResources(), id, options);
    }

    /**
     * Writes the bitmap as PNG, which keeps its transparent background, to the files directory
     * under the given name, replacing an earlier file of that name.
     */
    public static void saveBitmapToFile(Context context, String name, Bitmap bitmap) throws IOException {
        FileOutputStream outputStream = new FileOutputStream(new File(context.getFilesDir(), name));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } finally {
            outputStream.close();
        }
    }
}
