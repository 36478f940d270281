/*
 * Shows a banner whose title, color and icon are chosen from the title string, so callers pass one
 * of the K title constants to get the matching style.
 */
package com.alrivel.evaconnect.utils;

import android.app.Activity;

import com.alrivel.evaconnect.R;
import com.tapadoo.alerter.Alerter;

public class Alert {

    public static void show(Activity activity, String title, String msg) {
        int color = R.color.error;
        int imgId = 0;

        // Matches the title exactly against K.ERROR, K.WARNING and K.SUCCESS; any other title,
        // such as free text, falls back to the warning color and icon, and a null title throws
        // NullPointerException in the String switch.
        switch (title) {
            case K.ERROR:
                color = R.color.error;
                imgId = R.drawable.ic_error_alert;
                break;
            case K.WARNING:
                color = R.color.warning;
                imgId = R.drawable.ic_warning_alert;
                break;
            case K.SUCCESS:
                color = R.color.success;
                imgId = R.drawable.ic_success_alert;
                break;
            default:
                color = R.color.warning;
                imgId = R.drawable.ic_warning_alert;
                break;
        }

        Alerter.create(activity)
                .setTitle(title)
                .setText(msg)
                .setBackgroundColorRes(color)
                .setIcon(imgId)
                .show();
    }

}
