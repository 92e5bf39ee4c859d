/*
 * Reads bookmark rows from the app database by their item type; Attendee turns its rows into a set
 * of key ids.
 */
package com.jalralor.showcase.bookmark;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;

import java.util.HashSet;

/**
 * The user's bookmarks, kept in the app's own database.
 */
public class Bookmark {

    public static class Attendee {

        public static final String ITEM_TYPE = "attendee";

        /**
         * The keys of the bookmarked attendees.
         */
        public static HashSet<String> getAllFromDb(Context context) {
            // A set, so a key bookmarked twice appears once; the set is empty when no attendee
            // bookmarks are stored.
            HashSet<String> keys = new HashSet<>();
            // try-with-resources closes the cursor even if reading throws; the item type is bound
            // as an argument, not joined into the SQL.
            try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(
                    "select key_id from bookmark where item_type = ?", new String[]{ITEM_TYPE})) {
                while (cursor.moveToNext()) {
                    keys.add(cursor.getString(0));
                }
            }
            return keys;
        }
    }
}
