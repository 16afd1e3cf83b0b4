/*
 * Gson fills two lists of integer ids from the annotated keys; an absent key leaves its list null.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseCheckClientUri {
	@SerializedName("deprecatedUriList")
	public List<Integer> deprecatedUriList;
	@SerializedName("unsuportingUriList")
	public List<Integer> unsuportingUriList;
}
