/*
 * Wraps a single school id; getParams emits it as the only form parameter, schoolId, which matches
 * the Gson key.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

/**
 * 根据大学id获取院系信息列表
 */
public class RequestGetDepartmentListBySchoolId {
    @SerializedName("schoolId")
    public int schoolId;

    public RequestGetDepartmentListBySchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public RequestParams getParams() {
        final RequestParams params = new RequestParams();
        // Each call returns a fresh RequestParams instance.
        params.put("schoolId", schoolId);
        return params;
    }

}
