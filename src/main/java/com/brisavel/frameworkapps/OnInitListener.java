package com.brisavel.frameworkapps;

/**
 * Told when the main layout of the app is shown.
 */
public interface OnInitListener {
    /**
     * Implementers look up the main layout's views here, as GroupsActivity does.
     */
    void onInitSuccessful();
}
