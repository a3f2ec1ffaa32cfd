package com.samsung.dct.sta.security;

import com.samsung.dct.utils.Log;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the demo content files (in plain Java).
 * <p>
 * An encrypted file is a 16-byte IV followed by the AES/CBC/PKCS5Padding encryption of the
 * content zip, keyed with SHA-256 of the content key (UTF-8). The key is right when the padding is
 * valid and the plain text starts with a zip signature; otherwise the file stays as it is.
 */
public class StaNativeCryptoInterface {
    private static final String LOG_TAG = "StaNativeCryptoInterface";

    private static final byte[] ZIP_SIGNATURE = { 'P', 'K', 3, 4 };

    /**
     * Decrypts in to out, or in place when out is null.
     *
     * @return true when decrypted
     */
    public boolean C_Decrypt(String in, String out, String key) {
        File dst = new File(out != null ? out : in);
        File tmp = new File(dst.getAbsolutePath() + ".tmp");
        InputStream input = null;
        OutputStream output = null;
        boolean decrypted = false;
        try {
            input = new FileInputStream(in);
            byte[] iv = new byte[16];
            new DataInputStream(input).readFully(iv);

            byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));

            output = new FileOutputStream(tmp);
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                byte[] plain = cipher.update(buffer, 0, read);
                if (plain != null) {
                    output.write(plain);
                }
            }
            output.write(cipher.doFinal());
            decrypted = true;
        } catch (IOException | GeneralSecurityException e) {
            Log.e(LOG_TAG, "cannot decrypt " + in + " : " + e);
        } finally {
            close(input);
            close(output);
        }

        if (decrypted && !startsWithZipSignature(tmp)) {
            Log.e(LOG_TAG, "wrong key for " + in);
            decrypted = false;
        }
        if (decrypted && tmp.renameTo(dst)) {
            return true;
        }
        tmp.delete();
        return false;
    }

    private static boolean startsWithZipSignature(File file) {
        byte[] head = new byte[ZIP_SIGNATURE.length];
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            new DataInputStream(input).readFully(head);
        } catch (IOException e) {
            return false;
        } finally {
            close(input);
        }
        return Arrays.equals(head, ZIP_SIGNATURE);
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
