package com.zaldabex.activities.pubnub.model;

/**
 * A user present on a chat channel: the id the channel knows them by and the name shown.
 */
public class User {

    private final String id;
    private final String name;

    public User(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
