/*
 * Gathers a user id with a push token and client details: OS type and version, device type, source
 * channel, time zone and app version. Gson can read the values as JSON under the annotated keys,
 * or getParams can copy them into form parameters with the same names.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestUpdateApnsToken {
	@SerializedName("userId")
	public int userId;
	@SerializedName("apnsToken")
	public String apnsToken;
	@SerializedName("clientOSType")
	public String clientOSType;
	@SerializedName("clientOSVersion")
	public String clientOSVersion;
	@SerializedName("deviceType")
	public String deviceType;
	@SerializedName("sourceChannel")
	public String sourceChannel;
	@SerializedName("timeZone")
	public String timeZone;
	@SerializedName("appVersion")
	public String appVersion;

	public RequestUpdateApnsToken(int userId, String apnsToken,
			String clientOSType, String clientOSVersion, String deviceType,
			String sourceChannel, String timeZone, String appVersion) {
		this.userId = userId;
		this.apnsToken = apnsToken;
		this.clientOSType = clientOSType;
		this.clientOSVersion = clientOSVersion;
		this.deviceType = deviceType;
		this.sourceChannel = sourceChannel;
		this.timeZone = timeZone;
		this.appVersion = appVersion;
	}

	/**
	 * Copies all eight fields into a new RequestParams in one call; the seven String values go in
	 * as given, with no check for null or empty.
	 */
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("apnsToken", apnsToken);
		params.put("clientOSType", clientOSType);
		params.put("clientOSVersion", clientOSVersion);
		params.put("deviceType", deviceType);
		params.put("sourceChannel", sourceChannel);
		params.put("timeZone", timeZone);
		params.put("appVersion", appVersion);
		return params;
	}

}
