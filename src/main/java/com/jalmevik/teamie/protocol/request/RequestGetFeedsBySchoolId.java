/*
 * Plain holder of user id, school id and a long previousTime; with no Gson annotations, its field
 * names act as the JSON keys.
 */
package com.jalmevik.teamie.protocol.request;

public class RequestGetFeedsBySchoolId {
    public int userId;
    public int schoolId;
    public long previousTime;

    public RequestGetFeedsBySchoolId(int userId, int schoolId, long previousTime) {
        this.userId = userId;
        this.schoolId = schoolId;
        this.previousTime = previousTime;
    }
}
