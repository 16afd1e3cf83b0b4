/*
 * Has no annotations, so Gson uses the field names userId and enableSchoolMode as its keys.
 */
package com.jalmevik.teamie.protocol.request;

public class RequestUpdateUserUndergraduate {
	public int userId;
	public int enableSchoolMode;
	public RequestUpdateUserUndergraduate(int userId, int enableSchoolMode) {
		this.userId = userId;
		this.enableSchoolMode = enableSchoolMode;
	}
}
