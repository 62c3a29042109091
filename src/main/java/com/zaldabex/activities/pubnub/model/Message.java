package com.zaldabex.activities.pubnub.model;

/**
 * One chat message on the channel: who sent it (user id and name), what it says and when it was
 * published, in milliseconds since the epoch.
 */
public class Message {

    private final String userId;
    private final String userName;
    private final String text;
    private final long time;

    public Message(String userId, String userName, String text, long time) {
        this.userId = userId;
        this.userName = userName;
        this.text = text;
        this.time = time;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }
}
