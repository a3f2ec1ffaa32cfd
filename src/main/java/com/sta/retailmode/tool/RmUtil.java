package com.sta.retailmode.tool;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the content key that a payload keeps encrypted with the carrier password.
 */
public class RmUtil {

    /**
     * mainKeyEncText is the lower-case hex of a 16-byte IV followed by the AES/CBC/PKCS5Padding
     * encryption of the content key (UTF-8), keyed with SHA-256 of the password (UTF-8).
     *
     * @return the content key
     */
    public static String getDecryptionKey(String mainKeyEncText, String password) throws GeneralSecurityException {
        byte[] data = new byte[mainKeyEncText.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(mainKeyEncText.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }
}
