/*
 * Records one installed application by display name, package name, version name, install date and
 * update date, each set through its own setter.
 */
package com.music.shared.model.profile;

import java.util.Date;

public class UserApplicationInfo {
	private String AppName;
	private String PackageName;
	private String VersionName;
	/**
	 * The Date objects are stored by reference, so changing a passed Date later also changes this
	 * record.
	 */
	private Date InstallDate;
	private Date UpdateDate;
	
	public void setAppName(String appName) {
		AppName = appName;
	}
	public void setPackageName(String packageName) {
		PackageName = packageName;
	}
	public void setVersionName(String versionName) {
		VersionName = versionName;
	}
	public void setInstallDate(Date installDate) {
		InstallDate = installDate;
	}
	public void setUpdateDate(Date updateDate) {
		UpdateDate = updateDate;
	}
	
	 
}
