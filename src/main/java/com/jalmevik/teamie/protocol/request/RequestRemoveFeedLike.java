package com.jalmevik.teamie.protocol.request;

/**
 * Body for unliking a feed (21): the same userId and feedId as a like.
 */
public class RequestRemoveFeedLike extends RequestCreateFeedLike {

	/**
	 * Adds no fields, so its JSON body matches a like's exactly.
	 */
	public RequestRemoveFeedLike(int userId, int feedId) {
		super(userId, feedId);
	}
}
