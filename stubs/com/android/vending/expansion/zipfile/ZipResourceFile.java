// Host stand-in for the Play APK-expansion zip library's ZipResourceFile (reads entries of an
// expansion zip).
package com.android.vending.expansion.zipfile;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** One expansion zip, kept open; entries are read by their path in the zip. */
public class ZipResourceFile {
    private final ZipFile mZipFile;

    public ZipResourceFile(String zipFileName) throws IOException {
        mZipFile = new ZipFile(zipFileName);
    }

    /** The entry's bytes, or null when the zip has no such entry; available() is what is left. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = mZipFile.getEntry(assetPath);
        if (entry == null) {
            return null;
        }
        return new EntryInputStream(mZipFile.getInputStream(entry), entry.getSize());
    }

    private static class EntryInputStream extends FilterInputStream {
        private long mRemaining;

        EntryInputStream(InputStream in, long size) {
            super(in);
            mRemaining = size;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) {
                mRemaining--;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0) {
                mRemaining -= n;
            }
            return n;
        }

        @Override
        public long skip(long n) throws IOException {
            long skipped = super.skip(n);
            mRemaining -= skipped;
            return skipped;
        }

        @Override
        public int available() {
            return (int) Math.max(0, Math.min(mRemaining, Integer.MAX_VALUE));
        }
    }
}
