/*
 * Encrypts and decrypts UTF-8 text with DES under a string key, with unwrapped Base64 cipher text.
 * Both directions share the Cipher set up in cipher.
 */
package com.cydenia.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding keyed by the first 8 UTF-8 bytes of the key; the cipher text is Base64.
 */
public final class DesUtils {

    public static String encrypt(String key, String text) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String key, String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec takes the first 8 bytes and throws when the key encodes to fewer. A
        // 20-character ASCII key therefore uses only its first 8 characters.
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return cipher;
    }
}
