/*
 * Holds a province id and exposes it both as a Gson field and as a single form parameter.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetSchoolListByProvinceId {
	@SerializedName("provinceId")
	public int provinceId;

	public RequestGetSchoolListByProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}
	
	/**
	 * Returns a new object holding only provinceId.
	 */
	public RequestParams getParams(){
		RequestParams requestParams = new RequestParams();
		requestParams.put("provinceId", provinceId);
		return requestParams;
	}
}
