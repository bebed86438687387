package com.brisavel.frameworkapps;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class RateLaterListener implements android.content.DialogInterface.OnClickListener {

    final SharedPreferences.Editor editor;

    RateLaterListener(SharedPreferences.Editor editor) {

        this.editor = editor;
    }

    /**
     * Later: the launch count starts again, so the dialog returns after launchesUntilRate more
     * launches.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Stored with putLong, so whatever reads launch_count must read it as a long; reading it
        // as an int throws ClassCastException.
        editor.putLong("launch_count", 0);
        // commit writes synchronously and also commits any other changes pending on the shared
        // editor.
        editor.commit();
    }
}
