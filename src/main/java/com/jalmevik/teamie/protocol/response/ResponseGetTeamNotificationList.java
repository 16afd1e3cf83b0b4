/*
 * Maps a Gson reply whose "results" array becomes innerTeamNoticeModel entries, each a flat record
 * of sender, target team, message text and status, keyed by SerializedName.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseGetTeamNotificationList {

    @SerializedName("results")
    public List<innerTeamNoticeModel> results;

    /**
     * Returns the same list held by the public results field, so a change made through either path
     * shows in both; null if the key was absent.
     */
    public List<innerTeamNoticeModel> getResults() {
        return results;
    }

    public void setResults(List<innerTeamNoticeModel> results) {
        this.results = results;
    }

    /**
     * Non-static inner class, so Java code outside must build it through an enclosing instance.
     */
    public class innerTeamNoticeModel {
        @SerializedName("fromUid")
        public int fromUid;//发信人用户id
        @SerializedName("fromUserName")
        public String fromUserName;//发信人用户名
        @SerializedName("fromUserProfilePhotoUrl")
        public String fromUserProfilePhotoUrl;//发信人用户照片地址
        @SerializedName("keyObjectId")
        public String keyObjectId;//objectId 键值对
        @SerializedName("keyTimestamp")
        public String keyTimestamp;//timestamp 键值对
        @SerializedName("keyToTid")
        public String keyToTid;//toTid 键值对
        @SerializedName("keyType")
        public String keyType;//消息类型键值对
        @SerializedName("message")
        public String message;//消息的内容
        @SerializedName("objectId")
        public String objectId;//消息的 id
        @SerializedName("status")
        public int status;//是否已读
        /**
         * The long timestamp and the String keyTimestamp come from separate keys and are not kept
         * in step here.
         */
        @SerializedName("timestamp")
        public long timestamp;//发信时间
        @SerializedName("toTid")
        public int toTid;//发信团队 id
        @SerializedName("type")
        public int type;//消息类型
    }
}
