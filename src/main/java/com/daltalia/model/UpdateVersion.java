/*
 * Describes an available update as text: its url, version, force-update flag, upgrade notes and a
 * version id.
 */
package com.daltalia.model;

public class UpdateVersion {
	public String updateUrl;
	public String version;
	public String forceUpdate;
	public String upgradeInfo;
	public String versionID;

	@Override
	public String toString() {
		return "UpdateVersion [updateUrl=" + updateUrl + ", version=" + version + ", forceUpdate=" + forceUpdate
				+ ", upgradeInfo=" + upgradeInfo + "]";
	}

}
