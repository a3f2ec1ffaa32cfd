package com.samsung.dct.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The master password (kept hashed in this app's preferences) and the password cookie, which is
 * the carrier password encrypted with AES/GCM under a random key of this device, kept in this
 * app's preferences, in Base64 after its IV.
 */
public class SecurityUtils {
    private static final String PREFS_NAME = "security";
    private static final String KEY_MASTER_PASSWORD = "master_password";
    private static final String KEY_COOKIE_KEY = "cookie_key";
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_BITS = 128;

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

    /** This device's AES key for the cookie, made at random on first use. */
    public static Key getCookieKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_COOKIE_KEY, null);
        if (stored == null) {
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            stored = Base64.encodeToString(key, Base64.NO_WRAP);
            prefs.edit().putString(KEY_COOKIE_KEY, stored).commit();
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.DEFAULT), "AES");
    }

    /** An AES/GCM transformation; the IV the cipher picks comes first. */
    public static String encrypt(String transformation, String text, Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(cipher.getIV(), GCM_IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, out, GCM_IV_LENGTH, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String transformation, String text, Key key) throws GeneralSecurityException {
        byte[] in = Base64.decode(text, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_BITS, in, 0, GCM_IV_LENGTH));
        return new String(cipher.doFinal(in, GCM_IV_LENGTH, in.length - GCM_IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
