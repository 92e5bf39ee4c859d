package com.jalralor.showcase.ui1.socialfeed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The show's attendee profile access settings.
 */
public class AttendeeProfileAccessFeature {

    public static final String ATTENDEE_DEFAULT_OPT_OUT = "attendee_default_opt_out";

    private final Context context;

    public AttendeeProfileAccessFeature(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * When true, attendees are left out of lists unless they chose to be listed.
     */
    public boolean isAttendeeDefaultOptOut() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ATTENDEE_DEFAULT_OPT_OUT, false);
    }
}
