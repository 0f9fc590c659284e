/*
 * Asks the system media scanner to index a batch of files. connectScanner opens the connection.
 * Once it is connected, each path is queued with the MIME type at the same index. Every completion
 * callback increments a counter, and the scanner disconnects when the counter reaches the path
 * count fixed in the constructor.
 */
package com.obtetro.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.ArrayList;

public class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
    private ArrayList<String> filePaths;
    private ArrayList<String> mimeTypes;
    private MediaScannerConnection scanner;
    //记录扫描的文件数量
    private int scannedCount;
    //总共需要扫描的文件数量
    private int totalCount;

    public MediaScanHelper(Context context, ArrayList<String> filePaths, ArrayList<String> mimeTypes) {
        this.filePaths = filePaths;
        this.mimeTypes = mimeTypes;
        scanner = new MediaScannerConnection(context, this);
        scannedCount = 0;
        totalCount = filePaths.size();
    }

    public void connectScanner() {
        if (scanner != null) {
            // Skipping connect when already connected keeps repeated calls from opening a second
            // session.
            if (!scanner.isConnected()) {
                scanner.connect();
            }
        }
    }

    @Override
    public void onMediaScannerConnected() {
        for (int i = 0; i < filePaths.size(); i++) {
            // Without MIME types the scanner infers each type from the file's extension.
            scanner.scanFile(filePaths.get(i), mimeTypes != null ? mimeTypes.get(i) : null);
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        scannedCount++;
        // For example, with three paths the third callback brings the count to 3 and disconnects;
        // earlier callbacks leave the connection open.
        if (scannedCount == totalCount) {
            if (scanner != null && scanner.isConnected()) {
                scanner.disconnect();
            }
        }
    }
}
