/*
 * Serializable shopping product with an id, name, state, creation and deletion times, an owning
 * user and four flags. sort orders a list in place by state descending; on equal states, when
 * either id is empty it orders by id, and otherwise, or on a further tie, by name ignoring case.
 * The constructor starts the product enabled and not updated, with no notes or prices, and leaves
 * deletedAt null.
 */
package com.brisavel.sharelist.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class Product implements Serializable {

    String id, name, state, createdAt, deletedAt;
    boolean enabled, updated, hasNotes, hasPrices;
    User user;

    public static void sort(ArrayList<Product> productArrayList) {
        // Collections.sort is stable, so products that compare equal keep their existing order.
        Collections.sort(productArrayList, new Comparator());
    }

    private static class Comparator implements java.util.Comparator<Product>{
        @Override
        public int compare(Product p1, Product p2) {
            int result;

            // Negating compareTo puts greater states first: "b" against "a" gives -1, so "b" sorts
            // first; a null state throws NullPointerException.
            result = -p1.getState().compareTo(p2.getState());

            if (result == 0) {
                // An empty id sorts before any non-empty one, since "" compared with "x7" gives
                // -2; two empty ids fall through to the name.
                if (p1.getId().equals("") || p2.getId().equals("")) {
                    result = p1.getId().compareTo(p2.getId());
                    if (result != 0) {
                        return result;
                    }
                }
                // Both ids being non-empty skips the id step, so equal states are ordered by name
                // alone, case-insensitive.
                result = p1.getName().compareToIgnoreCase(p2.getName());
            }
            return result;
        }
    }

    public Product(String id, String name, String state, String createdAt, User user) {
        this.id = id;
        this.name = name;
        this.state = state;
        this.createdAt = createdAt;
        this.user = user;
        this.updated = false;
        this.enabled = true;
        this.hasNotes = false;
        this.hasPrices = false;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCreatedAt () {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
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

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getHasNotes() {
        return hasNotes;
    }

    public void setHasNotes(boolean hasNotes) {
        this.hasNotes = hasNotes;
    }

    public boolean getHasPrices() {
        return hasPrices;
    }

    public void setHasPrices(boolean hasPrices) {
        this.hasPrices = hasPrices;
    }
}
