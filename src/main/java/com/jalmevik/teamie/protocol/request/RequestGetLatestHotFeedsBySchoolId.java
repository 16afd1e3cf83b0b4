/*
 * Holds user, school, an int type selector and a skip offset in package-private Gson-named fields.
 * The values are fixed by the constructor, and there is no form builder.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestGetLatestHotFeedsBySchoolId {

    //用户id
    @SerializedName("userId")
    int userId;

    //大学id
    @SerializedName("schoolId")
    int schoolId;

    //获取话题动态还是灌水帖子
    @SerializedName("type")
    int type;

    //起始采集点，分页属性
    @SerializedName("skip")
    int skip;


    public RequestGetLatestHotFeedsBySchoolId(int userId, int schoolId, int type, int skip) {
        this.userId = userId;
        this.schoolId = schoolId;
        this.type = type;
        this.skip = skip;
    }
}
