/*
 * Holds a group chat message with its id, text, creation time, author and type. Its fields are
 * package-private, and only text, creation time and author have accessors here.
 */
package com.brisavel.sharelist.model;

import java.io.Serializable;

/**
 * A chat message of a group, carried in push notifications.
 */
public class Message implements Serializable {

    public enum Type {
        MESSAGE
    }

    String id, text, createdAt;
    User user;
    Type type;

    public Message(String id, String text, String createdAt, User user, Type type) {
        this.id = id;
        this.text = text;
        this.createdAt = createdAt;
        this.user = user;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
