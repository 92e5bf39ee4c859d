/*
 * Tests how AttendeeListDataBroker picks a show's attendees from the database and groups them for
 * display. Each test first stores the current show key in preferences and seeds six attendees of
 * that show, plus one row for another show and one with no last name. Neither of those two extra
 * rows is expected in any result. Tests then add filter keys, bookmarks, company names or the
 * default opt-out setting, call the broker and compare the resulting key or header sequences.
 */
package com.jalralor.showcase.ui1.individual.attendee;

import static com.jalralor.showcase.ui1.individual.attendee.AttendeeListDataBroker.ALL_ATTENDEES;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.jalralor.showcase.MainActivity;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.socialfeed.AttendeeProfileAccessFeature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AttendeeListDataBrokerTest {

    private MainActivity activity;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The show key is committed before any broker is built. That is what separates a7, stored
        // under SHOW2, from the rest.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(KeyKeeper.SHOW_KEY, "SHOW1").commit();
        db = DatabaseHelper.getInstance(activity).db;
        // key, first and last name, role, parent key, section, filter key, opt-in
        attendee("a1", "Ann", "Zed", 3, "P1", "S1", "F1", null);
        attendee("a2", "Bob", "Xu", 5, "P1", "S1", "F1", 1);
        attendee("a3", "Cal", "Cole", 3, "P2", "S1", "F1", null);
        attendee("a4", "Dan", "Dune", 3, "P1", "S2", "F1", null);
        attendee("a5", "Eve", "East", 3, "P1", "S1", "F2", null);
        attendee("a6", "Fay", "Fox", 3, "P1", "S1", "F1", 0);
        ContentValues otherShow = values("a7", "Gus", "Gray", 3, "P1", "S1", "F1", null);
        otherShow.put("show_id", "SHOW2");
        db.insert("SHOW_DB.con_parent", null, otherShow);
        ContentValues noLastName = values("a8", "Hal", null, 3, "P1", "S1", "F1", null);
        db.insert("SHOW_DB.con_parent", null, noLastName);
    }

    /**
     * With role 3, parent P1 and section S1, a2 (role 5), a3 (P2), a4 (S2) and a6 (opt-in 0) drop
     * out. Only a1 and a5 remain.
     */
    @Test
    public void listsTheShowsAttendeesNarrowedByRoleParentKeySectionFilterKeysAndOptOut() {
        AttendeeListDataBroker broker = new AttendeeListDataBroker(activity, false);
        broker.initialAttendeeList(3, "P1", "S1");
        assertEquals(List.of("a1", "a5"), keys(broker.getRawAttendeeList()));
        broker.initialAttendeeList(ALL_ATTENDEES, "", "");
        assertEquals(List.of("a1", "a2", "a3", "a4", "a5"), keys(broker.getRawAttendeeList()));

        // The filter list holds quoted keys and one key that no row uses. Only a5, whose key is
        // F2, is expected to drop, so quoting must not break matching.
        homeItemFilterKeys("'F1', \"F9\"");
        broker.initialAttendeeList(ALL_ATTENDEES, "", "");
        assertEquals(List.of("a1", "a2", "a3", "a4"), keys(broker.getRawAttendeeList()));

        // The filter-key row stays in place, so the a2 expected below must pass both the opted-in
        // rule and the F1 filter.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(AttendeeProfileAccessFeature.ATTENDEE_DEFAULT_OPT_OUT, true).commit();
        // The broker is built again only after the preference has been committed.
        broker = new AttendeeListDataBroker(activity, false);
        broker.initialAttendeeList(ALL_ATTENDEES, "", "");
        assertEquals(List.of("a2"), keys(broker.getRawAttendeeList()));
    }

    @Test
    public void bookmarkModeListsOnlyBookmarkedAttendees() {
        AttendeeListDataBroker broker = new AttendeeListDataBroker(activity, true);
        broker.initialAttendeeList(ALL_ATTENDEES, "", "");
        assertEquals(List.of(), keys(broker.getRawAttendeeList()));

        bookmark("a3");
        bookmark("a6");
        bookmark("a5");
        // Of the three bookmarks, a3 fails the P1 parent filter and a6 is opted out. That leaves
        // a5.
        broker.initialAttendeeList(ALL_ATTENDEES, "P1", "");
        assertEquals(List.of("a5"), keys(broker.getRawAttendeeList()));
        broker.initialAttendeeList(ALL_ATTENDEES, "", "");
        assertEquals(List.of("a3", "a5"), keys(broker.getRawAttendeeList()));
    }

    @Test
    public void insertsAHeaderAtEachChangeOfFirstLetter() {
        // Lower-case acme is expected under header A. A null company, as on a5, is expected under
        // Other.
        db.execSQL("update SHOW_DB.con_parent set company_name = 'acme' where key_id in ('a1', 'a2')");
        db.execSQL("update SHOW_DB.con_parent set company_name = 'Beta' where key_id = 'a4'");
        AttendeeListDataBroker broker = new AttendeeListDataBroker(activity, false);
        // Role 3 in section S1 yields a1, a3 and a5.
        broker.initialAttendeeList(3, "", "S1");

        assertEquals(List.of("[A]", "Ann:A", "[C]", "Cal:C", "[E]", "Eve:E"), entries(broker.getAttendeesWithHeaders("First Name")));
        broker.resetAttendeeListWithHeaders();
        // Last-name headers keep the list's order, so Z comes before C. A header is added at each
        // change of letter, not in sorted order.
        assertEquals(List.of("[Z]", "Ann:Z", "[C]", "Cal:C", "[E]", "Eve:E"), entries(broker.getAttendeesWithHeaders("Last Name")));
        broker.resetAttendeeListWithHeaders();
        broker.initialAttendeeList(ALL_ATTENDEES, "P1", "");
        // Bob shares a1's letter, so no second A header appears. Each entry's header text names
        // the group it sits under.
        assertEquals(List.of("[A]", "Ann:A", "Bob:A", "[B]", "Dan:B", "[Other]", "Eve:Other"),
                entries(broker.getAttendeesWithHeaders("Company")));
    }

    @Test
    public void getsAllAttendeesAndLooksUpAttendeesByKey() {
        homeItemFilterKeys("F1");
        AttendeeListDataBroker broker = new AttendeeListDataBroker(activity, false);
        assertEquals(List.of("a1", "a2", "a3", "a4"), keys(broker.getAllAttendees()));

        // a7 belongs to another show and x matches no row, so neither becomes a key of the result.
        assertEquals(Set.of("a1", "a3"), broker.lookupAttendeesFromDbByAttendeesKeys(Arrays.asList("a1", "a3", "a7", "x")).keySet());
        assertEquals(Set.of(), broker.lookupAttendeesFromDbByAttendeesKeys(List.of()).keySet());

        bookmark("a3");
        AttendeeListDataBroker bookmarks = new AttendeeListDataBroker(activity, true);
        // A bookmark-mode broker limits lookups to bookmarked keys, so a1 is missing.
        Map<String, Attendee> bookmarked = bookmarks.lookupAttendeesFromDbByAttendeesKeys(Arrays.asList("a1", "a3"));
        assertEquals(Set.of("a3"), bookmarked.keySet());
        Attendee cal = bookmarked.get("a3");
        assertEquals("Cal", cal.getFirstName());
        assertEquals("Cole", cal.getLastName());
        assertEquals("P2", cal.getParentKey());
    }

    /**
     * Every row gets the current show, active 1, type 605 and status 3, so only the arguments
     * differ between attendees. A null optIn stores SQL NULL.
     */
    private ContentValues values(String key, String first, String last, int role, String parentKey, String section,
                                 String filterKey, Integer optIn) {
        ContentValues values = new ContentValues();
        values.put("key_id", key);
        values.put("show_id", "SHOW1");
        values.put("active", 1);
        values.put("type", 605);
        values.put("status", 3);
        values.put("first_name", first);
        values.put("last_name", last);
        values.put("sub_type", role);
        values.put("parent_key", parentKey);
        values.put("section", section);
        values.put("filter_key", filterKey);
        values.put("opt_in", optIn);
        return values;
    }

    private void attendee(String key, String first, String last, int role, String parentKey, String section,
                          String filterKey, Integer optIn) {
        db.insert("SHOW_DB.con_parent", null, values(key, first, last, role, parentKey, section, filterKey, optIn));
    }

    /**
     * Stores a home item for the current show whose section_text1 carries the filter-key text. The
     * text is bound as a parameter, so its quote marks reach the database unchanged.
     */
    private void homeItemFilterKeys(String filterKeys) {
        db.execSQL("insert into SHOW_DB.home_item (key_id, show_id, net_code, section_text1) values ('H39', 'SHOW1', 39, ?)",
                new Object[]{filterKeys});
    }

    /**
     * Bookmarks sit in the unprefixed bookmark table, keyed by item type attendee and the
     * attendee's key.
     */
    private void bookmark(String key) {
        db.execSQL("insert into bookmark (item_type, key_id) values ('attendee', ?)", new Object[]{key});
    }

    private static List<String> keys(List<Attendee> attendees) {
        List<String> keys = new ArrayList<>();
        for (Attendee attendee : attendees) {
            keys.add(attendee.getKeyId());
        }
        return keys;
    }

    /**
     * Headers become their text in brackets, and attendees become first name and header text
     * joined by a colon. One list then shows both grouping and order.
     */
    private static List<String> entries(List<Attendee> attendees) {
        List<String> entries = new ArrayList<>();
        for (Attendee attendee : attendees) {
            entries.add(attendee.isHeader() ? "[" + attendee.getHeaderText() + "]" : attendee.getFirstName() + ":" + attendee.getHeaderText());
        }
        return entries;
    }
}
