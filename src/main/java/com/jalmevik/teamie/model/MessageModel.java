/*
 * Holds one message as Gson parses it; every field is a primitive or a String, so Java
 * serialization covers the whole object.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageModel implements Serializable{
    @SerializedName("type")
    public int type;

    @SerializedName("content")
    public String content;

    @SerializedName("fromUId")
    public int fromUId;

    @SerializedName("toUId")
    public int toUId;
}
