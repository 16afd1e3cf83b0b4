package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * "results" is present only when the server refuses the enrollment year, with the message to
 * show; otherwise the reply is a plain ResponseToPost.
 */
public class ResponseUpdateUserSchoolInfo {
	/**
	 * Null, not an empty list, when the key is absent. Check for null before reading the first
	 * entry's timeMessage.
	 */
	@SerializedName("results")
	private List<Result> results;

	public List<Result> getResults() {
		return results;
	}

	public static class Result {
		@SerializedName("timeMessage")
		private String timeMessage;

		public String getTimeMessage() {
			return timeMessage;
		}
	}
}
