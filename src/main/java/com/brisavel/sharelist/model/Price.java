package com.brisavel.sharelist.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * One user's price for a product at a shop. Like Product, new prices start enabled and not
 * updated.
 */
public class Price implements Serializable {

    String productId, shop, userName, userId, editedAt;
    /**
     * Kept as a double, so display should go through getStringPrice rather than printing the raw
     * value.
     */
    double price;
    boolean enabled, updated;

    public Price(String productId, String shop, double price, String userName, String userId, String editedAt) {
        this.productId = productId;
        this.shop = shop;
        this.price = price;
        this.userName = userName;
        this.userId = userId;
        this.editedAt = editedAt;
        this.updated = false;
        this.enabled = true;
    }

    public String getShop() {
        return shop;
    }

    public double getPrice() {
        return price;
    }

    /**
     * The price for display, with two decimals, e.g. "2.50".
     */
    public String getStringPrice() {
        // Rounds half-up to two places, e.g. 2.499 gives "2.50". The decimal mark follows the
        // device locale, so some locales give "2,50".
        return String.format(Locale.getDefault(), "%.2f", price);
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getEditedAt() {
        return editedAt;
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
