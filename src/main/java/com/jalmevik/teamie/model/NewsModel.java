/*
 * Describes one news entry as parsed by Gson, covering senders, a team, and feed and comment
 * references, with plain getters and setters over public fields. Two inner subclasses,
 * NewCommentOrLike and NewFollowerOrMember, override accessors with the same bodies and read the
 * same inherited fields. Calling through either subtype or through NewsModel therefore gives the
 * same values. Gson binds fields by reflection from each @SerializedName key, so no accessor takes
 * part in parsing, and a key missing from the JSON leaves its field at 0 or null.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsModel {

    /**
     * The three sender lists are separate fields, filled independently. Nothing here checks that
     * their sizes match, so code that reads a name or photo at a fromUid index should check that
     * list's size first. Each list is null when its key is absent.
     */
    @SerializedName("fromUid")
    public List<Integer> fromUid;

    @SerializedName("fromUserName")
    public List<String> fromUserName;

    @SerializedName("fromUserProfilePhotoUrl")
    public List<String> fromUserProfilePhotoUrl;

    /**
     * Stored as the raw long from the JSON; no unit or time zone is applied here.
     */
    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("type")
    public int type;

    /**
     * fromUserSum comes from its own key and is not computed from fromUid.size(); nothing here
     * keeps the two equal.
     */
    @SerializedName("fromUserSum")
    public int fromUserSum;

    @SerializedName("unread")
    public int unread;

    @SerializedName("contentBrief")
    public String contentBrief;

    @SerializedName("feedId")
    public int feedId;

    @SerializedName("feedType")
    public int feedType;

    @SerializedName("commentId")
    public int commentId;

    @SerializedName("tid")
    public int tid;

    /**
     * objectId is held as text, unlike the int ids above. Gson rejects a non-numeric JSON value
     * for feedId, commentId or tid, but accepts any string here.
     */
    @SerializedName("objectId")
    public String objectId;

    @SerializedName("teamName")
    public String teamName;

    @SerializedName("teamLogoUrl")
    public String teamLogoUrl;


    public int getCommentId() {
        return commentId;
    }

    public int getFeedId() {
        return feedId;
    }

    public int getFeedType() {
        return feedType;
    }

    public int getFromUserSum() {
        return fromUserSum;
    }

    public int getTid() {
        return tid;
    }

    public int getType() {
        return type;
    }

    public int getUnread() {
        return unread;
    }
    /**
     * Returns the stored list itself, so changes the caller makes are seen by this object; the
     * other list getters behave the same way.
     */
    public List<Integer> getFromUid() {
        return fromUid;
    }

    public List<String> getFromUserName() {
        return fromUserName;
    }

    public List<String> getFromUserProfilePhotoUrl() {
        return fromUserProfilePhotoUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getContentBrief() {
        return contentBrief;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getTeamLogoUrl() {
        return teamLogoUrl;
    }

    public String getTeamName() {
        return teamName;
    }

public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setContentBrief(String contentBrief) {
        this.contentBrief = contentBrief;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    /**
     * Keeps the caller's list without copying, so later edits to that list change this model.
     */
    public void setFromUid(List<Integer> fromUid) {
        this.fromUid = fromUid;
    }

    public void setFromUserName(List<String> fromUserName) {
        this.fromUserName = fromUserName;
    }

    public void setFromUserProfilePhotoUrl(List<String> fromUserProfilePhotoUrl) {
        this.fromUserProfilePhotoUrl = fromUserProfilePhotoUrl;
    }

    public void setFromUserSum(int fromUserSum) {
        this.fromUserSum = fromUserSum;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setTeamLogoUrl(String teamLogoUrl) {
        this.teamLogoUrl = teamLogoUrl;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    /**
     * A non-static inner class, so creating one needs an enclosing NewsModel instance, as in
     * outer.new NewCommentOrLike(). Its accessors use names such as commentId, which it inherits.
     * An inherited field takes precedence over the enclosing instance's field of the same name.
     * Each getter and setter therefore works on this object's own state, not the outer one's.
     */
    public class NewCommentOrLike extends NewsModel {

        /**
         * Same body as NewsModel.getCommentId, so the result is identical to the inherited method;
         * every override in this class follows this pattern.
         */
        public int getCommentId() {
            return commentId;
        }

        public int getFeedId() {
            return feedId;
        }

        public int getFeedType() {
            return feedType;
        }

        public int getFromUserSum() {
            return fromUserSum;
        }

        public int getTid() {
            return tid;
        }

        public int getType() {
            return type;
        }

        public int getUnread() {
            return unread;
        }
        public List<Integer> getFromUid() {
            return fromUid;
        }

        public List<String> getFromUserName() {
            return fromUserName;
        }

        public List<String> getFromUserProfilePhotoUrl() {
            return fromUserProfilePhotoUrl;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getContentBrief() {
            return contentBrief;
        }

        public String getObjectId() {
            return objectId;
        }

        public String getTeamLogoUrl() {
            return teamLogoUrl;
        }

        public String getTeamName() {
            return teamName;
        }



        public void setCommentId(int commentId) {
            this.commentId = commentId;
        }

        public void setContentBrief(String contentBrief) {
            this.contentBrief = contentBrief;
        }

        public void setFeedId(int feedId) {
            this.feedId = feedId;
        }

        public void setFeedType(int feedType) {
            this.feedType = feedType;
        }

        public void setFromUid(List<Integer> fromUid) {
            this.fromUid = fromUid;
        }

        public void setFromUserName(List<String> fromUserName) {
            this.fromUserName = fromUserName;
        }

        public void setFromUserProfilePhotoUrl(List<String> fromUserProfilePhotoUrl) {
            this.fromUserProfilePhotoUrl = fromUserProfilePhotoUrl;
        }

        public void setFromUserSum(int fromUserSum) {
            this.fromUserSum = fromUserSum;
        }

        public void setObjectId(String objectId) {
            this.objectId = objectId;
        }

        public void setTeamLogoUrl(String teamLogoUrl) {
            this.teamLogoUrl = teamLogoUrl;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUnread(int unread) {
            this.unread = unread;
        }
    }

    /**
     * Also a non-static inner class that needs an enclosing NewsModel instance. It overrides the
     * sender, team, type, unread and timestamp accessors. It does not override those for
     * commentId, contentBrief, feedId or feedType, which stay inherited from NewsModel and remain
     * callable.
     */
    public class NewFollowerOrMember extends NewsModel {

        /**
         * Same body as NewsModel.getFromUserSum, reading the inherited field; the other overrides
         * here follow the same pattern.
         */
        public int getFromUserSum() {
            return fromUserSum;
        }

        public int getTid() {
            return tid;
        }

        public int getType() {
            return type;
        }

        public int getUnread() {
            return unread;
        }

        public List<Integer> getFromUid() {
            return fromUid;
        }

        public List<String> getFromUserName() {
            return fromUserName;
        }

        public List<String> getFromUserProfilePhotoUrl() {
            return fromUserProfilePhotoUrl;
        }

        public long getTimestamp() {
            return timestamp;
        }


        public String getObjectId() {
            return objectId;
        }

        public String getTeamLogoUrl() {
            return teamLogoUrl;
        }

        public String getTeamName() {
            return teamName;
        }


        public void setFromUid(List<Integer> fromUid) {
            this.fromUid = fromUid;
        }

        public void setFromUserName(List<String> fromUserName) {
            this.fromUserName = fromUserName;
        }

        public void setFromUserProfilePhotoUrl(List<String> fromUserProfilePhotoUrl) {
            this.fromUserProfilePhotoUrl = fromUserProfilePhotoUrl;
        }

        public void setFromUserSum(int fromUserSum) {
            this.fromUserSum = fromUserSum;
        }

        public void setObjectId(String objectId) {
            this.objectId = objectId;
        }

        public void setTeamLogoUrl(String teamLogoUrl) {
            this.teamLogoUrl = teamLogoUrl;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUnread(int unread) {
            this.unread = unread;
        }
    }
}
