package com.brisavel.frameworkapps;

/**
 * Told when the update check finds that no update is required.
 */
public interface OnUpdateListener {
    /**
     * Update.notifySuccessful passes an empty string for all seven.
     */
    void onUpdateSuccessful(String apkVersion, String apkVersionDirectory, String apkVersionFileName, String verNotes,
                            String websiteData, String versionNotesDir, String versionNotesFileName);
}
