package com.cydenia.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4, the same cipher as CryptoPlugin's RC4Encrypt. RC4 is symmetric: crypt both encrypts and decrypts.
 */
public final class Rc4Utils {

    public static byte[] crypt(byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RC4");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "RC4"));
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        return crypt(key, data);
    }
}
