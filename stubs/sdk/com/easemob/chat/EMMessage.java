package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Easemob IM SDK's EMMessage: a text message with its receiver, sender, chat type
 * and attributes.
 */
public class EMMessage {
    /**
     * Only TXT exists in this stub, while the Easemob SDK also has IMAGE, VOICE and FILE, among
     * others.
     */
    public enum Type {
        TXT
    }

    /**
     * Only Chat here; the SDK also has GroupChat and ChatRoom.
     */
    public enum ChatType {
        Chat
    }

    private final Type type;
    private ChatType chatType = ChatType.Chat;
    private TextMessageBody body;
    private String from;
    private String to;
    private boolean unread;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    /**
     * A message that arrives from the user "from"; it stays unread.
     */
    static EMMessage createReceiveMessage(String from, String text) {
        EMMessage message = new EMMessage(Type.TXT);
        message.from = from;
        message.body = new TextMessageBody(text);
        message.unread = true;
        return message;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void addBody(TextMessageBody body) {
        this.body = body;
    }

    public TextMessageBody getBody() {
        return body;
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public String getReceipt() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    boolean isUnread() {
        return unread;
    }

    void setUnread(boolean unread) {
        this.unread = unread;
    }
}
