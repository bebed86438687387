/*
 * Dialog button listener that finishes the activity held by the task's update; the button index
 * and dialog are ignored.
 */
package com.brisavel.frameworkapps;

import android.app.Activity;
import android.content.DialogInterface;

class FinishClickListener implements android.content.DialogInterface.OnClickListener {

    final UpdateCheckTask task;

    FinishClickListener(UpdateCheckTask task) {

        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        ((Activity)task.update.context).finish();
    }
}
