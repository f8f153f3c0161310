/*
 * Stand-in for the maker's utility library com.beyondz.android.library (not published), working
 * replacement: reversible encoding of strings with a key, written from their callers (stored
 * preference values and the legacy login password). A value is encoded by XOR-ing its UTF-8
 * bytes with the key's UTF-8 bytes, repeated, and writing the result in Base64 without line
 * breaks; decoding reverses it.
 */
package com.beyondz.android.library;

import android.util.Base64;

import java.nio.charset.Charset;

public class BZNetwork {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encodeStringWithKey2(String value, String key) {
        if (value == null) {
            return null;
        }
        return Base64.encodeToString(xor(value.getBytes(UTF_8), key), Base64.NO_WRAP);
    }

    public static String decodeStringWithKey2(String encoded, String key) {
        if (encoded == null) {
            return null;
        }
        try {
            return new String(xor(Base64.decode(encoded, Base64.NO_WRAP), key), UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] keyBytes = key == null ? new byte[0] : key.getBytes(UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = keyBytes.length == 0 ? data[i] : (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return out;
    }
}
