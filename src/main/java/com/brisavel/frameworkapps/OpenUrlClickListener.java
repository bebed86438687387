/*
 * Dialog button listener that starts a view intent for the stored URL, then finishes the activity
 * held by the task's update, whose context must be an Activity for the cast.
 */
package com.brisavel.frameworkapps;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUrlClickListener implements android.content.DialogInterface.OnClickListener {

    final String url;
    final UpdateCheckTask task;
    
    OpenUrlClickListener(UpdateCheckTask task, String url) {

        this.task = task;
        this.url = url;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {

        task.update.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        ((Activity)task.update.context).finish();
    }
}
