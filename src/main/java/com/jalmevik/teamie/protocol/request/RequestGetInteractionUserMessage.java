/*
 * Carries a user id and a long timeStamp under the Gson keys userId and timeStamp; there is no
 * form-parameter builder.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestGetInteractionUserMessage {

    @SerializedName("userId")
    public int userId;
    @SerializedName("timeStamp")
    public long timeStamp;

    public RequestGetInteractionUserMessage(int userId, long timeStamp) {
        this.userId = userId;
        this.timeStamp = timeStamp;
    }
}
