/*
 * Gson reads the "results" array into InviteCodeModel objects; the list is null if absent.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.InviteCodeModel;

import java.util.ArrayList;

public class ResponseGetInviteCodes {
    @SerializedName("results")
    public ArrayList<InviteCodeModel> results;
}
