/* Stand-in working replacement for QuickBlox 2.x (not served): file upload to and download from
 * the in-process QuickBlox server, which keeps the files in memory. */
package com.quickblox.content;

import android.os.Bundle;

import com.quickblox.chat.QBLocalServer;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBProgressCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * Keeps uploaded files in the in-process server's memory, unlike QuickBlox, which uploads them
 * over the network; here the tags argument is ignored, and progress is reported once, at 100,
 * before the callback runs on the caller's thread.
 */
public class QBContent {

    public static void uploadFileTask(File file, boolean publicAccess, String tags,
                                      QBEntityCallbackImpl<QBFile> callback, QBProgressCallback progressCallback) {
        byte[] data;
        try {
            data = readAll(file);
        } catch (IOException e) {
            callback.onError(Collections.singletonList("File can't be read: " + e.getMessage()));
            return;
        }
        QBFile stored = QBLocalServer.storeFile(file.getName(), data, publicAccess);
        if (progressCallback != null) {
            progressCallback.onProgressUpdate(100);
        }
        callback.onSuccess(stored, new Bundle());
    }

    public static void downloadFileTask(int fileId, QBEntityCallbackImpl<InputStream> callback,
                                        QBProgressCallback progressCallback) {
        byte[] data = QBLocalServer.readFile(fileId);
        if (data == null) {
            callback.onError(Collections.singletonList("File not found"));
            return;
        }
        if (progressCallback != null) {
            progressCallback.onProgressUpdate(100);
        }
        callback.onSuccess(new ByteArrayInputStream(data), new Bundle());
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
