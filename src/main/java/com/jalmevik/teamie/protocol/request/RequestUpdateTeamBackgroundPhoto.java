/*
 * Pairs a team id with a background image URL string, stored without checks and serialized by Gson
 * under the annotated keys.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateTeamBackgroundPhoto {
	@SerializedName("teamId")
	int teamId;
	@SerializedName("backgroundUrl")
	String backgroundUrl;
	public RequestUpdateTeamBackgroundPhoto(int teamId, String backgroundUrl) {
		this.teamId = teamId;
		this.backgroundUrl = backgroundUrl;
	}
}
