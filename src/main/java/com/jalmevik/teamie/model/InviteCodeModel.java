/*
 * Holds an invite code, the invitee's id, name and photo address, and two long times as public
 * fields with no accessors, for Gson to read or write. Missing times read as 0 and missing strings
 * as null.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

public class InviteCodeModel {

    @SerializedName("inviteCode")
    public String inviteCode;

    @SerializedName("inviteeUserId")
    public int inviteeUserId;

    @SerializedName("inviteeUserName")
    public String inviteeUserName;

    @SerializedName("inviteeProfilePhotoUrl")
    public String inviteeProfilePhotoUrl;

    @SerializedName("expireTime")
    public long expireTime;

    @SerializedName("useTime")
    public long useTime;
}
