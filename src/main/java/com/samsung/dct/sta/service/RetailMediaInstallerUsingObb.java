/*
 * Installs retail demo content from the app's expansion (OBB) zip. copyFiles opens the expansion
 * file, applies the password and optional directory, then walks the carrier-specific entries in
 * sorted order. Each entry is routed by name: nested zips are copied to the apk folder,
 * signature-checked against the bundled retail.x509 asset and their permitted .apk files
 * extracted; the config XML is copied and reloaded; everything else is copied as media. One map of
 * package name to extracted apk path is shared across all nested zips of a run, so a later retail
 * demo apk replaces an earlier one. isPathInside keeps apk and media entries from escaping their
 * target folder.
 */
package com.samsung.dct.sta.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.SystemClock;

import com.samsung.dct.sta.config.Config;
import com.samsung.dct.sta.helper.ApkxVersions;
import com.samsung.dct.sta.model.config.CarrierSepcific;
import com.samsung.dct.sta.model.config.ContentsDir;
import com.samsung.dct.sta.model.config.ContentsFile;
import com.samsung.dct.sta.utils.FileUtils;
import com.samsung.dct.utils.Log;
import com.samsung.dct.utils.SignedZipVerifier;
import com.samsung.dct.utils.StaUtils;
import com.samsung.dct.utils.Zip4jExpansionSupport;
import com.samsung.dct.utils.Zip4jResourceFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class RetailMediaInstallerUsingObb extends RetailMediaInstaller {

	private static final String LOG_TAG = "RetailMediaInstallerUsingObb";

	public RetailMediaInstallerUsingObb(Context ctxt) {
		super(ctxt);
	}

	/**
	 * The first version argument is 0 for patch-only updates and ApkxVersions.MAIN otherwise; the
	 * second is always 0.
	 */
	@Override
	protected void copyFiles(String dstPath, String srcPath, String pw, String optional, boolean isUpdatePatchOnly) throws IOException {
		FileUtils.makeDirectory(dstPath);
		try {
			
			Zip4jResourceFile obb = Zip4jExpansionSupport.getAPKExpansionZipFile(ctxt, (isUpdatePatchOnly) ? 0 : ApkxVersions.MAIN, 0);
			// A missing expansion file becomes an IOException so the catch below logs it and
			// rethrows it to the caller.
			if (obb == null) {
                throw new IOException();
            }

            // The password is applied only when one is given and the archive reports itself
            // encrypted.
            if (pw != null && obb.isEcrypted()) {
            	obb.setPassword(pw);
            }
            
            obb.setOptionalDir(optional);

			// Insertion order matters: the duplicate check in extractWithOptional takes the last
			// matching entry.
			Map<String, String> copiedApk = new LinkedHashMap<String, String>();
			copyFilesFromObbSpecificPath(obb, dstPath, "",  optional, copiedApk);
		} catch (IOException e) {
			Log.e(LOG_TAG, "cannot find apk expansion files.");
			throw e;
		}
	}

	/**
	 * The carrier configuration chosen by the optional key decides which OBB entries are visited;
	 * sorting makes the processing order follow the entry paths.
	 */
	private void copyFilesFromObbSpecificPath(Zip4jResourceFile obb, String dstPath, String srcPath, String optional, Map<String, String> copiedApk) {
		CarrierSepcific carrierInfo = Config.instance(ctxt).getCarrierContents(optional);

		List<String> dirList = new ArrayList<String>();
		List<String> pathInObbDir = obb.getCarrierSpecificEntries(carrierInfo);
		Collections.sort(pathInObbDir);
		for (String path : pathInObbDir) {
		
			// Any name ending in "zip", ignoring case and with or without a dot, counts as an apps
			// archive; the config branch matches only when the whole entry path is
			// RetailModeConfig.xml, so a copy inside a subfolder is treated as media.
			if (path.toLowerCase().endsWith("zip")) {
				handleZipContent(obb, srcPath, path, dstPath, carrierInfo, copiedApk);
				
			} else if ("RetailModeConfig.xml".equalsIgnoreCase(path)) {
				handleConfigXML(obb, path);
				
			} else { // copy image or something

				handleMediaContent(obb, srcPath, path, dstPath);

			}
		}
	}
	
	/**
	 * Without carrier info every entry is considered; with it, the zip is used only when an "Apps"
	 * dir's name equals its base name (for example "demo.zip" gives "demo"), and excluded base
	 * names are dropped.
	 */
	void extractWithOptional (ZipFile zipFile,
			CarrierSepcific carrierInfo, String dst, Map<String, String> copiedApk) {
		List<FileHeader> headers;
		try {
			headers = zipFile.getFileHeaders();
		} catch (ZipException e) {
			Log.e(LOG_TAG, "cannot open demoapks." + zipFile, e);
			return;
		}

		List<FileHeader> headersWithOption = headers;

		if (carrierInfo != null) {
			
			ContentsDir matchedDir = null;
			String zipFileName = zipFile.getFile().getName();
			
			int dotIndex = zipFileName.lastIndexOf('.');
			// A file name with no dot cannot be matched to a dir, so nothing is extracted.
			if (dotIndex < 0) {
				Log.e(LOG_TAG, "Invalid zip file name." + zipFile);
				return;
			} else {
				zipFileName = zipFileName.substring(0, dotIndex);
			}
			
			// The loop does not break, so the last matching "Apps" dir wins.
			for (ContentsDir dir : carrierInfo.getDirs()) {
				if ("Apps".equalsIgnoreCase(dir.getType())) {
					if (zipFileName.equalsIgnoreCase(dir.getName())) {
						matchedDir = dir;
					}
				}
				
			}

			if (matchedDir == null) {
				Log.i(LOG_TAG, "skip this apks in this carrier." + zipFile);
				return;
			}

			Set<String> excludeSet = new HashSet<String>();
			List<ContentsFile> exculdeList = matchedDir.getExclude();
			if (exculdeList != null) {
				for (ContentsFile file : matchedDir.getExclude()) {
					excludeSet.add(file.getName());
				}
			}

			headersWithOption = new ArrayList<FileHeader>();
			for (FileHeader header : headers) {
				
				String name = header.getFileName();
				
				File f = new File(header.getFileName());
				String baseName = f.getName();
				boolean isExcluded = false;
				
				// Each exclude name is removed after its first match, so it drops only one entry;
				// a second entry with the same base name in another folder is kept. The break
				// right after the removal keeps the set from being iterated again once changed.
				for (String excludeName : excludeSet) {
					if (excludeName.equalsIgnoreCase(baseName)) {
						isExcluded = true;
						Log.d(LOG_TAG, "exclude App. " + excludeName);
						excludeSet.remove(excludeName);
						break;
					}
				}

				if (!isExcluded) {
					headersWithOption.add(header);
				}
			}
		}

		for (FileHeader header : headersWithOption) {
			
			String name = header.getFileName();
			try {
				// Only .apk entries are extracted; all other entries are ignored.
				if (name.toLowerCase().endsWith(".apk")) {
					
					// Joining the raw entry name to dst lets canonicalisation catch names such as
					// "../x.apk".
					if (!isPathInside(dst, dst + File.separator + name)) {
						Log.e(LOG_TAG, "skip entry outside of target folder - " + name);
						continue;
					}

					zipFile.extractFile(header, dst);
					
					String apkPath = dst + File.separator + name;
					// If the archive cannot be parsed, the apk stays on disk but is not recorded
					// in the map.
					PackageInfo info = ctxt.getPackageManager().getPackageArchiveInfo(apkPath, 0);
					String duplicatedApk = null;
					if ( info != null ) {
						// For a retail demo package, the path of the last recorded package with
						// the same prefix is found; that older file is deleted unless it is this
						// same path, so only the newest retail demo apk is kept on disk.
						if(info.packageName.startsWith(StaUtils.getRetailDemoPackageName(ctxt))) {
							for (String packageName : copiedApk.keySet()) {
								if (packageName.startsWith(StaUtils.getRetailDemoPackageName(ctxt))) {
									duplicatedApk = copiedApk.get(packageName);									
								}
							}
						}
						
						if (duplicatedApk != null && !duplicatedApk.equalsIgnoreCase(apkPath)) {
							File f = new File(duplicatedApk);
							f.delete();
							Log.i(LOG_TAG, "delete duplicated apk file " + f.getAbsolutePath());
						}
						
						copiedApk.put(info.packageName, apkPath);
					}
					
					Log.d(LOG_TAG, "extract file " + header.getFileName());
				}
			} catch (ZipException e) {
				Log.e(LOG_TAG, "cannot extract " + header.getFileName(), e);
			}
		}

	}

	/**
	 * Copies the XML to the retail config location; Config is reloaded only after a successful
	 * copy, and a failed copy is only logged.
	 */
	private void handleConfigXML(Zip4jResourceFile obb, String path) {
		String dst = StaUtils.getRetailModeConfig(ctxt);

		try {
			FileUtils.copyFileFromZip4j(obb, path, new File(dst));
			Config.loadConfig(ctxt);
			Log.v(LOG_TAG, "RetailModeConfig.xml is copied");
		} catch (IOException e) {
			Log.v(LOG_TAG, "RetailModeConfig.xml copy fail!");
		}
	}

	private void handleZipContent(Zip4jResourceFile obb, String srcPath, String path, String dstPath,
			CarrierSepcific carrierInfo, Map<String, String> copiedApk) {
		// Only the last path segment is kept, e.g. "carrier/apps/demo.zip" becomes "demo.zip" in
		// the apk folder.
		String retailPath = dstPath + File.separator + path;

		// keep only the zip file name
		int lastSperatorPos = retailPath.lastIndexOf(File.separator);
		String fileName = retailPath.substring(lastSperatorPos + 1);

		FileUtils.makeDirectory(StaUtils.getApkPath(ctxt));

		String dst = StaUtils.getApkPath(ctxt) + File.separator + fileName;

		File dstFile = new File(dst);
		try {

			FileUtils.copyFileFromZip4j(obb, srcPath + path, dstFile);
			
			Log.v(LOG_TAG, "zip file is copied - " + path);
			
			long elapsedTime = SystemClock.elapsedRealtime();
			AssetManager assetManager = ctxt.getAssets();
			// A failed signature check throws SecurityException, which neither catch handles, so
			// it leaves this method before the copied zip is deleted.
			if (!(new SignedZipVerifier()).verifyZip(dstFile.getAbsolutePath(), assetManager.open("retail.x509"))) {
				throw new SecurityException("apk was changed!");
			}
			elapsedTime = SystemClock.elapsedRealtime() - elapsedTime;
			Log.d(LOG_TAG, "verify time : " + elapsedTime);

			elapsedTime = SystemClock.elapsedRealtime();
			ZipFile zipFile = new ZipFile(dstFile);
			extractWithOptional(zipFile, carrierInfo, StaUtils.getApkPath(ctxt), copiedApk);
			elapsedTime = SystemClock.elapsedRealtime() - elapsedTime;
			Log.d(LOG_TAG, "extract time : " + elapsedTime);

		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ZipException e) {
			Log.e(LOG_TAG, "extract zip file failure - " + path + " : " + e);
		}

		// The copied zip is temporary and is deleted after extraction, whether or not extraction
		// succeeded.
		if (dstFile.delete()) {
			Log.i(LOG_TAG, "Deleted " + dstFile.getAbsolutePath());
		} else {
			Log.e(LOG_TAG, "Failed to delete " + dstFile.getAbsolutePath());
		}
	}

	/**
	 * Paths starting with the files directory's name are redirected under the app's files
	 * directory and not tracked; e.g. with "files", "files/a.png" goes to the files dir plus
	 * "/a.png". Other paths go under dstPath and are added to fileList.
	 */
	private void handleMediaContent(Zip4jResourceFile obb, String srcPath, String path, String dstPath) {

		String filesDir = ctxt.getFilesDir().getName();
		String fileDirPath = ctxt.getFilesDir().getAbsolutePath();

		boolean addToList = true;

		String retailPath = dstPath + File.separator + path;

		if (path.toLowerCase().startsWith(filesDir)) {
			retailPath = fileDirPath + path.substring(path.indexOf(filesDir) + filesDir.length());
			addToList = false;

		}

		// Containment is checked against the base that matches the chosen destination.
		if (!isPathInside(addToList ? dstPath : fileDirPath, retailPath)) {
			Log.e(LOG_TAG, "skip entry outside of target folder - " + path);
			return;
		}

		// Entries ending in a separator are directories; they are only recorded in folderList, not
		// created here.
		if (path.endsWith(File.separator)) {
			Log.d(LOG_TAG, "create folder - " + retailPath);

			folderList.add(retailPath);
		} else {

			// The parent directory is created first so the copy has somewhere to write.
			String dirPath = retailPath.substring(0, retailPath.lastIndexOf(File.separator));
			File dir = new File(dirPath);
			if (!dir.exists()) {
				FileUtils.makeDirectory(dirPath, true);
			}

			try {
				FileUtils.copyFileFromZip4j(obb, srcPath + path, new File(retailPath));
				if (addToList)			fileList.add(retailPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.v(LOG_TAG, String.format("etc :%s ->> %s", srcPath + path, retailPath));
		}
	}

	/**
	 * Canonical paths resolve ".." and symlinks; adding the separator stops "/data/xy" passing as
	 * inside "/data/x". An IOException counts as outside, so the entry is skipped.
	 */
	private static boolean isPathInside(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
