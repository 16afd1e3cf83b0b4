/*
 * Holds two user ids, mUserId and oUserId, and sends both as form parameters under those same
 * keys.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetOtherFollowedTeams {
    //mUserId	收藏的团队的人
    @SerializedName("mUserId")
    int mUserId;
    //oUserId	被收藏的团队的人
    @SerializedName("oUserId")
    int oUserId;

    /**
     * Both arguments are int, so swapping mUserId and oUserId compiles but changes which id lands
     * under each key.
     */
    public RequestGetOtherFollowedTeams(int mUserId, int oUserId) {
        this.mUserId = mUserId;
        this.oUserId = oUserId;
    }

    public RequestParams getParams() {
        final RequestParams params = new RequestParams();
        params.put("mUserId", mUserId);
        params.put("oUserId", oUserId);
        return params;
    }
}
