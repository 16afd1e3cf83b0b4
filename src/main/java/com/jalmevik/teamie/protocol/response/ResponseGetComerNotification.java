/*
 * Gson reads seven notification values into private String fields by their annotated keys, and
 * each field has a plain getter and setter. Every value, ts and teamId included, stays a String,
 * so callers convert numbers themselves.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;

public class ResponseGetComerNotification {
	@SerializedName("badge")
	private String badge;
	@SerializedName("teamName")
	private String teamName;
	@SerializedName("fromUserId")
	private String fromUserId;
	@SerializedName("teamId")
	private String teamId;
	@SerializedName("toUserId")
	private String toUserId;
	/**
	 * Gson's String adapter also accepts a JSON number here and keeps its text, so a numeric
	 * timestamp still parses.
	 */
	@SerializedName("ts")
	private String ts;
	@SerializedName("type")
	private String type;

	public String getBadge() {
		return badge;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
