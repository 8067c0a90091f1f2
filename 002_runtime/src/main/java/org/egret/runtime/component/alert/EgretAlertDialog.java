/*
 * Shows the game's text in a dialog on the current activity's UI thread, with at most one dialog
 * open, since each show first dismisses the previous one.
 */
package org.egret.runtime.component.alert;

import android.app.Activity;
import android.app.AlertDialog;

import org.egret.runtime.core.AndroidNativePlayer;

/**
 * The game's alert: its text in a dialog with one button.
 */
public class EgretAlertDialog {
    private AlertDialog dialog = null;

    public void show(final String text) {
        final Activity activity = AndroidNativePlayer.getCurrentActivity();
        // With no current activity the text is dropped.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                // The OK button has no listener, because an AlertDialog button closes the dialog
                // by itself.
                dialog = new AlertDialog.Builder(activity).setMessage(text)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
