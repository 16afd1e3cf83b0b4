/*
 * Holds a user id, school id, department id, enrollment year and school mode flag as ints,
 * available either as Gson JSON or as form parameters built by getParams.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestUpdateUserSchoolInfo {
	@SerializedName("userId")
	public int userId;
	@SerializedName("schoolId")
	public int schoolId;
	@SerializedName("departmentId")
	public int departmentId;
	@SerializedName("enrollmentYear")
	public int enrollmentYear;
	@SerializedName("enableSchoolMode")
	public int enableSchoolMode;


	public RequestUpdateUserSchoolInfo(int userId, int schoolId,
			int departmentId, int enrollmentYear, int enableSchoolMode) {
		this.userId = userId;
		this.schoolId = schoolId;
		this.departmentId = departmentId;
		this.enrollmentYear = enrollmentYear;
		this.enableSchoolMode = enableSchoolMode;
	}

	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("schoolId", schoolId);
		params.put("departmentId", departmentId);
		params.put("enrollmentYear", enrollmentYear);
		// The form key here is enableLeagueMode, while the JSON key for the same field is
		// enableSchoolMode, so the two encodings name this value differently.
		params.put("enableLeagueMode", enableSchoolMode);
		return params;
	}

}
