package com.jalralor.showcase.persistent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The keys the app works under, kept as settings: the current show's key and when the floor plan
 * was last installed.
 */
public class KeyKeeper {

    public static final String SHOW_KEY = "show_key";
    public static final String FLOOR_PLAN_DATE_TIME = "floor_plan_date_time";

    private final SharedPreferences preferences;

    private KeyKeeper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * The platform keeps one SharedPreferences per file, so every instance reads the same settings.
     */
    public static KeyKeeper getInstance(Context context) {
        return new KeyKeeper(context);
    }

    public String getShowKey() {
        return preferences.getString(SHOW_KEY, "");
    }

    /**
     * In the date-time form of Formatter.convertStringToDate; null until a map is installed.
     */
    public String getFloorPlanDateTime() {
        return preferences.getString(FLOOR_PLAN_DATE_TIME, null);
    }
}
