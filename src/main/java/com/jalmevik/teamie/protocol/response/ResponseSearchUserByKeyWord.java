/*
 * Maps the JSON "results" array to InnerUserModel records carrying a user's ids, name, photo URL,
 * school, department and activity counts.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseSearchUserByKeyWord {
    @SerializedName("results")
    public ArrayList<InnerUserModel> results;

    /**
     * Public fields filled by Gson per SerializedName key; a missing int reads as 0 and a missing
     * String as null.
     */
    public class InnerUserModel {
        @SerializedName("beingLikedSum")
        public int beingLikedSum;
        /**
         * The id and name pairs for department and school come from separate keys and are not
         * checked against each other here.
         */
        @SerializedName("departmentId")
        public int departmentId;
        @SerializedName("departmentName")
        public String departmentName;
        @SerializedName("enrollmentYear")
        public int enrollmentYear;
        @SerializedName("followedSum")
        public int followedSum;
        @SerializedName("gender")
        public int gender;
        @SerializedName("joinedSum")
        public int joinedSum;
        @SerializedName("locatedRegion")
        public String locatedRegion;
        @SerializedName("postedSum")
        public int postedSum;
        @SerializedName("profilePhotoUrl")
        public String profilePhotoUrl;
        @SerializedName("schoolId")
        public int schoolId;
        @SerializedName("schoolName")
        public String schoolName;
        /**
         * userDisplayId is a String kept apart from the int userId.
         */
        @SerializedName("userDisplayId")
        public String userDisplayId;
        @SerializedName("userId")
        public int userId;
        @SerializedName("userName")
        public String userName;
        @SerializedName("whatsUp")
        public String whatsUp;
    }
}
