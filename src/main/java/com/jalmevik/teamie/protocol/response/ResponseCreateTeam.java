/*
 * Parses a "results" array of team ids.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseCreateTeam {
	@SerializedName("results")
	public ArrayList<createTeamResult> results;

	public class createTeamResult {
		/**
		 * Unannotated; Gson matches key "teamId" by field name.
		 */
		public int teamId;
	}
}
