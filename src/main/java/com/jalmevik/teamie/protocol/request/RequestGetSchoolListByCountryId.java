/*
 * Wraps a country id for Gson to serialize under the key countryId; unlike most of its siblings it
 * builds no RequestParams.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestGetSchoolListByCountryId {
	@SerializedName("countryId")
	public int countryId;
	public RequestGetSchoolListByCountryId(int countryId) {
		super();
		this.countryId = countryId;
	}
	
	
}
