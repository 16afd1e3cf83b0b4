/*
 * Plain holder of user id, school id and a long previousTime; without Gson annotations, the field
 * names themselves serve as JSON keys.
 */
package com.jalmevik.teamie.protocol.request;

public class RequestGetFollowedFeedsBySchoolId {
    public int userId;
    public int schoolId;
    public long previousTime;

    public RequestGetFollowedFeedsBySchoolId(int userId, int schoolId, long previousTime) {
        this.userId = userId;
        this.schoolId = schoolId;
        this.previousTime = previousTime;
    }
}
