package com.music.shared.Utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4 for values the app sends to its backend in URLs: the UTF-8 bytes of the value are
 * encrypted with the app's RC4 key (the one EncryptDecryptHelper uses) and given as Base64.
 */
public class RC4Encrypter {
    private static final String KEY = "RC4_KEY_PLACEHOLDER";

    /**
     * flags are android.util.Base64 flags; 0 (DEFAULT) breaks lines, which callers strip.
     */
    public static String encrypt(String value, int flags) {
        return Base64.encodeToString(rc4(value.getBytes(StandardCharsets.UTF_8)), flags);
    }

    static byte[] rc4(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "RC4"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException("RC4 unavailable", e);
        }
    }
}
