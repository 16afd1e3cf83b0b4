/*
 * Gson fills the three fields from their annotated JSON keys; the getters and setters read and
 * write those same public fields.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;

public class ResponseCheckAndroidAppVersion {
	/**
	 * An int, not a boolean, so the JSON must carry a number; a JSON true or false fails to parse.
	 */
	@SerializedName("shouldForceUpdate")
	public int shouldForceUpdate;
	@SerializedName("latestAndroidVersion")
	public String latestAndroidVersion;
	@SerializedName("updateContent")
	public String updateContent;

	public int getShouldForceUpdate() {
		return shouldForceUpdate;
	}

	public String getLatestAndroidVersion() {
		return latestAndroidVersion;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setLatestAndroidVersion(String latestAndroidVersion) {
		this.latestAndroidVersion = latestAndroidVersion;
	}

	public void setShouldForceUpdate(int shouldForceUpdate) {
		this.shouldForceUpdate = shouldForceUpdate;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}
}
