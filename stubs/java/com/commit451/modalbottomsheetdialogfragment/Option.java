/*
 * Stand-in for the ModalBottomSheetDialogFragment library's option: one menu item of the sheet.
 */
package com.commit451.modalbottomsheetdialogfragment;

import android.view.MenuItem;

public class Option {

    private final String title;

    Option(MenuItem item) {
        this.title = item.getTitle().toString();
    }

    public String getTitle() {
        return title;
    }
}
