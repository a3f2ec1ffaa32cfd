package com.samsung.dct.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The master password (kept hashed in this app's preferences) and the password cookie, which is
 * the carrier password encrypted with a DES key made from the carrier's hashkey, in Base64.
 */
public class SecurityUtils {
    private static final String PREFS_NAME = "security";
    private static final String KEY_MASTER_PASSWORD = "master_password";

    public static void setMasterPassword(Context context, String password) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_MASTER_PASSWORD, encodeString(password)).commit();
    }

    /** The hash of the master password, or null when none is set. */
    public static String getHashedMasterPassword(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_MASTER_PASSWORD, null);
    }

    /** SHA-256 of the UTF-8 text, in Base64. */
    public static String encodeString(String text) {
        return Base64.encodeToString(digest("SHA-256", text), Base64.NO_WRAP);
    }

    /** A DES key from the first 8 bytes of the SHA-1 of the hashkey. */
    public static Key getGenerationKey(String hashkey) {
        return new SecretKeySpec(Arrays.copyOf(digest("SHA-1", hashkey), 8), "DES");
    }

    public static String encrypt(String transformation, String text, Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String transformation, String text, Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
