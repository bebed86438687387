/*
 * Holds one user's note text on a product with its author, edit time and two flags. The text,
 * author name, edit time and updated flag can be changed through setters. enabled is set true by
 * the constructor and has no setter, so only code in this package can change it.
 */
package com.brisavel.sharelist.model;

import java.io.Serializable;

/**
 * One user's notes on a product. Like Product, new notes start enabled and not updated.
 */
public class Notes implements Serializable {

    String productId, userId, userName, text, editedAt;
    boolean enabled, updated;

    public Notes(String productId, String userId, String userName, String text, String editedAt) {
        this.productId = productId;
        this.userId = userId;
        this.userName = userName;
        this.text = text;
        this.editedAt = editedAt;
        // Every new note starts not updated, so a caller must set this after an edit.
        this.updated = false;
        this.enabled = true;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getEditedAt() {
        return editedAt;
    }

    public void setEditedAt(String editedAt) {
        this.editedAt = editedAt;
    }

    public boolean getUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
