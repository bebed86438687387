/*
 * Serializable holder for a user's id, name and email. It is built either all at once or empty and
 * then filled through the setters; the empty constructor leaves all three fields null.
 */
package com.brisavel.sharelist.model;

import java.io.Serializable;

public class User implements Serializable {

    String id, name, email;

    public User() {
    }

    public User(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
