package com.samsung.dct.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Checks an app bundle of the demo content: a zip signed in the signed JAR format, where every
 * entry but the signature files (META-INF/MANIFEST.MF, *.SF, *.DSA, *.RSA, *.EC, SIG-*) must be
 * signed by the given X.509 certificate and unchanged.
 */
public class SignedZipVerifier {
    private static final String LOG_TAG = "SignedZipVerifier";

    /** Reads and closes certStream. */
    public boolean verifyZip(String path, InputStream certStream) {
        JarFile jar = null;
        try {
            Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(certStream);
            jar = new JarFile(path, true);
            byte[] buffer = new byte[8 * 1024];
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || isSignatureFile(entry.getName())) {
                    continue;
                }
                // The certificates are known once the entry is read; a changed entry throws.
                InputStream in = jar.getInputStream(entry);
                try {
                    while (in.read(buffer) != -1) {
                    }
                } finally {
                    in.close();
                }
                Certificate[] certs = entry.getCertificates();
                if (certs == null || !Arrays.asList(certs).contains(cert)) {
                    Log.e(LOG_TAG, "not signed by the content certificate: " + entry.getName());
                    return false;
                }
            }
            return true;
        } catch (IOException | GeneralSecurityException | SecurityException e) {
            Log.e(LOG_TAG, "cannot verify " + path + " : " + e);
            return false;
        } finally {
            try {
                certStream.close();
                if (jar != null) {
                    jar.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private static boolean isSignatureFile(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        return upper.startsWith("META-INF/") && upper.indexOf('/', "META-INF/".length()) < 0
                && (upper.endsWith(".MF") || upper.endsWith(".SF") || upper.endsWith(".DSA")
                        || upper.endsWith(".RSA") || upper.endsWith(".EC") || upper.startsWith("META-INF/SIG-"));
    }
}
