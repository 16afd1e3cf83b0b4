/*
 * Plain holder of user id, school id and a long previousTime; with no @SerializedName annotations,
 * Gson would use the field names as JSON keys.
 */
package com.jalmevik.teamie.protocol.request;

public class RequestGetConcernedFeedsBySchoolId {
    public int userId;
    public int schoolId;
    public long previousTime;

    public RequestGetConcernedFeedsBySchoolId(int userId, int schoolId, long previousTime) {
        this.userId = userId;
        this.schoolId = schoolId;
        this.previousTime = previousTime;
    }
}
