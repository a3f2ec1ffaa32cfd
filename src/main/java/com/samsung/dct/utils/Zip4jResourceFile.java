package com.samsung.dct.utils;

import com.samsung.dct.sta.model.config.CarrierSepcific;
import com.samsung.dct.sta.model.config.ContentsDir;
import com.samsung.dct.sta.model.config.ContentsFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * The decrypted demo content: one or more zip files (main, then patch) seen as one set of entries,
 * a later file overriding the same entry of an earlier one.
 * <p>
 * Content format, once StaNativeCryptoInterface has decrypted the OBB: a zip (optionally
 * password protected with the carrier password) holding RetailModeConfig.xml, media files,
 * files/... entries for the app's private files (files/appcontent/appcontent.xml) and signed *.zip
 * app bundles of APKs. Entries under optional/&lt;dir&gt;/ are optional content: hidden unless
 * &lt;dir&gt; is chosen with setOptionalDir, then seen without that prefix, over the root entries.
 */
public class Zip4jResourceFile {
    private static final String OPTIONAL_ROOT = "optional/";

    /** Entry name in its zip to the zip that holds it. */
    private final Map<String, ZipFile> mEntries = new LinkedHashMap<String, ZipFile>();
    private String mOptionalDir;

    public Zip4jResourceFile(String[] zipFileNames) throws IOException {
        try {
            for (String zipFileName : zipFileNames) {
                ZipFile zip = new ZipFile(zipFileName);
                for (Object header : zip.getFileHeaders()) {
                    mEntries.put(((FileHeader) header).getFileName(), zip);
                }
            }
        } catch (ZipException e) {
            throw new IOException(e);
        }
    }

    public boolean isEcrypted() throws IOException {
        try {
            for (ZipFile zip : new LinkedHashSet<ZipFile>(mEntries.values())) {
                if (zip.isEncrypted()) {
                    return true;
                }
            }
            return false;
        } catch (ZipException e) {
            throw new IOException(e);
        }
    }

    public void setPassword(String password) throws IOException {
        try {
            for (ZipFile zip : new LinkedHashSet<ZipFile>(mEntries.values())) {
                zip.setPassword(password);
            }
        } catch (ZipException e) {
            throw new IOException(e);
        }
    }

    public void setOptionalDir(String dir) {
        mOptionalDir = dir;
    }

    /** The names of the optional content dirs, in a new list. */
    public List<String> getOptinalDirs() {
        Set<String> dirs = new LinkedHashSet<String>();
        for (String name : mEntries.keySet()) {
            int end = name.indexOf('/', OPTIONAL_ROOT.length());
            if (name.startsWith(OPTIONAL_ROOT) && end > OPTIONAL_ROOT.length()) {
                dirs.add(name.substring(OPTIONAL_ROOT.length(), end));
            }
        }
        return new ArrayList<String>(dirs);
    }

    /**
     * The entry names to install. With a carrier, the files that one of its dirs (other than
     * "Apps", whose bundles are filtered on extraction) excludes are left out: &lt;dir
     * type="Media" name="Videos"&gt;&lt;exclude name="b.mp4"/&gt;&lt;/dir&gt; leaves out Videos/b.mp4.
     */
    public List<String> getCarrierSpecificEntries(CarrierSepcific carrier) {
        Set<String> entries = new LinkedHashSet<String>();
        for (String name : mEntries.keySet()) {
            String entry = toVisibleName(name);
            if (entry != null && !isExcluded(entry, carrier)) {
                entries.add(entry);
            }
        }
        return new ArrayList<String>(entries);
    }

    public InputStream getInputStream(String entryName) throws IOException {
        String name = OPTIONAL_ROOT + mOptionalDir + "/" + entryName;
        if (mOptionalDir == null || !mEntries.containsKey(name)) {
            name = entryName;
        }
        if (toVisibleName(name) == null || !mEntries.containsKey(name)) {
            throw new FileNotFoundException(entryName);
        }
        try {
            ZipFile zip = mEntries.get(name);
            return zip.getInputStream(zip.getFileHeader(name));
        } catch (ZipException e) {
            throw new IOException(e);
        }
    }

    /** The name an entry is seen under, or null when it is hidden optional content. */
    private String toVisibleName(String name) {
        if (!name.startsWith(OPTIONAL_ROOT)) {
            return name;
        }
        String prefix = OPTIONAL_ROOT + mOptionalDir + "/";
        if (mOptionalDir != null && name.startsWith(prefix) && name.length() > prefix.length()) {
            return name.substring(prefix.length());
        }
        return null;
    }

    private static boolean isExcluded(String entry, CarrierSepcific carrier) {
        if (carrier == null || carrier.getDirs() == null) {
            return false;
        }
        for (ContentsDir dir : carrier.getDirs()) {
            String prefix = dir.getName() + "/";
            if ("Apps".equalsIgnoreCase(dir.getType()) || dir.getExclude() == null || !entry.startsWith(prefix)) {
                continue;
            }
            for (ContentsFile file : dir.getExclude()) {
                if (file.getName().equalsIgnoreCase(entry.substring(prefix.length()))) {
                    return true;
                }
            }
        }
        return false;
    }
}
