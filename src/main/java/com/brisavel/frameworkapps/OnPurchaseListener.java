package com.brisavel.frameworkapps;

/**
 * Listener for purchases of the premium version; nothing calls it yet.
 */
public interface OnPurchaseListener {
}
