/*
 * Back pressed on the update dialog finishes the activity held by the task's update and dismisses
 * the dialog.
 */
package com.brisavel.frameworkapps;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {

    final UpdateCheckTask task;

    BackKeyListener(UpdateCheckTask task) {

        this.task = task;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            if (keyCode==KeyEvent.KEYCODE_BACK) {

                 ((Activity)task.update.context).finish();
                 dialog.dismiss();
            }

            // Returns true for every key, so the dialog handles none itself.
            return true;
        }
    }
