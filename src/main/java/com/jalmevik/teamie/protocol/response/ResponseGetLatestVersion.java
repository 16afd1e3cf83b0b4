/*
 * Parses a "results" array whose elements each carry one version string.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseGetLatestVersion {
	@SerializedName("results")
	public ArrayList<InnerVersionModel> results;

	public class InnerVersionModel {
		/**
		 * Other keys in each element are ignored by Gson.
		 */
		@SerializedName("latestAndroidAppVersion")
		public String latestAndroidAppVersion;
	}
}
