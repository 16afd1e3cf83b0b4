/*
 * Collects the fields of a mobile sign-up (phone, SMS code, invite code and password) together
 * with a token, time stamp and random number, for Gson to write as one JSON object. It differs
 * from RequestSignUpMobile2 only by those last three values.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestSignUpMobile {
    /**
     * The country code is an int here, while RequestResetPassword holds the same key as a String.
     */
    @SerializedName("phoneCountryCode")
    public int phoneCountryCode;
    @SerializedName("phoneNum")
    public  String phoneNum;
    @SerializedName("smsVerifyCode")
    public String smsVerifyCode;
    @SerializedName("inviteCode")
    public String inviteCode;
    @SerializedName("password")
    public String password;

    @SerializedName("token")
    public String token;
    /**
     * timeStamp and randomNum are boxed Long values, so unlike the int fields they can hold null.
     */
    @SerializedName("timeStamp")
    public Long timeStamp;
    @SerializedName("randomNum")
    public Long randomNum;


    public RequestSignUpMobile(int phoneCountryCode, String phoneNum,
                               String smsVerifyCode, String inviteCode, String password,String token, Long timeStamp, Long randomNum) {
        this.phoneCountryCode = phoneCountryCode;
        this.phoneNum = phoneNum;
        this.smsVerifyCode = smsVerifyCode;
        this.inviteCode = inviteCode;
        this.password = password;
        this.token = token;
        this.timeStamp = timeStamp;
        this.randomNum = randomNum;
    }
}
