/*
 * Groups several content shapes as nested static classes for Gson: text with an image list, a text
 * and image pair, two article forms and a brief form. The outer class has no fields, and each
 * nested class is parsed on its own from matching JSON.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FeedContentModel {

    // 图文
    public static class PictureFeedContentModel {

        @SerializedName("txt")
        public String txt;

        @SerializedName("imgList")
        public List<String> imgList;

    }

    /**
     * This pair is the only nested class that implements Serializable. It declares no
     * serialVersionUID, so the JVM computes one from the class shape.
     */
    public static class ImageTextPair implements Serializable{

        @SerializedName("txt")
        public String txt;

        @SerializedName("img")
        public String img;

    }

    // 文章
    public static class ArticleFeedContentModel {

        @SerializedName("title")
        public String title;

        @SerializedName("imageList")
        public List<String> imageList;

        @SerializedName("content")
        public List<String> content;

        @SerializedName("cover")
        public String cover;

    }

    /**
     * Unlike ArticleFeedContentModel, content here is one String and there is no image list,
     * though both read the same title and cover keys.
     */
    public static class ArticleFeedContentModel2 {

        @SerializedName("title")
        public String title;

        @SerializedName("cover")
        public String cover;

        @SerializedName("content")
        public String content;

    }

    public static class ArticleBriefFeedContentModel {
        @SerializedName("title")
        public String title;

        @SerializedName("cover")
        public String cover;

        @SerializedName("brief")
        public String brief;
    }

}
