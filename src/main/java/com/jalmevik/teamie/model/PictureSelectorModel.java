package com.jalmevik.teamie.model;

/**
 * A picture on the phone offered for a post: its file path and whether the user picked it.
 */
public class PictureSelectorModel {
    public String path;
    /**
     * false until setSelected is called. path is public, so it can also be set directly.
     */
    private boolean selected;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
