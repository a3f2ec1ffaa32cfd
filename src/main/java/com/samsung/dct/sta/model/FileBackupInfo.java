package com.samsung.dct.sta.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Paths of the media files and folders copied from the content (part of RetailInstalledInfo).
 */
@Root(name = "installedFile", strict = false)
public class FileBackupInfo {

	@ElementList(name = "files", entry = "file", required = false)
	private List<String> files;

	@ElementList(name = "dirs", entry = "dir", required = false)
	private List<String> dirs;

	public List<String> getFiles() {
		return files;
	}

	public void setFiles(List<String> files) {
		this.files = files;
	}

	public void setDirs(List<String> dirs) {
		this.dirs = dirs;
	}
}
