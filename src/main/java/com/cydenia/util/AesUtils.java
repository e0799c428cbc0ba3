/*
 * Encrypts and decrypts UTF-8 text with AES under a string key, with the cipher text carried as
 * unwrapped Base64. Both directions build their Cipher through cipher.
 */
package com.cydenia.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the key's UTF-8 bytes (16, 24 or 32 of them); the cipher text is Base64.
 */
public final class AesUtils {

    public static String encrypt(String key, String text) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String key, String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // A key whose UTF-8 encoding is not 16, 24 or 32 bytes long makes init throw. A
        // 10-character ASCII key is one example.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return cipher;
    }
}
