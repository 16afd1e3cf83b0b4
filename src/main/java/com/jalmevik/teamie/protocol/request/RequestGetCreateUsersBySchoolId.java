/*
 * Bundles user, school, a previousTime cursor and an ascend flag, and getParams copies all four
 * into form parameters under the same keys the Gson annotations declare.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

/**
 * 根据大学id获取用户创建的团
 */
public class RequestGetCreateUsersBySchoolId {
    @SerializedName("userId")
    public int userId;
    @SerializedName("previousTime")
    public long previousTime;
    /**
     * Sort direction is an int flag rather than a boolean, and the constructor stores whatever
     * value is passed.
     */
    @SerializedName("ascend")
    public int ascend;
    @SerializedName("schoolId")
    public int schoolId;

    public RequestGetCreateUsersBySchoolId(int userId, long previousTime, int ascend, int schoolId) {
        this.userId = userId;
        this.previousTime = previousTime;
        this.ascend = ascend;
        this.schoolId = schoolId;
    }

    public RequestParams getParams() {
        final RequestParams params = new RequestParams();
        params.put("userId", userId);
        // previousTime is a long, so the long overload of put is chosen and the full 64-bit value
        // is kept.
        params.put("previousTime", previousTime);
        params.put("ascend", ascend);
        params.put("schoolId", schoolId);
        return params;
    }
}
