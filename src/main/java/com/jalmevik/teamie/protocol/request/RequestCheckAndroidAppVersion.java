/*
 * Reports the client's version, device, OS details and distribution channel as six strings. Gson
 * serializes them as JSON, and getParams turns the same fields into form parameters. Both forms
 * use identical key names, so either encoding can be sent.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestCheckAndroidAppVersion {
	
	public RequestCheckAndroidAppVersion(String clientVersion, String deviceType, String clientOSType,
										 String clientOSVersion, String clientAndroidVersion, String sourceChannel) {
		this.clientVersion = clientVersion;
		this.deviceType = deviceType;
		this.clientOSType = clientOSType;
		this.clientOSVersion = clientOSVersion;
		this.clientAndroidVersion = clientAndroidVersion;
		this.sourceChannel = sourceChannel;
	}
	@SerializedName("clientVersion")
	public String clientVersion;
	@SerializedName("deviceType")
	public String deviceType;
	@SerializedName("clientOSType")
	public String clientOSType;
	@SerializedName("clientOSVersion")
	public String clientOSVersion;
	@SerializedName("clientAndroidVersion")
	public String clientAndroidVersion;
	@SerializedName("sourceChannel")
	public String sourceChannel;
	
	/**
	 * Copies all six fields under the keys used in the annotations; a new RequestParams is built
	 * on each call.
	 */
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.put("clientVersion", clientVersion);
		params.put("deviceType", deviceType);
		params.put("clientOSType", clientOSType);
		params.put("clientOSVersion", clientOSVersion);
		params.put("clientAndroidVersion", clientAndroidVersion);
		params.put("sourceChannel", sourceChannel);
		return params;
	}
}
