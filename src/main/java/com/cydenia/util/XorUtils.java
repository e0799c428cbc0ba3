package com.cydenia.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * XOR of the UTF-8 bytes of a text with the key's bytes, repeated; the cipher text is Base64.
 */
public final class XorUtils {

    public static String encrypt(String value, String key) throws UnsupportedEncodingException {
        return Base64.encodeToString(xor(value.getBytes("UTF-8"), key.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String value, String key) throws UnsupportedEncodingException {
        return new String(xor(Base64.decode(value, Base64.NO_WRAP), key.getBytes("UTF-8")), "UTF-8");
    }

    private static byte[] xor(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }
}
