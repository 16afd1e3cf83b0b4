/*
 * Holds a page index and a keyword that Gson can read as JSON or that getParams turns into form
 * parameters.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestSearchUserByKeyWord {
	@SerializedName("pageIndex")
	int pageIndex;
	@SerializedName("keyWord")
	String keyWord;
	public RequestSearchUserByKeyWord(int pageIndex, String keyWord) {
		this.pageIndex = pageIndex;
		this.keyWord = keyWord;
	}

	/**
	 * Returns a new RequestParams on each call; its keys match the annotated JSON names.
	 */
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.put("pageIndex", pageIndex);
		params.put("keyWord", keyWord);
		return params;
	}
}
