/*
 * Reads the login flag from the default shared preferences on each call, so a change is seen on
 * the next call.
 */
package com.jalralor.showcase.persistent;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The signed-in user, as the stored setting tells.
 */
public class User {

    public static final String LOGGED_IN = "logged_in";

    private final Context context;

    public User(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isLoggedIn() {
        // False when the setting was never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(LOGGED_IN, false);
    }
}
