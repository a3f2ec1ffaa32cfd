package com.samsung.dct.sta.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.samsung.dct.utils.Zip4jResourceFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <Pre>
 * This Class provides functions for working with filesystem
 * </PRE>
 * 
 */
public class FileUtils {
	private static final String LOG_TAG = "FileUtils";

	// File share
	private static final String FILESHARE_PKGNAME = "com.sec.android.app.FileShareClient";
	/**
	 * Target of the explicit share intents below. Only this activity receives them.
	 */
	private static final String FILESHARE_CLASSNAME = "com.sec.android.app.FileShareClient.DeviceSelectActivity";

	/**
	 * Copy single file
	 * <P>
	 * 
	 * @param srcPath
	 *            The path to the source file to be copied
	 * @param dstPath
	 *            The path to the destination where the file can be copied to
	 * @throws IOException
	 *             Thrown if the file cannot be copied
	 */
	public static void copyFile(final String srcPath, final String dstPath) throws IOException {
		FileUtils.copyFile(new File(srcPath), new File(dstPath));
	}

	/**
	 * Copy single file
	 * <P>
	 * 
	 * @param srcFile
	 *            The path to the source file to be copied
	 * @param dstFile
	 *            The path to the destination where the file can be copied to
	 * @throws IOException
	 *             Thrown if the file cannot be copied
	 */
	public static void copyFile(final File srcFile, final File dstFile) throws IOException {
		FileUtils.copyFile(srcFile, dstFile, true);
	}

	/**
	 * Copy single file
	 * <P>
	 * 
	 * @param srcFile
	 *            The path to the source file to be copied
	 * @param dstFile
	 *            The path to the destination where the file can be copied to
	 * @param overwrite
	 *            A flag used to indicate if the file can be overwritten or not
	 * @throws IOException
	 *             Thrown if the file cannot be copied
	 */
	public static void copyFile(final File srcFile, final File dstFile, final boolean overwrite)
			throws IOException {
		// Returns without copying when the source is not a regular file or the destination is a
		// directory. Any exception, including an IOException during read or write, is logged and
		// rethrown; the destination may then be partly written.
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			// Check if source is a valid file
			if (!srcFile.isFile() || dstFile.isDirectory()) {
				Log.d(LOG_TAG, "[copyFile] Source file does not exists " + srcFile.getAbsolutePath());
				return;
			}

			// With overwrite false, an existing destination of the same length is kept as it is.
			// One of a different length falls through and is truncated by the FileOutputStream and
			// rewritten.
			if (dstFile.exists()) {
				if (overwrite) {
					// Delete the dst file
					dstFile.delete();
				} else if (srcFile.length() == dstFile.length()) {
					Log.d(LOG_TAG, "[copyFile] Source/Dest file size are same "
							+ srcFile.getAbsolutePath() + " --- " + dstFile.getAbsolutePath());
					return;
				}
			} else {
				final File pFile = dstFile.getParentFile();
				if (!pFile.exists()) {
					Log.d(LOG_TAG,
							"[copyFile] Destination Parent folder does not exists; creating one - "
									+ pFile.getAbsolutePath());
					// makeDirectory also creates every missing ancestor, so a deep destination
					// path works without any set-up by the caller.
					FileUtils.makeDirectory(pFile.getAbsolutePath(), true);
				}
			}

			Log.d(LOG_TAG, "Copy File - " + srcFile.getAbsolutePath() + " to "
					+ dstFile.getAbsolutePath());
			// Create an input stream on the source file
			in = new BufferedInputStream(new FileInputStream(srcFile));
			// Create an output stream on the destination file
			out = new BufferedOutputStream(new FileOutputStream(dstFile));

			// The data is copied in 16 KiB chunks. Only `length` bytes are written each pass
			// because the last read is usually shorter than the buffer.
			final byte[] buffer = new byte[16384];
			int length;

			// Copy the output stream, using a buffer
			while ((length = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, " FileNotFoundException" + e.getMessage(), e);
			throw e;
		} catch (SecurityException e) {
			Log.e(LOG_TAG, " SecurityException" + e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			Log.e(LOG_TAG, " Exception" + e.getMessage(), e);
			throw e;
		} finally {
			// Clean up the input stream
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "IOException", e);
				}
			}

			// Clean up the output stream
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "IOException", e);
				}
			}

		}

		// Runs after both streams are closed. The file is made readable for its owner only.
		dstFile.setReadable(true, true);

	}

	/**
	 * Copy file From ZipResource
	 * <P>
	 *
	 * @param zip
	 *            The OBB ZipResourceFile
	 * @param inputObbPath
	 *            The source filename in the OBB
	 * @param outputPath
	 *            The path to the destination where the file can be copied to
	 * @throws IOException
	 *             Thrown if the file cannot be copied
	 */
	public static void copyFileFromObb(final ZipResourceFile zip, final String inputObbPath, final File outputPath) throws IOException {
		// The buffered wrappers are closed before the raw streams so that bytes still held in the
		// output buffer are flushed into the file first. The later close of the raw streams then
		// has nothing left to do. The output file is created or truncated, and its parent
		// directory must already exist.
		InputStream in = null;
		OutputStream out = null;
		BufferedInputStream input = null;
		BufferedOutputStream output = null;

		try {
			in = zip.getInputStream(inputObbPath);
			out = new FileOutputStream(outputPath);

			input = new BufferedInputStream(in);
			output = new BufferedOutputStream(out);

			int bytesRead;

			final byte[] buffer = new byte[4 * 1024]; // read data
			// & write it to
			// destination
			while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
		} catch (final FileNotFoundException e) {
			Log.e(LOG_TAG, " FileNotFoundException" + e.getMessage(), e);
			throw e;
		} catch (final SecurityException e) {
			Log.e(LOG_TAG, " SecurityException" + e.getMessage(), e);
			throw e;
		} catch (final Exception e) {
			Log.e(LOG_TAG, " Exception" + e.getMessage(), e);
			throw e;
		} finally {

			// Clean up the input stream
			if (input != null) {
				try {
					input.close();
				} catch (final IOException e) {
				}
			}

			// Clean up the output stream
			if (output != null) {
				try {
					output.close();
				} catch (final IOException e) {
				}
			}

			if(in != null) {
				try {
					in.close();
				} catch (final IOException e) {
				}
			}

			if(out != null) {
				try {
					out.close();
				} catch (final IOException e) {
				}
			}
		}

		outputPath.setReadable(true, true);
	}

	/**
	 * Copy file From ZIP4J Obb
	 * <P>
	 * 
	 * @param zip
	 *            The OBB Zip4jResourceFile
	 * @param inputObbPath
	 *            The source filename in the OBB
	 * @param outputPath
	 *            The path to the destination where the file can be copied to
	 * @throws IOException
	 *             Thrown if the file cannot be copied
	 */
	public static void copyFileFromZip4j(final Zip4jResourceFile zip, final String inputObbPath, final File outputPath)
			throws IOException {
		// Same flow as copyFileFromObb: 4 KiB chunks, wrappers closed before the raw streams, and
		// every exception logged and rethrown to the caller.
		InputStream in = null;
		OutputStream out = null;
		BufferedInputStream input = null;
		BufferedOutputStream output = null;

		try {
			in = zip.getInputStream(inputObbPath);
			out = new FileOutputStream(outputPath);

			input = new BufferedInputStream(in);
			output = new BufferedOutputStream(out);

			int bytesRead;

			final byte[] buffer = new byte[4 * 1024]; // read data
														// & write it to
														// destination
			while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
		} catch (final FileNotFoundException e) {
			Log.e(LOG_TAG, " FileNotFoundException" + e.getMessage(), e);
			throw e;
		} catch (final SecurityException e) {
			Log.e(LOG_TAG, " SecurityException" + e.getMessage(), e);
			throw e;
		} catch (final Exception e) {
			Log.e(LOG_TAG, " Exception" + e.getMessage(), e);
			throw e;
		} finally {

			// Clean up the input stream
			if (input != null) {
				try {
					input.close();
				} catch (final IOException e) {
				}
			}

			// Clean up the output stream
			if (output != null) {
				try {
					output.close();
				} catch (final IOException e) {
				}
			}

			if(in != null) {
				try {
					in.close();
				} catch (final IOException e) {
				}
			}

			if(out != null) {
				try {
					out.close();
				} catch (final IOException e) {
				}
			}
		}

		outputPath.setReadable(true, true);
	}

	/**
	 * Returns null if the entry cannot be opened or read. The whole entry is read and decoded with
	 * the platform default charset.
	 */
	public static String readFromObb(final ZipResourceFile zip, final String inputObbPath) {
		String msg = null;

		try (final InputStream input = zip.getInputStream(inputObbPath)) {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4 * 1024];
			int length;
			while ((length = input.read(buffer)) != -1) {
				bytes.write(buffer, 0, length);
			}
			msg = bytes.toString();
		} catch (final FileNotFoundException e) {
			Log.e(LOG_TAG, "[readFromObb] : File Not Found" + e.getMessage(), e);
		} catch (final Exception e) {
			Log.e(LOG_TAG, "[readFromObb] : Exception" + e.getMessage(), e);
		}

		return msg;
	}

	/**
	 * A null path does nothing.
	 */
	public static void writeFile(final String xmlPath, final String xmlStream) {
		if (xmlPath != null) {
			FileUtils.writeFile(new File(xmlPath), xmlStream);
		}
	}

	/**
	 * Replaces any existing content. Text is encoded with the platform default charset. Errors are
	 * only logged. A null xmlStream fails after the file has been opened, which leaves it empty.
	 */
	public static void writeFile(final File xmlFile, final String xmlStream) {
		FileOutputStream output = null;

		try {
			if (xmlFile != null) {

				output = new FileOutputStream(xmlFile);

				final byte[] buffer = xmlStream.getBytes();

				output.write(buffer);
			}
		} catch (final FileNotFoundException e) {
			Log.e(LOG_TAG, "[writeFile] : FileNotFoundException" + e.getMessage(), e);
		} catch (final SecurityException e) {
			Log.e(LOG_TAG, "[writeFile] : SecurityException" + e.getMessage(), e);
		} catch (final Exception e) {
			Log.e(LOG_TAG, "[writeFile] : Exception" + e.getMessage(), e);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (final IOException e) {
				}
			}
		}
	}

	/**
	 * Read File
	 *
	 * @param fileName
	 *            Path to read file
	 * @return the file as a string; else null
	 */
	public static String readFile(final String fileName) {
		// Validate input
		if (fileName == null) {
			return null;
		}
		return FileUtils.readFile(new File(fileName));
	}

	/**
	 * Read File
	 * @param xmlFile
	 *            Path to read file
	 * @return the file as a string; else null
	 */
	public static String readFile(final File xmlFile) {
		// Validate input
		if (xmlFile == null) {
			return null;
		}

		FileInputStream input = null;

		String msg = null;

		try {

			input = new FileInputStream(xmlFile);
			final byte[] buffer = new byte[input.available()];
			// An empty file gives an empty buffer, which read fills with 0 bytes, never -1.
			//noinspection StatementWithEmptyBody
			while (input.read(buffer) > 0) {
			}
			msg = new String(buffer);

		} catch (final FileNotFoundException e) {
			Log.e(LOG_TAG, "File Not Found " + e.getMessage());
		} catch (final Exception e) {
			Log.e(LOG_TAG, "Exception:" + e.getMessage(), e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (final IOException e) {
				}
			}
		}

		return msg;
	}

	/**
	 * A null path returns null. A null context or a missing asset is logged and also gives null.
	 */
	public static String readAsset(final Context context, final String xmlPath) {

		if (xmlPath == null) {
			return null;
		}

		String msg = null;

		try (final InputStream input = context.getAssets().open(xmlPath)) {
			final byte[] buffer = new byte[input.available()];

			// As in readFile, an empty asset's read gives 0, never -1.
			//noinspection StatementWithEmptyBody
			while (input.read(buffer) > 0) {
			}
			msg = new String(buffer);
		} catch (final FileNotFoundException e) {
			Log.e(LOG_TAG, "[readFile] : File Not Found" + e.getMessage(), e);
		} catch (final Exception e) {
			Log.e(LOG_TAG, "[readFile] : Exception" + e.getMessage(), e);
		}

		return msg;
	}

	/**
	 * Create directory if not exists
	 *
	 * @param dstPath
	 *            Directory to create
	 * @return true if success; else false
	 */
	public static boolean makeDirectory(final String dstPath) {
		return FileUtils.makeDirectory(dstPath, false);
	}

	/**
	 * Create directory if not exists
	 *
	 * @param dstPath
	 *            Directory to create
	 * @param needParentReadRights - not used
	 * @return true if success; else false
	 */
	public static boolean makeDirectory(final String dstPath, final boolean needParentReadRights) {
		// Always returns true, whether or not mkdir succeeds, and needParentReadRights has no
		// effect. Parents are created first by recursing on the text before the last separator.
		// For example, "/a/b/c" creates "/a", then "/a/b", then "/a/b/c". The `index > 0` check
		// stops the recursion at a root-level name such as "/a". Each new level gets owner-only
		// read, write and execute.
		final File dirObj = new File(dstPath);
		if (!dirObj.isDirectory() || !dirObj.exists()) {
			Log.d(LOG_TAG, dstPath + " not found");
			final int index = dstPath.lastIndexOf(File.separator);
			if (index > 0) {
				FileUtils.makeDirectory(dstPath.substring(0, index)); // Create all the parent separately
			}
			dirObj.mkdir();

			dirObj.setWritable(true, true);
			dirObj.setReadable(true, true);
			dirObj.setExecutable(true, true);
		}

		return true;
	}

	/**
	 * Delete Directory
	 *
	 * @param path
	 *            Path to the directory to be deleted
	 * @return true if success; else false
	 */
	public static boolean deleteDirectory(final String path) {
		return FileUtils.delete(path, false);
	}

	/**
	 * Delete Directory
	 *
	 * @param path
	 *            Path to the directory to be deleted
	 * @param keepRootFile
	 *            true or false to delete the first directory passed
	 * @return true if success; else false
	 */
	public static boolean delete(final String path, final boolean keepRootFile) {
		final File fileObj = new File(path);

		return FileUtils.delete(fileObj, keepRootFile);
	}

	/**
	 * Delete Directory
	 *
	 * @param fileObj
	 *            Directory File Object to be deleted
	 * @param keepRootFile
	 *            true or false to delete the first directory passed
	 * @return true if success; else false
	 */
	public static boolean delete(final File fileObj, final boolean keepRootFile) {
		// Returns false when the path does not exist. Children are always removed completely.
		// keepRootFile only spares the top directory, and then the result is true even if some
		// children could not be deleted. If the directory cannot be listed, deleting it is still
		// attempted.
		boolean retVal = false;

		Log.i(LOG_TAG, "File to delete - " + fileObj.getAbsolutePath());

		if (!fileObj.exists()) { // Already deleted
			Log.e(LOG_TAG, "File does not exists - " + fileObj.getAbsolutePath());
		} else {
			if (fileObj.isFile()) {
				// Delete the file
				retVal = fileObj.delete();
			} else {
				// Delete the directory
				final File[] childFiles = fileObj.listFiles();
				if (childFiles != null) {
					for (final File childFile : childFiles) {
						FileUtils.delete(childFile, false);
					}
				}
				if (!keepRootFile) {
					retVal = fileObj.delete();
				} else {
					retVal = true;
				}
			}
			if (!retVal) {
				Log.e(LOG_TAG, "Failed to delete - " + fileObj.getAbsolutePath());
			}
		}

		return retVal;
	}

	/**
	 * Delete Directory Contents
	 * <P>
	 * 
	 * @param path
	 *            Path to the directory to be cleaned
	 */

	public static void delete(final String path, final String[] excludeList) {
		final File fileObj = new File(path);
		FileUtils.delete(fileObj, excludeList);
	}

	/**
	 * Delete Directory
	 * <P>
	 * 
	 * @param fileObj
	 *            Files to be cleaned
	 */
	public static void delete(final File fileObj, final String[] excludeList) {
		// Exclusions match exact child names of the top directory only. Anything below an included
		// child is removed regardless of its name. The top directory itself is never removed. If
		// the path is a plain file, it is deleted even when its name is listed.
		Log.d(LOG_TAG, "Folder to clean - " + fileObj.getAbsolutePath());

		if (!fileObj.exists()) { // Already deleted
			Log.e(LOG_TAG, "File does not exists - " + fileObj.getAbsolutePath());
		} else {

			Set<String> ignoreList = new HashSet<String>();
			if (excludeList != null) {
				ignoreList = new HashSet<String>(Arrays.asList(excludeList));
			}

			if (fileObj.isFile()) {
				// Delete the file
				fileObj.delete();
			} else {
				// Delete the directory
				final File[] childFiles = fileObj.listFiles();
				if (childFiles != null) {
					for (final File childFile : childFiles) {
						if (!ignoreList.contains(childFile.getName())) {
							FileUtils.delete(childFile, false);
						}
					}
				}
			}
		}
	}

	/**
	 * Clean up Empty Directories
	 *
	 * @param path
	 *            Path to the directory to be cleaned
	 * @return true if success; else false
	 */
	public static boolean cleanUpDirectory(final String path) {
		// Works depth first, so subdirectories are emptied before the parent is checked. Returns
		// true when the path is not a directory. Returns false when it cannot be listed or still
		// has entries. Only directories are removed; files are left in place.
		boolean retVal = false;

		Log.i(LOG_TAG, "cleanUpDirectory - " + path);

		final File fileObj = new File(path);

		/** Remove Empty directories recursively **/

		if (!fileObj.isDirectory() || !fileObj.exists()) {
			retVal = true;
		} else {
			File[] childFiles = fileObj.listFiles();
			if (childFiles != null) {
				for (final File childFile : childFiles) {
					if (childFile.isDirectory()) {
						FileUtils.cleanUpDirectory(childFile.getAbsolutePath());
					}
				}
			} else {
				return retVal;
			}

			// Listed again because the recursive calls above may have removed empty subdirectories
			// since the first listing.
			childFiles = fileObj.listFiles();
			if (childFiles != null && childFiles.length == 0) {
				fileObj.delete();
				retVal = true;
			}
		}

		return retVal;
	}

	/**
	 * Change Directory Permissions
	 *
	 * @param path
	 *            Path to the directory to set permission
	 */
	public static boolean changeDirPermission(final String path) {
		// Always returns true. If the directory cannot be made readable, it is rebuilt. It is
		// renamed to "<path>_dct_retail_tmp", recreated by this process, its children are moved
		// back, and the temporary directory is deleted. Every directory below then gets owner-only
		// read, write and execute, and so does every file.
		File fileObj = new File(path);

		if (fileObj.isDirectory() && fileObj.exists()) {
			if (!fileObj.setReadable(true, true)) {
				final File tmpFileObj = new File(fileObj.getAbsolutePath() + "_dct_retail_tmp");
				fileObj.renameTo(tmpFileObj);
				fileObj.mkdir();
				fileObj.setReadable(true, true);

				// Move the contents
				final File[] childFiles = tmpFileObj.listFiles();
				if (childFiles != null) {
					for (final File childFile : childFiles) {
						childFile.renameTo(new File(fileObj, childFile.getName()));
					}
				}

				// Delete the temp directory
				FileUtils.deleteDirectory(tmpFileObj.getAbsolutePath());
			}
			fileObj.setWritable(true, true);
			fileObj.setReadable(true, true);
			fileObj.setExecutable(true, true);

			final File[] childFiles = fileObj.listFiles();
			if (childFiles != null) {
				for (final File childFile : childFiles) {
					if (childFile.isDirectory()) {
						FileUtils.changeDirPermission(childFile.getAbsolutePath());
					} else {
						childFile.setWritable(true, true);
						childFile.setReadable(true, true);
						childFile.setExecutable(true, true);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Copy Directory
	 * <P>
	 * 
	 * @param srcPath
	 *            Source Directory
	 * @param dstPath
	 *            Destination Directory
	 * @return true if success; else false
	 */
	public static boolean copyDirectory(final String srcPath, final String dstPath) {
		return FileUtils.copyDirectory(srcPath, dstPath, true, true);
	}

	/**
	 * Copy Directory
	 * <P>
	 * 
	 * @param srcPath
	 *            Source Directory
	 * @param dstPath
	 *            Destination Directory
	 * @param overwrite
	 *            Flag to control the overwrite of files
	 * @param includeHiddenFiles
	 *            true/false to control the inclusion of hidden files
	 * @return true if success; else false
	 */
	public static boolean copyDirectory(final String srcPath, final String dstPath,
			final boolean overwrite, final boolean includeHiddenFiles) {
		// Returns false only when the source cannot be listed. A missing source still returns
		// true. The destination is created with mkdir, which makes one level only, so its parent
		// must already exist. A child that fails to copy is logged and skipped.
		final File dirObj = new File(srcPath);

		if (dirObj.exists() && dirObj.isDirectory()) {
			final File dstDirObj = new File(dstPath);
			if (!dstDirObj.exists()) {
				dstDirObj.mkdir();
			}
			final File[] contentList = dirObj.listFiles();
			if (contentList == null) {
				return false;
			}

			for (final File tempObj : contentList) {
				final String childName = tempObj.getName();

				if (!includeHiddenFiles) {
					// A hidden entry is any name starting with ".".
					if (childName.startsWith(".")) {
						continue;
					}
				}

				final String dstChildPath = dstPath + File.separator + childName;
				if (tempObj.isDirectory()) {
					FileUtils.copyDirectory(tempObj.getAbsolutePath(), dstChildPath, overwrite,
							includeHiddenFiles);
				} else {
					try {
						FileUtils.copyFile(tempObj, new File(dstChildPath), overwrite);
					} catch (final IOException e) {
						Log.e(LOG_TAG, tempObj + " -> " + dstChildPath + " copy failed!!");
					}
				}
			}
		}

		return true;
	}

	/**
	 * Restore Directory (Restores only files which are present in backup)
	 * <P>
	 * 
	 * @param fromPath
	 *            Directory Path where the files reside that has to be
	 *            synchronized
	 * @param toPath
	 *            Directory Path where the files need to be restored to
	 */
	public static void restoreDirectory(final String fromPath, final String toPath) {
		FileUtils.restoreDirectory(fromPath, toPath, true);
	}

	/**
	 * Restore Directory (Restores only files which are present in backup)
	 * <P>
	 * 
	 * @param fromPath
	 *            Directory Path where the files reside that has to be
	 *            synchronized
	 * @param toPath
	 *            Directory Path where the files need to be restored to
	 * @param includeHiddenFiles
	 *            true/false to control the inclusion of hidden files
	 */
	public static void restoreDirectory(final String fromPath, final String toPath,
			final boolean includeHiddenFiles) {
		// Makes the destination mirror the source. Every source file is copied with overwrite.
		// Destination entries whose names were not processed from the source are then deleted.
		final File dirObj = new File(fromPath);

		if (dirObj.isDirectory() && dirObj.exists()) {
			final File dstDirObj = new File(toPath);
			if (!dstDirObj.exists()) {
				dstDirObj.mkdir();
			}
			// Names left in this list after the loop are deleted from the destination.
			final List<String> fileList = new ArrayList<String>(Arrays.asList(dstDirObj.list()));

			final File[] contentList = dirObj.listFiles();

			if (contentList != null) {
				for (final File tempObj : contentList) {
					final String childName = tempObj.getName();

					if (!includeHiddenFiles) {
						if (childName.startsWith(".")) {
							// A skipped hidden name is never removed from fileList, so a matching
							// hidden entry in the destination is deleted below.
							continue;
						}
					}

					final String dstChildPath = toPath + File.separator + childName;
					if (tempObj.isDirectory()) {
						// Subdirectories are restored with the same includeHiddenFiles.
						FileUtils.restoreDirectory(tempObj.getAbsolutePath(), dstChildPath, includeHiddenFiles);
					} else {
						try {
							FileUtils.copyFile(tempObj, new File(dstChildPath));
						} catch (final IOException e) {
							Log.e(LOG_TAG, tempObj + " -> " + dstChildPath + " copy failed!!");
						}
					}
					fileList.remove(childName);
				}

				// To handle partial match: Delete the residual files
				for (final String fileName : fileList) {
					final File fileObj = new File(toPath + File.separator + fileName);
					Log.d(LOG_TAG, "Restore to delete file/dir - " + fileName);
					if (fileObj.isDirectory()) {
						FileUtils.deleteDirectory(fileObj.getAbsolutePath());
					} else {
						fileObj.delete();
					}
				}
			}
		}
	}

	/**
	 * Look up for SD Card
	 * <P>
	 * 
	 * @return mount point of SD card
	 */
	public static String getMicroSDCardDirectory() {
		// Returns null when no suitable mount is found. When several mounts qualify, the last one
		// in /proc/mounts is returned.
		String strSDCardPath = null;

		FileInputStream fRead = null;
		InputStreamReader inStreamReader = null;
		BufferedReader buffReader = null;

		// Get Internal SD path

		final String strInternalSDPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		/*
		 * Get list of mounted Paths from /proc/mounts, then match
		 * each of the below parameter and identify the External SD path Ex:
		 * (/dev/block/vold) SD Card specific path (tmpfs) is it tmpfs? (rw) can
		 * we write? External sd path != Internal SD path
		 */

		try {
			String strLine;
			// Read from *nix system mount file
			fRead = new FileInputStream("/proc/mounts");
			inStreamReader = new InputStreamReader(fRead);
			buffReader = new BufferedReader(inStreamReader);

			while ((strLine = buffReader.readLine()) != null) {
				// Splitting on spaces and commas puts the first mount option at index 3. For
				// example, "/dev/block/vold/x /storage/ext vfat rw,dirsync" gives [0] the device,
				// [1] the mount point, [2] the filesystem type and [3] "rw".
				final String[] strSplit = strLine.split(" |,");

				if (!strSplit[2].equals("tmpfs") && strSplit[0].contains("/dev/block/vold")) {
					if (strSplit[3].equals("rw")) {
						// Excludes the mount that is already the primary external storage
						// directory.
						if (!strInternalSDPath.equals(strSplit[1])) {
							strSDCardPath = strSplit[1];
						}
					}
				}// if

			}// while
		} catch (final FileNotFoundException e) {
			Log.e(LOG_TAG, "getAddtionalExternalStoragePath : " + e.toString());
		} catch (final IOException e) {
			Log.e(LOG_TAG, "getAddtionalExternalStoragePath : " + e.toString());
		} finally {
			try {
				if (buffReader != null) {
					buffReader.close();
				}
				if (inStreamReader != null) {
					inStreamReader.close();
				}
				if (fRead != null) {
					fRead.close();
				}
			} catch (final IOException e) {
				// Do nothing
			}

		}

		return strSDCardPath;
	}

	/**
	 * convert input stream to string
	 * @param is
	 * @return the string for the input stream
	 * @throws IOException
	 */
	public static String convertStreamToString(final InputStream is)
            throws IOException {
        // A null stream gives "". Every line, including the last, ends with "\n", so "\r\n"
        // endings become "\n". The stream is always closed, even when reading fails.
        if (is != null) {
            final StringBuilder sb = new StringBuilder();
            String line;

            try {
                final BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } finally {
                is.close();
            }
            return sb.toString();
        } else {
            return "";
        }
    }

	/**
	 * get the long value from the shared prefs
	 * @param context
	 * @param key
	 * @return long value for the tag
	 */
	public static long getLongFromPrefs(final Context context, final String key) {

		// -1 means a null context or key. A missing key gives 0.
		long longFromPrefs = -1;

		if(context != null && key != null)
		{
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			longFromPrefs = preferences.getLong(key, 0);
		}

		return longFromPrefs;

	}

	/**
	 * save in shared preferences
	 * @param context
	 * @param key
	 * @param value
	 * @return true if saved
	 */
	public static boolean putLongInPrefs(final Context context, final String key, final long value) {

		boolean putLongStatus = false;

		if(context != null && key != null)
		{
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

			// Create a new editor to make changes
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(key, value);
			// commit() writes synchronously and returns whether the write succeeded.
			putLongStatus = editor.commit();
		}

		return putLongStatus;

	}

	/**
	 * get the Integer value from the shared prefs
	 * @param context
	 * @param key
	 * @return int value for the tag
	 */
	public static int getIntFromPrefs(final Context context, final String key) {

		// -1 means a null context or key. A missing key gives 0.
		int returnInt = -1;

		if(context != null && key != null)
		{
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			returnInt = preferences.getInt(key, 0);
		}

		return returnInt;

	}

	/**
	 * save the int in shared preferences
	 * @param context
	 * @param key
	 * @param value
	 * @return true if saved
	 */
	public static boolean putIntInPrefs(final Context context, final String key, final int value) {

		boolean putIntStatus = false;

		if(context != null && key != null)
		{
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

			// Create a new editor to make changes
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(key, value);
			putIntStatus = editor.commit();
		}

		return putIntStatus;

	}

	/**
	 * get the boolean value from the shared prefs
	 * @param context
	 * @param key
	 * @return boolean value for the tag
	 */
	public static boolean getBoolFromPrefs(final Context context, final String key) {

		boolean returnValue = false;

		// Only the context is checked. A missing key gives false.
		if(context != null)
		{
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			returnValue = preferences.getBoolean(key, false);

		}

		return returnValue;

	}

	/**
	 * save the boolean in shared preferences
	 * @param context
	 * @param key
	 * @param value
	 * @return true if saved
	 */
	public static boolean putBoolInPrefs(final Context context, final String key, final boolean value) {

		boolean putBoolean = false;

		if(context != null && key != null)
		{
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

			// Create a new editor to make changes
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, value);
			putBoolean = editor.commit();
		}

		return putBoolean;

	}

	/**
	 * get the String value from the shared prefs
	 * @param context
	 * @param key
	 * @return String value for the tag
	 */
	public static String getStringFromPrefs(final Context context, final String key) {

		// Gives null for a null context and "" for a missing key.
		String returnValue = null;

		if(context != null)
		{
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			returnValue = preferences.getString(key, "");
		}

		return returnValue;

	}

	/**
	 * save the String in shared preferences
	 * @param context
	 * @param key
	 * @param value
	 * @return true if saved
	 */
	public static boolean putStringInPrefs(final Context context, final String key, final String value) {

		boolean putString = false;

		if(context != null && key != null)
		{
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

			// Create a new editor to make changes
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value);
			putString = editor.commit();
		}

		return putString;
	}

	/**
	 * Move File to another path
	 *
	 * @param source
	 *            Path of the file to be moved
	 * @param dest
	 *            Destination path of the file
	 */
	public static void moveFile(final String source, final String dest) {
		final File sourceFile = new File(source);
		final File destFile = new File(dest);

		try {
			// With the same parent directory the move is a forced rename, replacing any existing
			// destination. A path with no parent part has a null getParent(), and the resulting
			// exception is only logged.
			if (sourceFile.getParent().equals(destFile.getParent())) {
				// Same parent dir; rename
				FileUtils.renameFile(source, dest);
			} else {
				if (sourceFile.exists()) {
					destFile.getParentFile().mkdirs();
					if (destFile.exists()) {
						destFile.delete();
					}
					// The source is deleted only after copyFile returns without throwing.
					// Otherwise the exception is logged below and the source stays.
					FileUtils.copyFile(sourceFile, destFile);
					final boolean deleted = sourceFile.delete();
					if (!deleted) {
						Log.e(LOG_TAG, "Unable to delete : " + sourceFile.getAbsolutePath());
					}
				}
			}
		} catch (final Exception e) {
			Log.e(LOG_TAG, "MoveFile", e);
		}
	}

	/**
	 * Rename a File
	 * <P>
	 *
	 * @param oldFileName
	 * @param newFileName
	 */
	public static void renameFile(final String oldFileName, final String newFileName) {
		FileUtils.renameFile(oldFileName, newFileName, true);
	}

	/**
	 * Rename a File
	 * <P>
	 *
	 * @param oldFileName
	 * @param newFileName
	 * @param forceRename
	 *            Deletes the newFile name
	 */
	public static void renameFile(final String oldFileName, final String newFileName, final boolean forceRename) {
		// Does nothing if the old file is missing. With forceRename an existing target is deleted
		// first. Otherwise the rename is refused. A failed renameTo is only logged.
		final File oldFile = new File(oldFileName);
		final File newFile = new File(newFileName);

		if (oldFile.exists()) {
			if (newFile.exists()) {
				if (forceRename) {
					newFile.delete();
				} else {
					Log.e(LOG_TAG, "New file exists; Cannot rename " + oldFileName + " to "
							+ newFileName);
					return;
				}
			}

			final boolean ret = oldFile.renameTo(newFile);

			if (!ret) {
				Log.e(LOG_TAG, "Failed to rename " + oldFileName + " to " + newFileName);
			}
		}
	}

	/**
	 * The extension is taken from the name, so "notes.txt" gives "txt" and then "text/plain".
	 * Names with no extension, or an unknown one, give "application/octet-stream".
	 */
	public static String getMimeType(final String convertedFileName, final Context context) {

		String mimeType = "application/octet-stream";
		final String extension = MimeTypeMap.getFileExtensionFromUrl(convertedFileName);

		if (extension != null) {
			final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			final String typeFromExtension = mimeTypeMap.getMimeTypeFromExtension(extension);
			// Keep the default type for unknown extensions
			if (typeFromExtension != null) {
				mimeType = typeFromExtension;
			}
		}

		return mimeType;
	}

	/**
	 * Share File with File Share app
	 * <P>
	 *
	 * @param context
	 *            Current application's context
	 * @param filePath
	 *            the file name to share
	 */
	public static void shareFile(final Context context, final String filePath) {
		Log.d(LOG_TAG, "sendFile - " + filePath);

		final File fileSend = new File(filePath);
		final Uri uri = Uri.fromFile(fileSend);

		String contentType = FileUtils.getMimeType(filePath, context);
		if (fileSend.getName().endsWith(".txt") && contentType.equals("text/plain")) {
			contentType = "application/txt";
		}
		if (contentType.startsWith("image/")) {
			contentType = "image/*";
		}
		if (contentType.contains("application/vnd.samsung.scc")) {
			contentType = "application/scc";
		}

		final Intent intent = new Intent(Intent.ACTION_SEND);

		// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity.
		// The granted read permission covers the EXTRA_STREAM uri.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setType(contentType);
		intent.putExtra("from-myfiles", true);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setComponent(new ComponentName(FileUtils.FILESHARE_PKGNAME,
				FileUtils.FILESHARE_CLASSNAME));

		context.startActivity(intent);

	}

	/**
	 * Share File with File Share app
	 * <P>
	 *
	 * @param context
	 *            Current application's context
	 * @param apkPaths
	 *            the file names to share
	 */
	public static void shareFile(final Context context, final String[] apkPaths) {
		final String contentType = "application/*";

		final ArrayList<Uri> uriList = new ArrayList<Uri>();
		for (final String aPath : apkPaths) {
			final File srcFile = new File(aPath);
			final Uri shareUri = Uri.fromFile(srcFile);
			uriList.add(shareUri);
		}

		final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setType(contentType);
		intent.putExtra("from-myfiles", true);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
		intent.setComponent(new ComponentName(FileUtils.FILESHARE_PKGNAME,
				FileUtils.FILESHARE_CLASSNAME));

		context.startActivity(intent);

	}

	/**
	 * Get Apk path for the package name
	 * <P>
	 *
	 * @param context
	 *            Current application's context
	 * @param packageName
	 *            the package name of the application
	 * @return the APK path of the system application; else null
	 */
	public static String getPackageApkPath(final Context context, final String packageName) {
		// Only system apps are matched. Gives null when the package is not installed or is not a
		// system app.
		String retPath = null;

		final PackageManager packageManager = context.getPackageManager();
		final List<ApplicationInfo> listObj = packageManager.getInstalledApplications(0);
		for (final ApplicationInfo objAppInfo : listObj) {
			if (AppUtils.isSystemApp(objAppInfo)) {
				if (objAppInfo.packageName.equals(packageName)) {
					retPath = objAppInfo.sourceDir;
					break;
				}
			}
		}

		return retPath;
	}

}
