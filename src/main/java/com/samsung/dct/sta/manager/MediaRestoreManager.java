/*
 * Keeps a private mirror of the installed demo media and uses it to undo changes. Backup and
 * restore share one rule: copy across unless the source is missing or the target already has the
 * same length and modification time, then copy the time so the next comparison matches. The demo
 * file list comes from InstallInfoFromObb and is cached in mContents until deinitManager. The
 * optional cleanup first builds the set of kept canonical paths and the set of folders to sweep,
 * then deletes recursively.
 */
package com.samsung.dct.sta.manager;

import android.content.Context;
import android.os.Environment;

import com.samsung.dct.sta.config.ConfigSettings;
import com.samsung.dct.sta.model.InstallInfoFromObb;
import com.samsung.dct.sta.utils.FileUtils;
import com.samsung.dct.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the installed demo media as installed. onBackup copies each file listed in
 * install_info.xml to files/media_backup/<its absolute path>, with the same modification time;
 * onRestore copies a file back when it is missing or its size or time differs. With
 * use_delete_media_files it then deletes every other file below DCIM, Pictures, Movies, Music and
 * the folders of the demo files (not the storage root itself).
 */
public class MediaRestoreManager extends RestoreManager {
    private static final String LOG_TAG = "MediaRestoreManager";
    /**
     * Public media folders that the cleanup sweeps in addition to the folders holding demo files.
     */
    private static final String[] MEDIA_DIRS = {
            Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES,
            Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_MUSIC
    };
    private static MediaRestoreManager gInstance;

    /**
     * Absolute paths of the installed demo files; cleared by deinitManager so the next access
     * re-reads them after an install.
     */
    private List<String> mContents;

    public static synchronized MediaRestoreManager getInstance(Context context) {
        if (gInstance == null) {
            gInstance = new MediaRestoreManager(context);
        }
        return gInstance;
    }

    private MediaRestoreManager(Context context) {
        super(context);
    }

    @Override
    public void initManager() {
        mContents = InstallInfoFromObb.getInstalledContents(mContext);
    }

    @Override
    public void deinitManager() {
        mContents = null;
    }

    private List<String> getContents() {
        if (mContents == null) {
            initManager();
        }
        return mContents;
    }

    private File getBackupFile(String path) {
        // The absolute path is appended below media_backup, e.g. /sdcard/DCIM/a.jpg becomes
        // files/media_backup/sdcard/DCIM/a.jpg.
        return new File(new File(mContext.getFilesDir(), "media_backup"), path);
    }

    @Override
    public void onBackup() {
        for (String path : getContents()) {
            File src = new File(path);
            File dst = getBackupFile(path);
            try {
                // A missing copy reports length 0 and time 0, so it almost never matches a real
                // source and gets copied; unchanged files are skipped.
                if (!src.isFile() || (dst.length() == src.length() && dst.lastModified() == src.lastModified())) {
                    continue;
                }
                FileUtils.copyFile(src, dst);
                // Copying the time lets the size-and-time check treat the pair as equal next time;
                // the result of setLastModified is not checked.
                dst.setLastModified(src.lastModified());
            } catch (IOException e) {
                Log.e(LOG_TAG, "backup failed: " + path, e);
            }
        }
    }

    @Override
    public void onRestore() {
        List<String> contents = getContents();
        for (String path : contents) {
            File dst = new File(path);
            File src = getBackupFile(path);
            try {
                // A deleted or edited demo file differs from its copy and is rewritten; a file
                // with no backup copy is left as it is.
                if (!src.isFile() || (dst.length() == src.length() && dst.lastModified() == src.lastModified())) {
                    continue;
                }
                Log.i(LOG_TAG, "restore " + path);
                FileUtils.copyFile(src, dst);
                dst.setLastModified(src.lastModified());
            } catch (IOException e) {
                Log.e(LOG_TAG, "restore failed: " + path, e);
            }
        }

        if (ConfigSettings.instance(mContext).useDeleteMediaFiles()) {
            try {
                Set<String> keep = new HashSet<String>();
                Set<File> dirs = new HashSet<File>();
                for (String dir : MEDIA_DIRS) {
                    dirs.add(Environment.getExternalStoragePublicDirectory(dir).getCanonicalFile());
                }
                // Canonical forms are compared, so paths reached through symlinks still match.
                File root = Environment.getExternalStorageDirectory().getCanonicalFile();
                for (String path : contents) {
                    File f = new File(path).getCanonicalFile();
                    // Kept paths are canonical because deleteAddedFiles compares canonical paths.
                    keep.add(f.getPath());
                    // A demo file directly in the storage root adds no folder, so the whole
                    // storage is never swept.
                    if (!root.equals(f.getParentFile())) {
                        dirs.add(f.getParentFile());
                    }
                }
                for (File dir : dirs) {
                    deleteAddedFiles(dir, keep);
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "delete added media failed", e);
            }
        }
    }

    private void deleteAddedFiles(File dir, Set<String> keep) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder, which is then skipped.
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Folders are descended but never deleted, even when emptied.
            if (f.isDirectory()) {
                deleteAddedFiles(f, keep);
            } else if (!keep.contains(f.getCanonicalPath()) && f.delete()) {
                Log.i(LOG_TAG, "deleted added media " + f.getAbsolutePath());
            }
        }
    }
}
