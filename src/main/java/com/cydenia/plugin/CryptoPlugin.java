/*
 * Dispatches hashing, encoding and cipher requests, chosen by an action string, to static helpers
 * and replies through the callback. Arguments arrive as JSON array text, and each action reads its
 * operands by index. Results are sent with code OK, as a value for numbers and arrays or as text.
 * Any exception, whether from parsing, a missing index or a helper, becomes STATUS_ERROR, and an
 * unknown action becomes STATUS_INVALID_ACTION.
 */
package com.cydenia.plugin;

import android.content.Context;
import android.util.Base64;

import com.cydenia.util.AesUtils;
import com.cydenia.util.DesUtils;
import com.cydenia.util.FileUtils;
import com.cydenia.util.Md5Utils;
import com.cydenia.util.Rc4Utils;
import com.cydenia.util.Sha1Utils;
import com.cydenia.util.XorUtils;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;

public class CryptoPlugin extends PluginBase {

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void execute(String action, String strArgs, CydeNiaCallbackContext callback) {
        try {
            // The argument text is parsed before the action is matched, so an unknown action with
            // malformed arguments reports STATUS_ERROR, not STATUS_INVALID_ACTION.
            JSONArray data = new JSONArray(strArgs);
            if ("getHashCode".equals(action)) {
                // String.hashCode multiplies by 31 per char in int arithmetic, so "ab" gives
                // 97*31+98 = 3105; long inputs wrap on overflow and can yield negative values.
                callback.sendCallbackValue(OK, data.getString(0).hashCode());
            } else if ("getUUID".equals(action)) {
                // Element 0 becomes the most significant 64 bits and element 1 the least, so [0,
                // 1] yields 00000000-0000-0000-0000-000000000001.
                callback.sendCallbackText(OK,
                        new UUID(data.getLong(0), data.getLong(1)).toString());
            } else if ("MD5EncryptFile".equals(action)) {
                int size = data.length();
                JSONArray result = new JSONArray();
                // Digests are put in the same order as the input paths, and an empty array gives
                // an empty result array.
                for (int i = 0; i < size; ++i) {
                    result.put(FileUtils.getFileMd5(data.getString(i)));
                }
                callback.sendCallbackValue(OK, result);
            } else if ("MD5Encrypt".equals(action)) {
                int size = data.length();
                JSONArray result = new JSONArray();
                for (int i = 0; i < size; ++i) {
                    result.put(Md5Utils.md5(data.getString(i)));
                }
                callback.sendCallbackValue(OK, result);
            } else if ("SHA1Encrypt".equals(action)) {
                callback.sendCallbackText(OK, Sha1Utils.sha1(data.getString(0)));
            } else if ("XOREncrypt".equals(action)) {
                callback.sendCallbackText(OK, XorUtils.encrypt(data.getString(0), data.getString(1)));
            } else if ("XORDecrypt".equals(action)) {
                callback.sendCallbackText(OK, XorUtils.decrypt(data.getString(0), data.getString(1)));
            } else if ("AESEncrypt".equals(action)) {
                // Element 1 is passed as the helper's first argument and element 0 as its second;
                // the DES branches use the same swap.
                callback.sendCallbackText(OK, AesUtils.encrypt(data.getString(1), data.getString(0)));
            } else if ("AESDecrypt".equals(action)) {
                callback.sendCallbackText(OK, AesUtils.decrypt(data.getString(1), data.getString(0)));
            } else if ("DESEncrypt".equals(action)) {
                callback.sendCallbackText(OK, DesUtils.encrypt(data.getString(1), data.getString(0)));
            } else if ("DESDecrypt".equals(action)) {
                callback.sendCallbackText(OK, DesUtils.decrypt(data.getString(1), data.getString(0)));
            } else if ("RC4Encrypt".equals(action)) {
                String key = data.getString(1);
                String value = data.getString(0);
                // Key and plaintext are both taken as UTF-8 bytes, and the raw ciphertext is
                // Base64-encoded without line wrapping so it can be sent as text.
                byte[] raw = key.getBytes("UTF-8");
                byte[] clearText = value.getBytes("UTF-8");
                SecretKeySpec skeySpec = new SecretKeySpec(raw, "RC4");
                Cipher cipher = Cipher.getInstance("RC4");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                byte[] ciphertext = cipher.doFinal(clearText);
                String result = Base64.encodeToString(ciphertext, Base64.NO_WRAP);
                if (result.endsWith("\n")) {
                    result = new StringBuilder(result).deleteCharAt(result.length() - 1).toString();
                }
                callback.sendCallbackText(OK, result);
            } else if ("RC4Decrypt".equals(action)) {
                String key = data.getString(1);
                String value = data.getString(0);
                byte[] keyBytes = key.getBytes("UTF-8");
                // The input is decoded from Base64 and the decrypted bytes are read as UTF-8,
                // matching the encodings on the encrypt path.
                byte[] valueBytes = Base64.decode(value, Base64.DEFAULT);
                callback.sendCallbackText(OK, new String(Rc4Utils.decrypt(keyBytes, valueBytes), "UTF-8"));
            } else {
                callback.sendResult(STATUS_INVALID_ACTION);
            }
        } catch (Exception e) {
            callback.sendResult(STATUS_ERROR);
        }
    }

}
