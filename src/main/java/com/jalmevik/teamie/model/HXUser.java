package com.jalmevik.teamie.model;

import com.easemob.chat.EMContact;

/**
 * A chat contact: the IM user name and nickname, plus the header the contact list is grouped by.
 */
public class HXUser extends EMContact {
    /**
     * This class only sets the header; nothing here reads it back.
     */
    private String header;

    public void setHeader(String header) {
        this.header = header;
    }
}
