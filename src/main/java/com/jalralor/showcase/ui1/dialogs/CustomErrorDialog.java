package com.jalralor.showcase.ui1.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * An error dialog with a title, a message and an OK button.
 */
public class CustomErrorDialog {

    private final AlertDialog.Builder builder;

    public CustomErrorDialog(Activity activity, String title, String message) {
        builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
    }

    public void show() {
        builder.show();
    }
}
