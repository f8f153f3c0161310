/* Stand-in for the lzy okhttputils library (not served): keeps one answer (status, message,
 * content type, body) per cache key, in memory and as a file in the app's cache dir. */
package com.lzy.okhttputils.cache;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class CacheManager {

    /** One stored answer. */
    public static class Entry {
        public final int code;
        public final String message;
        public final String contentType;
        public final byte[] body;

        public Entry(int code, String message, String contentType, byte[] body) {
            this.code = code;
            this.message = message;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final Map<String, Entry> memory = new HashMap<>();
    private final File dir;

    /**
     * This stub keeps each answer as a file in the app's cache dir plus an in-memory map, while
     * the library keeps its cache in an SQLite database.
     */
    public CacheManager(Context context) {
        dir = context != null ? new File(context.getCacheDir(), "okhttputils_cache") : null;
    }

    public synchronized Entry get(String key) {
        Entry entry = memory.get(key);
        if (entry != null || dir == null) return entry;
        File file = new File(dir, fileName(key));
        if (!file.exists()) return null;
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            int code = in.readInt();
            String message = in.readUTF();
            String contentType = in.readUTF();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            entry = new Entry(code, message, contentType.isEmpty() ? null : contentType, body);
            memory.put(key, entry);
            return entry;
        } catch (IOException e) {
            file.delete();
            return null;
        } finally {
            close(in);
        }
    }

    public synchronized void put(String key, Entry entry) {
        memory.put(key, entry);
        if (dir == null) return;
        dir.mkdirs();
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(new File(dir, fileName(key))));
            out.writeInt(entry.code);
            out.writeUTF(entry.message != null ? entry.message : "");
            out.writeUTF(entry.contentType != null ? entry.contentType : "");
            out.writeInt(entry.body.length);
            out.write(entry.body);
        } catch (IOException e) {
            new File(dir, fileName(key)).delete();
        } finally {
            close(out);
        }
    }

    private static String fileName(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }

    private static void close(java.io.Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
