/*
 * Holds two user ids, mUserId and oUserId, in package-private fields and sends both as form
 * parameters under the same keys.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetOtherJoinedTeams {
    //mUserId	加入团队的人
    @SerializedName("mUserId")
    int mUserId;
    //oUserId	被加入团队的人
    @SerializedName("oUserId")
    int oUserId;

    /**
     * Both arguments are int, so a swap compiles but puts each id under the other key.
     */
    public RequestGetOtherJoinedTeams(int mUserId, int oUserId) {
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
