/*
 * Holds a page index, search keyword and user id and offers them two ways: as Gson JSON through
 * the annotations, or as form parameters through getParams.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestSearchTeamByKeyWord {
	@SerializedName("pageIndex")
	int pageIndex;
	@SerializedName("keyWord")
	String keyWord;
	@SerializedName("userId")
	int userId;
	public RequestSearchTeamByKeyWord(int pageIndex, String keyWord, int userId) {
		this.pageIndex = pageIndex;
		this.keyWord = keyWord;
		this.userId = userId;
	}

	/**
	 * Builds a new RequestParams on each call with the same three key names the JSON uses, so both
	 * encodings carry matching keys.
	 */
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.put("pageIndex", pageIndex);
		params.put("keyWord", keyWord);
		params.put("userId", userId);
		return params;
	}
}
