/*
 * Holds user, school, a skip offset and an ascend flag as Gson-named public fields, with no
 * form-parameter builder.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestGetHotTeamsBySchoolId {
    @SerializedName("userId")
    public int userId;
    //分页属性，代表此次分页的偏移量
    @SerializedName("skip")
    public int skip;
    //排序 升降方式
    @SerializedName("ascend")
    public int ascend;
    @SerializedName("schoolId")
    public int schoolId;

    /**
     * The arguments come as userId, schoolId, skip, ascend, which differs from field order; all
     * four are int, so a swap compiles.
     */
    public RequestGetHotTeamsBySchoolId(int userId, int schoolId, int skip,int ascend) {
        this.userId = userId;
        this.skip = skip;
        this.ascend = ascend;
        this.schoolId = schoolId;
    }
}
