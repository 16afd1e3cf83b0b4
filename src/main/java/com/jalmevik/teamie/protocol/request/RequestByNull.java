/*
 * Supplies an empty parameter set.
 */
package com.jalmevik.teamie.protocol.request;

import com.loopj.android.http.RequestParams;

/**
 * POST无参数
 * 
 */
public class RequestByNull {

	/**
	 * Each call returns a new, empty RequestParams.
	 */
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		return params;
	}
}
