/*
 * Simple XML binding for the install record. InstallInfoFromObb reads it with a Persister and then
 * walks getInstalledApk and getInstalledFile, treating a null at either level as an empty list.
 * With strict false, unknown elements in the file are skipped instead of failing the read.
 */
package com.samsung.dct.sta.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * What the last content install put on the device, kept as files/sta/install_info.xml:
 * <pre>
 * &lt;installInfo&gt;
 *   &lt;installedApk&gt;&lt;applications&gt;&lt;app&gt;com.example.demo&lt;/app&gt;&lt;/applications&gt;&lt;/installedApk&gt;
 *   &lt;installedFile&gt;
 *     &lt;files&gt;&lt;file&gt;/sdcard/Movies/demo.mp4&lt;/file&gt;&lt;/files&gt;
 *     &lt;dirs&gt;&lt;dir&gt;/sdcard/Movies/&lt;/dir&gt;&lt;/dirs&gt;
 *   &lt;/installedFile&gt;
 * &lt;/installInfo&gt;
 * </pre>
 */
@Root(name = "installInfo", strict = false)
public class RetailInstalledInfo {

	/**
	 * Optional, so a missing element leaves this null; callers must check it before calling
	 * getApplications.
	 */
	@Element(name = "installedApk", required = false)
	private AppBackupInfo installedApk;

	@Element(name = "installedFile", required = false)
	private FileBackupInfo installedFile;

	public AppBackupInfo getInstalledApk() {
		return installedApk;
	}

	public void setInstalledApk(AppBackupInfo installedApk) {
		this.installedApk = installedApk;
	}

	public FileBackupInfo getInstalledFile() {
		return installedFile;
	}

	public void setInstalledFile(FileBackupInfo installedFile) {
		this.installedFile = installedFile;
	}
}
