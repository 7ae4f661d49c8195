/*
 * Encrypts text with AES/ECB under a built-in key and returns the cipher bytes as unwrapped
 * Base64.
 */
package com.alsadex.partition.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in ECB mode with one fixed key; the cipher bytes come back as Base64 text.
 */
public class AesCipherEcbApp {
    private static final String KEY = "alsadexpartition";

    public static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        // PKCS5 padding rounds up to whole 16-byte blocks: an 11-byte input gives 16 bytes, and a
        // 16-byte input gives 32.
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
