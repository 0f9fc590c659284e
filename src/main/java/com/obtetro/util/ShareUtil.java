/*
 * Writes a bitmap as a full-quality JPEG into a folder on external storage, and launches the
 * system chooser with a send intent built from a subject, optional HTML text, an email address and
 * a stream.
 */
package com.obtetro.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareUtil {
    public static void saveBitmapAsJpg(Bitmap image, String filePathName) {
        File folder = new File(Environment.getExternalStorageDirectory() + "/Poly Art/");
        if (!folder.exists()) {
            // mkdir creates only the last level, which is enough because the external storage root
            // already exists.
            folder.mkdir();
        }
        // The caller passes the name without its extension; an existing file with that name is
        // overwritten by the new stream.
        File file = new File(folder, filePathName + ".jpg");
        FileOutputStream outputStream = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            outputStream = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            // The bitmap is recycled once compressed, so the caller must not draw or reuse it
            // after this call.
            image.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Flush and close run even after a failed compress. Failures while closing are
            // swallowed, so the caller gets no error either way.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    //关闭失败时忽略
                }
            }
        }
    }

    //通过系统选择器分享内容
    public static void shareContent(Context context, String subject, String content, String emailAddress, Uri uri) {
        // Non-empty content marks the share as HTML; otherwise the generic binary type suits a
        // share that carries only a stream.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        //set share type
        if (content != null && !content.equals(""))
            shareIntent.setType("text/html");
        else
            shareIntent.setType("application/octet-stream");
        //set email address
        if (emailAddress != null && !emailAddress.equals(""))
            shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The text is converted from HTML markup into styled text, so tags in content reach the
        // receiving app as formatting.
        if (content != null)
            shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
        // A stream is attached only for a non-null URI whose string form is non-empty.
        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        context.startActivity(Intent.createChooser(shareIntent, "Please choose you client to send!"));
    }
}
