/*
 * Loads attendee records from the show database into Attendee objects and arranges them for an
 * alphabetic list. The constructor captures the activity, the KeyKeeper, the bookmark-only flag
 * and the profile opt-out default, which every query then uses. initialAttendeeList replaces
 * rawAttendeeList with the rows of one query, chosen by the bookmark flag. getAttendeesWithHeaders
 * then walks that list and appends header entries into attendeeListWithHeader, which keeps growing
 * across calls until resetAttendeeListWithHeaders clears it together with the remembered letter.
 * getAllAttendees and lookupAttendeesFromDbByAttendeesKeys run their own queries and return new
 * collections without touching the shared lists.
 */
package com.jalralor.showcase.ui1.individual.attendee;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.socialfeed.AttendeeProfileAccessFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AttendeeListDataBroker {

    public static final int ALL_ATTENDEES = 999;

    /**
     * Replaced as a whole by getAttendeeListFromDb; getRawAttendeeList hands out this same list
     * object.
     */
    private List<Attendee> rawAttendeeList = new ArrayList<>();
    /**
     * Accumulates over successive getAttendeesWithHeaders calls, so callers must reset it before
     * rebuilding for another sort.
     */
    List<Attendee> attendeeListWithHeader = new ArrayList<Attendee>();
    /**
     * Letter of the last header emitted; starts as a space so the first attendee gets a header
     * unless its own letter is a space.
     */
    private char previousFirstChar = ' ';


    private Activity activity;
    private KeyKeeper keyKeeper;
    private boolean bookmarkItemOnly;
    /**
     * Read once at construction and passed to every query builder, so a later change of the
     * feature setting is not seen by this instance.
     */
    private final boolean attendeeDefaultOptOut;

    public AttendeeListDataBroker(Activity activity, boolean bookmarkItemOnly) {
        this.activity = activity;
        this.keyKeeper = KeyKeeper.getInstance(activity);
        this.bookmarkItemOnly = bookmarkItemOnly;
        AttendeeProfileAccessFeature apFeature = new AttendeeProfileAccessFeature(activity.getApplicationContext());
        this.attendeeDefaultOptOut = apFeature.isAttendeeDefaultOptOut();
    }


    public List<Attendee> getRawAttendeeList() {
        return rawAttendeeList;
    }


    /**
     * attendeeRole lands in getAttendeeListFromDb's label parameter and label in its section
     * parameter; only the positions match, not the names.
     */
    public void initialAttendeeList(int attendeeRole, String pKey, String label){
        getAttendeeListFromDb(attendeeRole, pKey, label);
    }

    /**
     * Without this, a rebuild appends after the old entries and compares against the letter left
     * from the previous run.
     */
    public void resetAttendeeListWithHeaders(){
        attendeeListWithHeader.clear();
        previousFirstChar = ' ';
    }

    // Builds the list with a header entry inserted whenever the first letter of the sort field changes
    List<Attendee> getAttendeesWithHeaders(String sortField) {

        // A header is added on every change of letter, so grouping is only contiguous if the raw
        // list is already ordered by the same field. Example with last names adams, Allen, brown:
        // header A, adams, Allen, header B, brown. An unknown sortField leaves every letter at
        // '\0', giving one "Other" header followed by all attendees.
        for (Attendee attendee : getRawAttendeeList()) {

            char firstChar = '\0';
            switch (sortField) {

                case "First Name":
                    // Expects a non-empty first name; charAt(0) on an empty string throws
                    // StringIndexOutOfBoundsException.
                    firstChar = Character.toUpperCase(attendee.getFirstName().charAt(0));
                    break;

                case "Last Name":
                    firstChar = Character.toUpperCase(attendee.getLastName().charAt(0));
                    break;

                case "Company":
                    // Only the company case guards against null or empty values; such attendees
                    // stay at '\0' and are grouped under "Other".
                    if (attendee.getCompanyName()!=null && attendee.getCompanyName().length() > 0){
                        firstChar = Character.toUpperCase(attendee.getCompanyName().charAt(0));
                    }


                    break;
            }

            if (firstChar == '\0') {
                attendee.setHeaderText("Other");
            } else {
                attendee.setHeaderText(String.valueOf(firstChar));
            }

            // previousFirstChar only ever holds already uppercased letters or the initial space,
            // so the toUpperCase here leaves it unchanged.
            if (firstChar != Character.toUpperCase(previousFirstChar)) {
                Attendee headerAttendee = new Attendee();
                headerAttendee.setHeader(true);
                if (firstChar == '\0') {
                    headerAttendee.setHeaderText("Other");
                } else {
                    headerAttendee.setHeaderText(String.valueOf(firstChar));
                }
                attendeeListWithHeader.add(headerAttendee);
                previousFirstChar = firstChar;
            }
            attendeeListWithHeader.add(attendee);
        }
        return attendeeListWithHeader;
    }

    /**
     * Skips leading characters from the punctuation set and returns the first remaining one
     * uppercased, e.g. "(ann" gives 'A'; whitespace is not in the set, so " x" gives ' '. Empty
     * input or input made only of those characters gives '\0'.
     */
    private char getFirstCharacter(String input) {
        if (TextUtils.isEmpty(input)) return '\0';
        char output = '\0';
        for (int i = 0; i < input.length(); i++) {
            if (!"~`!@#$%^&*()_+=-[]\\{}|;':\",./<>?".contains(String.valueOf(input.charAt(i)))) {
                output = input.charAt(i);
                break;
            }
        }
        return Character.toUpperCase(output);
    }

    // Returns the filter keys of the attendees home item; null when the query yields none
    private String subRoutineFindFilterKeys() {
        HomeItem homeItem = HomeItem.getHomeItemByNetCodeFromDb(activity.getApplicationContext(), 39);

        // Returns an empty string when no home item or key exists; both that and a null result end
        // up as an empty filter list, the first through selfCorrect's emptiness check and the
        // second through the callers' null check.
        if (homeItem != null && homeItem.getKeyId() != null) {
            String result = null;
            QueryLibrary.ShowDb showDb = QueryLibrary.ShowDb.with(activity.getApplicationContext());
            String queryFilterKeys = showDb.findFilterKeysForAttendeeList(homeItem.getKeyId());
            Cursor cursor = null;
            try {
                cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(queryFilterKeys, showDb.getArgs());
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            do {
                                // Each row overwrites result, so with several rows only the last
                                // row's value is returned.
                                result = cursor.getString(cursor.getColumnIndex("section_text1"));
                            }
                            while (cursor.moveToNext());
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) cursor.close();
            } finally {
                if (cursor != null) cursor.close();
            }
            return result;
        }
        return "";
    }

    /**
     * Strips single and double quotes, then splits on commas with any surrounding whitespace.
     * Example: "'A', 'B' ,C" becomes "A, B ,C" and then [A, B, C]. A value without a comma is kept
     * whole and untrimmed. The split result comes from Arrays.asList, which is fixed-size, so
     * elements cannot be added to or removed from it.
     */
    private List<String> selfCorrect(String filter) {

        List<String> workingList = new ArrayList<>();
        if (TextUtils.isEmpty(filter)) return workingList;
        filter = filter.replace("'", "").replace("\"", "");

        if (filter.contains(",")) {
            workingList = Arrays.asList(filter.split("\\s*,\\s*"));
        } else {
            workingList.add(filter);
        }
        return workingList;
    }

    /**
     * In the bookmark branch the label argument and the filter keys are not used; only bookmarked
     * keys, pKey, section and the opt-out flag shape the query.
     */
    private void getAttendeeListFromDb(int label, String pKey, String section) {
        List<Attendee> resultList = new ArrayList<>();
        String query;
        QueryLibrary.ShowDb showDb = QueryLibrary.ShowDb.with(activity.getApplicationContext());
        if (bookmarkItemOnly) {
            HashSet<String> allBookmarkedAttendeeKeySet = Bookmark.Attendee.getAllFromDb(activity);
            query = showDb.findAttendeesByKeyIds(allBookmarkedAttendeeKeySet, pKey, section, attendeeDefaultOptOut);
        } else {
            String filterString = subRoutineFindFilterKeys();
            List<String> filters = new ArrayList<>();
            // A null filter string leaves the empty list, so findAttendeeList receives no filter
            // keys.
            if (filterString != null) {
                filters = selfCorrect(filterString);
            }
            query = showDb.findAttendeeList(filters, label, pKey, section, attendeeDefaultOptOut);
        }
        Cursor cursor = null;
        try {
            // Arguments come from the same ShowDb instance that built the query, so query and
            // arguments stay paired.
            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, showDb.getArgs());
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            resultList.add(getAttendeeFromDB(cursor));
                        }
                        while (cursor.moveToNext());
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        // Runs after the catch as well, so a failure partway through still replaces the list with
        // the rows read before the failure, or with an empty list.
        rawAttendeeList = resultList;

    }




    /**
     * Uses the same filter keys as the list load, but no role, pKey, section or bookmark
     * restriction. It returns a new list and leaves rawAttendeeList unchanged.
     */
    public List<Attendee> getAllAttendees(){
        List<Attendee> resultList = new ArrayList<>();
        String filterString = subRoutineFindFilterKeys();
        List<String> filters = new ArrayList<>();
        if (filterString != null) {
            filters = selfCorrect(filterString);
        }
        QueryLibrary.ShowDb showDb = QueryLibrary.ShowDb.with(activity);
        String query = showDb.searchAttendees(filters, attendeeDefaultOptOut);
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(activity).db.rawQuery(query, showDb.getArgs());
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            String attFirstName = cursor.getString(cursor.getColumnIndex("first_name"));
                            String attLastName = cursor.getString(cursor.getColumnIndex("last_name"));
                            String attMiddleName = cursor.getString(cursor.getColumnIndex("middle_name"));
                            String attCredential = cursor.getString(cursor.getColumnIndex("credentials"));
                            String attTitle = cursor.getString(cursor.getColumnIndex("title"));
                            String attCompanyName = cursor.getString(cursor.getColumnIndex("company_name"));
                            String key_id = cursor.getString(cursor.getColumnIndex("_id"));
                            String parentKey = cursor.getString(cursor.getColumnIndex("parent_key"));
                            String badgeID = cursor.getString(cursor.getColumnIndex("order_number"));
                            Attendee attendee = new Attendee();
                            attendee.setKeyId(key_id);
                            attendee.setFirstName(attFirstName);
                            attendee.setMiddleName(attMiddleName);
                            attendee.setLastName(attLastName);
                            attendee.setCredentials(attCredential);
                            attendee.setJobTitle(attTitle);
                            attendee.setCompanyName(attCompanyName);
                            attendee.setParentKey(parentKey);
                            attendee.setBadgeId(badgeID);
                            resultList.add(attendee);
                        }
                        while (cursor.moveToNext());
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return resultList;
    }

    /**
     * Maps the row the cursor is on without moving it. The query must alias key_id as _id, and the
     * badge id is read from order_number. A missing column gives index -1, and the resulting
     * getString failure is caught by the caller, which stops the load.
     */
    private Attendee getAttendeeFromDB(Cursor cursor) {

        String attFirstName = cursor.getString(cursor.getColumnIndex("first_name"));
        String attLastName = cursor.getString(cursor.getColumnIndex("last_name"));
        String attMiddleName = cursor.getString(cursor.getColumnIndex("middle_name"));
        String attCredential = cursor.getString(cursor.getColumnIndex("credentials"));
        String attTitle = cursor.getString(cursor.getColumnIndex("title"));
        String attCompanyName = cursor.getString(cursor.getColumnIndex("company_name"));
        String key_id = cursor.getString(cursor.getColumnIndex("_id"));
        String parentKey = cursor.getString(cursor.getColumnIndex("parent_key"));
        String badgeID = cursor.getString(cursor.getColumnIndex("order_number"));

        Attendee attendee = new Attendee();
        attendee.setKeyId(key_id);
        attendee.setFirstName(attFirstName);
        attendee.setMiddleName(attMiddleName);
        attendee.setLastName(attLastName);
        attendee.setCredentials(attCredential);
        attendee.setJobTitle(attTitle);
        attendee.setCompanyName(attCompanyName);
        attendee.setParentKey(parentKey);
        attendee.setBadgeId(badgeID);
        return attendee;
    }

    /**
     * Builds one "?" per key, so keys are bound as arguments rather than written into the SQL. The
     * argument order is the show key first, then the keys in list order, matching the placeholder
     * order. A null or empty list yields "in ()", which SQLite accepts and which matches no rows.
     */
    public HashMap<String, Attendee> lookupAttendeesFromDbByAttendeesKeys(List<String> attendeeKeyList) {
        HashMap<String, Attendee> parsedAtteeMap = new HashMap<>();
        HashSet<String> keysToTag = new HashSet<>();
        if (bookmarkItemOnly) {
            // Bookmarked keys are loaded only in bookmark mode; otherwise the set stays empty and
            // no row is skipped.
            keysToTag = Bookmark.Attendee.getAllFromDb(activity);
        }

        List<String> queryArgs = new ArrayList<>();
        queryArgs.add(String.valueOf(keyKeeper.getShowKey()));
        StringBuilder placeholders = new StringBuilder();
        if (attendeeKeyList != null) {
            for (String key : attendeeKeyList) {
                if (placeholders.length() > 0) placeholders.append(",");
                placeholders.append("?");
                queryArgs.add(String.valueOf(key));
            }
        }

        // The first "?" is the show id bound from queryArgs[0], and the remaining placeholders
        // fill the key_id list.
        String query = "select con_parent.last_name, con_parent.middle_name, con_parent.first_name, con_parent.key_id as _id, con_parent.parent_key, " +
                "con_parent.company_name, con_parent.credentials, con_parent.order_number, con_parent.title " +
                "from SHOW_DB.con_parent where con_parent.show_id = ? " +
                "and con_parent.active = 1 and con_parent.type in (605,657) and con_parent.sub_type in (3,5,7) " +
                "and con_parent.last_name is not null and con_parent.first_name is not null and con_parent.status = 3 " +
                "and con_parent.key_id in (" + placeholders + ") ";

        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, queryArgs.toArray(new String[0]));
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            String attFirstName = cursor.getString(cursor.getColumnIndex("first_name"));
                            String attLastName = cursor.getString(cursor.getColumnIndex("last_name"));
                            String attMiddleName = cursor.getString(cursor.getColumnIndex("middle_name"));
                            String attCredential = cursor.getString(cursor.getColumnIndex("credentials"));
                            String attTitle = cursor.getString(cursor.getColumnIndex("title"));
                            String attCompanyName = cursor.getString(cursor.getColumnIndex("company_name"));
                            String key_id = cursor.getString(cursor.getColumnIndex("_id"));
                            String parentKey = cursor.getString(cursor.getColumnIndex("parent_key"));

                            // An empty bookmark set disables the filter rather than excluding
                            // everyone. Example: keys {a,b} with bookmarks {b} returns only b, but
                            // with no bookmarks it returns both.
                            if (bookmarkItemOnly && (keysToTag.size() > 0)) {
                                if (!keysToTag.contains(key_id)) continue;
                            }

                            Attendee attendee = new Attendee();
                            attendee.setKeyId(key_id);
                            attendee.setFirstName(attFirstName);
                            attendee.setMiddleName(attMiddleName);
                            attendee.setLastName(attLastName);
                            attendee.setCredentials(attCredential);
                            attendee.setJobTitle(attTitle);
                            attendee.setCompanyName(attCompanyName);
                            attendee.setParentKey(parentKey);
                            // Keyed by key_id, so a repeated key keeps the last row. Unlike the
                            // other mappers, the badge id is not set here.
                            parsedAtteeMap.put(attendee.getKeyId(), attendee);
                        }
                        while (cursor.moveToNext());
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return parsedAtteeMap;
    }



}
