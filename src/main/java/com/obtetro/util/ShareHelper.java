package com.obtetro.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;

/**
 * Hands a saved file to another app. The callers pass the application context, so every intent is
 * started in a new task.
 */
public class ShareHelper {

    /**
     * The first activity taking ACTION_SEND of the mime type whose package name contains
     * packagePart, e.g. "instagram.android"; null when no installed app has one.
     */
    public ShareTarget findShareTarget(Context context, String packagePart, String mime) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.packageName.contains(packagePart)) {
                return new ShareTarget(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        return null;
    }

    /**
     * type is the media kind, "video" or "image".
     */
    public void shareMedia(Context context, ShareTarget target, String path, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type + "/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.setClassName(target.getPackageName(), target.getClassName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void shareVideo(Context context, String subject, String text, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
