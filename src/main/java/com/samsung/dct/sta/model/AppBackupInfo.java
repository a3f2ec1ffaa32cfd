package com.samsung.dct.sta.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Package names of the apps installed from the content (part of RetailInstalledInfo).
 */
@Root(name = "installedApk", strict = false)
public class AppBackupInfo {

	@ElementList(name = "applications", entry = "app", required = false)
	private List<String> applications;

	public List<String> getApplications() {
		return applications;
	}

	public void setAppications(List<String> applications) {
		this.applications = applications;
	}
}
