/*
 * Pairs a scanned QR code string with a user id for Gson to serialize.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestMobileScanQRCode {
	
	/**
	 * The JSON key keeps the leading underscore of the field name.
	 */
	@SerializedName("_QRCode")
	String _QRCode;
	
	@SerializedName("userId")
	int userId;
	
	public RequestMobileScanQRCode(int userId,String _QRCode) {
		super();
		this._QRCode = _QRCode;
		this.userId = userId;
	}
	

}
