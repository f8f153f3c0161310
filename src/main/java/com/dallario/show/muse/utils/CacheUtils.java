/*
 * Sizes and empties cache trees by recursive walks. getFolderSize sums file lengths.
 * deleteContents removes children deepest first.
 */
package com.dallario.show.muse.utils;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import java.io.File;

/**
 * Size and clearing of the app's cache dirs: the internal one and, when external storage is
 * mounted, the external one.
 */
public class CacheUtils {

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        // Turns the byte total into a short readable string for display.
        return Formatter.formatFileSize(context, size);
    }

    /**
     * Deletes everything inside the cache dirs; the dirs themselves stay.
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File file) {
        // A missing dir or a null external dir counts as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null on an I/O error, and such a dir then adds nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // A directory is emptied first, because File.delete removes only empty
                // directories.
                deleteContents(child);
            }
            // The result of delete is not checked, so a file that can't be removed stays there
            // without notice.
            child.delete();
        }
    }
}
