/*
 * Holds a province id plus a country id that the constructor fixes regardless of input, for Gson
 * to serialize; no RequestParams are built.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestGetUSASchoolListByProvinceId {
	@SerializedName("provinceId")
	public int provinceId;
	@SerializedName("countryId")
	public int countryId;
	public RequestGetUSASchoolListByProvinceId(int provinceId) {
		super();
		this.provinceId = provinceId;
		// country id of the USA
		this.countryId = 7;
	}
	
}
