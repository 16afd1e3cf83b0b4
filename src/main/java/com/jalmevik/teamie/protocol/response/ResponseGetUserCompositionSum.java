/*
 * Holds three long totals read from top-level JSON keys, not from a "results" list.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;

public class ResponseGetUserCompositionSum {
    @SerializedName("commentWordSum")
    public long commentWordSum;
    @SerializedName("imageFeedImageSum")
    public long imageFeedImageSum;
    @SerializedName("textFeedWordSum")
    public long textFeedWordSum;
}
