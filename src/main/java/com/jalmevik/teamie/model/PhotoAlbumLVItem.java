package com.jalmevik.teamie.model;

/**
 * One row of the photo picker's album list: a folder's path (or the "latest" label), how many
 * images it holds and the path of the image shown as its cover.
 */
public class PhotoAlbumLVItem {

    private String pathName;
    private int fileCount;
    private String firstImagePath;

    /**
     * No setters, so a changed folder needs a new item. pathName may be the "latest" label rather
     * than a real folder path.
     */
    public PhotoAlbumLVItem(String pathName, int fileCount, String firstImagePath) {
        this.pathName = pathName;
        this.fileCount = fileCount;
        this.firstImagePath = firstImagePath;
    }

    public String getPathName() {
        return this.pathName;
    }

    public int getFileCount() {
        return this.fileCount;
    }

    public String getFirstImagePath() {
        return this.firstImagePath;
    }
}
