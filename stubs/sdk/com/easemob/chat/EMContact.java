package com.easemob.chat;

/**
 * Stand-in for the Easemob IM SDK's EMContact: a chat contact's user name and nickname.
 */
public class EMContact {
    protected String username;
    protected String nick;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
