package com.jalmevik.teamie.protocol.request;

/**
 * Query for the user's own invite codes (108): only userId.
 */
public class RequestGetInviteCodes extends RequestByUserId {

	/**
	 * Adds no fields beyond those RequestByUserId holds.
	 */
	public RequestGetInviteCodes(int userId) {
		super(userId);
	}
}
