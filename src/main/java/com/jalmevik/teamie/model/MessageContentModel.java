/*
 * Groups four small payload types, each a static nested class that maps one or two JSON keys
 * through Gson.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageContentModel {
    /**
     * Being static, each nested class can be created and serialized without an enclosing
     * MessageContentModel, which is itself not Serializable.
     */
    public static class noticeMessageContent implements Serializable {
        @SerializedName("type")
        public int type;

        @SerializedName("msg")
        public String msg;
    }

    public static class textMessageContent implements Serializable {
        @SerializedName("txt")
        public String txt;
    }

    public static class imageMessageContent implements Serializable {
        @SerializedName("img")
        public String img;
    }

    public static class voiceMessageContent implements Serializable {
        @SerializedName("voice")
        public String voice;
    }
}
