/*
 * Stand-in for the maker's utility library com.beyondz.android.library (not published), working
 * replacement: files in the app's private data folder and the app's bundled data files, written
 * from their callers.
 */
package com.beyondz.android.library;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BZFile {

    private static final String TAG = "BZFile";

    /** Absolute path of relativePath in the app's data folder; its folders are created. */
    public static String makeFilePathInAppDataFolder(Context context, String relativePath) {
        File file = new File(context.getFilesDir(), relativePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static boolean deleteFileFromAppDataFolder(Context context, String relativePath) {
        File file = new File(context.getFilesDir(), relativePath);
        return file.exists() && file.delete();
    }

    /** Writes bytes to path, creating its folders; false when it cannot be written. */
    public static boolean saveFileToPath(Context context, byte[] data, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "cannot save " + path + ": " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Opens a data file bundled with the app: from the assets, or else from res/raw under the
     * file's name without extension in lower case. Null when there is no such file.
     */
    public static InputStream openDataResourceInputStream(Context context, String fileName) {
        try {
            return context.getAssets().open(fileName);
        } catch (IOException e) {
            // not an asset; try the raw resources
        }
        String name = fileName;
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        int resId = context.getResources().getIdentifier(name.toLowerCase(), "raw", context.getPackageName());
        if (resId == 0) {
            Log.w(TAG, "no data resource " + fileName);
            return null;
        }
        return context.getResources().openRawResource(resId);
    }
}
