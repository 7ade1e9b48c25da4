package com.alvonia.wovo.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the e-learning password with the key and vector from api/User/GetEncryptKeys.
 */
public class WovoEncrypt {

    /**
     * AES in CBC mode with PKCS#5/7 padding. The key and vector are the UTF-8 bytes of the strings
     * the server sent, so the key must be 16, 24 or 32 bytes and the vector 16 bytes. The result
     * is the ciphertext in Base64 on one line (no line breaks), as it goes into a URL. Any failure
     * (wrong key or vector length, for example) is thrown to the caller.
     */
    public static String encrypt(String key, String iv, String plainText) throws Exception {
        // SecretKeySpec takes a key of any length. A wrong AES length only fails at cipher.init.
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        // Likewise, a vector that is not 16 bytes is only rejected by init.
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // Padding always adds 1 to 16 bytes: a 16-byte password gives 32 bytes of ciphertext, 44
        // Base64 characters.
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
