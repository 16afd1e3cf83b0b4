/*
 * Maps the JSON "results" array to InnerTeamModel records, each with team ids, a name, a logo, a
 * slogan, counts and two category names.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseSearchTeamByKeyWord {
    @SerializedName("results")
    public ArrayList<InnerTeamModel> results;

    /**
     * Non-static inner class with public fields; Gson fills them by SerializedName key, and ints
     * stay 0 when a key is missing.
     */
    public class InnerTeamModel {
        @SerializedName("createTime")
        public long createTime;
        @SerializedName("feedSum")
        public int feedSum;
        @SerializedName("followerSum")
        public int followerSum;
        @SerializedName("locatedRegion")
        public String locatedRegion;
        @SerializedName("memberSum")
        public int memberSum;
        @SerializedName("relationType")
        public int relationType;
        @SerializedName("slogan")
        public String slogan;
        @SerializedName("teamCategoryName1")
        public String teamCategoryName1;
        @SerializedName("teamCategoryName2")
        public String teamCategoryName2;
        /**
         * teamDisplayId is a String distinct from the int teamId; each is read from its own key.
         */
        @SerializedName("teamDisplayId")
        public String teamDisplayId;
        @SerializedName("teamId")
        public int teamId;
        @SerializedName("teamLogoUrl")
        public String teamLogoUrl;
        @SerializedName("teamName")
        public String teamName;
    }
}
