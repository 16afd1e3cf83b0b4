/*
 * Flattens a CreateTeamModel into a request carrying every team attribute, such as ids, name,
 * owner, region, slogan, two categories, image URLs and style settings. The constructor copies
 * each field once. Later changes to the model's primitive fields do not reach the request, and a
 * null model throws at the first field read.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.CreateTeamModel;

public class RequestCreateTeam {
	public RequestCreateTeam(CreateTeamModel mTeam){

		// Reads the model's fields directly, so the model must keep these as accessible fields
		// with matching types.
		this.teamId = mTeam.teamId;
		this.teamDisplayId = mTeam.teamDisplayId;
		this.teamName = mTeam.teamName;
		this.creatorUserId = mTeam.creatorUserId;
		this.ownerUserId = mTeam.ownerUserId;
		this.locatedRegion = mTeam.locatedRegion;
		this.slogan = mTeam.slogan;
		this.category1 = mTeam.category1;
		this.category2 = mTeam.category2;
		this.backgroundUrl = mTeam.backgroundUrl;
		this.logoUrl = mTeam.logoUrl;
		this.logoShape = mTeam.logoShape;
		this.colorStyle = mTeam.colorStyle;
		this.reviewType = mTeam.reviewType;
		this.submitType = mTeam.submitType;
	}

	@SerializedName("teamId")
	public int teamId;

	@SerializedName("teamDisplayId")
	public String teamDisplayId;

	@SerializedName("teamName")
	public String teamName;

	@SerializedName("creatorUserId")
	public int creatorUserId;

	@SerializedName("ownerUserId")
	public int ownerUserId;

	@SerializedName("locatedRegion")
	public String locatedRegion;

	@SerializedName("slogan")
	public String slogan;

	@SerializedName("category1")
	public int category1;

	@SerializedName("category2")
	public int category2;

	@SerializedName("backgroundUrl")
	public String backgroundUrl;

	@SerializedName("logoUrl")
	public String logoUrl;

	@SerializedName("logoShape")
	public int logoShape;

	@SerializedName("colorStyle")
	public int colorStyle;

	@SerializedName("reviewType")
	public int reviewType;

	@SerializedName("submitType")
	public int submitType;

}
