package com.jalralor.showcase.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's database, with the show's database attached as SHOW_DB. The show's rows arrive by
 * sync, which is not part of this app; both start empty.
 */
public class DatabaseHelper {

    private static final String APP_DB_NAME = "showcase.db";
    private static final String SHOW_DB_NAME = "show.db";

    /**
     * The schema of both databases, in one place: each table is made where it is missing, with the
     * columns that the app's queries read.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS bookmark (item_type TEXT, key_id TEXT)",
            "CREATE TABLE IF NOT EXISTS SHOW_DB.show_mast (key_id TEXT, setup_info TEXT)",
            "CREATE TABLE IF NOT EXISTS SHOW_DB.sup_mast (key_id TEXT, show_id TEXT, parent_key TEXT, type INTEGER, "
                    + "sub_type INTEGER, status INTEGER, active INTEGER, display_order INTEGER, title TEXT, "
                    + "description TEXT, custom_text1 TEXT, custom_text3 TEXT, updated TEXT)",
            "CREATE TABLE IF NOT EXISTS SHOW_DB.home_item (key_id TEXT, show_id TEXT, net_code INTEGER, section_text1 TEXT)",
            // section and filter_key are what the attendee list narrows by; opt_in is 1 for an
            // attendee who chose to be listed, 0 for one who opted out, null for no choice.
            "CREATE TABLE IF NOT EXISTS SHOW_DB.con_parent (key_id TEXT, show_id TEXT, parent_key TEXT, type INTEGER, "
                    + "sub_type INTEGER, status INTEGER, active INTEGER, first_name TEXT, middle_name TEXT, "
                    + "last_name TEXT, credentials TEXT, title TEXT, company_name TEXT, order_number TEXT, "
                    + "section TEXT, filter_key TEXT, opt_in INTEGER)",
            "CREATE TABLE IF NOT EXISTS SHOW_DB.booth (key_id TEXT, show_id TEXT, floor_plan_key TEXT, sub_type INTEGER, "
                    + "status TEXT, group_id TEXT, title TEXT, booth_no TEXT, company_name TEXT, "
                    + "override_company_name TEXT, size_x TEXT, size_y TEXT, custom_text1 TEXT, custom_text6 TEXT, "
                    + "custom_text7 TEXT, custom_text9 TEXT, custom_text10 TEXT, custom_text11 TEXT, "
                    + "warning_qty TEXT, exhibitorstatus TEXT, colorStatus TEXT, updated TEXT)",
            "CREATE TABLE IF NOT EXISTS SHOW_DB.booth_group (show_id TEXT, group_id TEXT, custom_text1 TEXT, "
                    + "sold_color TEXT, hold_color TEXT, available_color TEXT, reserved_color TEXT)",
            "CREATE TABLE IF NOT EXISTS SHOW_DB.booth_color_setup (show_id TEXT, floor_plan_key TEXT, sold_color TEXT, "
                    + "hold_color TEXT, available_color TEXT, reserved_color TEXT, border_color TEXT)",
    };

    private static DatabaseHelper instance;

    private final Context context;
    public final SQLiteDatabase db;

    private DatabaseHelper(Context context) {
        this.context = context;
        db = context.openOrCreateDatabase(APP_DB_NAME, Context.MODE_PRIVATE, null);
        db.execSQL("ATTACH DATABASE ? AS SHOW_DB", new Object[]{context.getDatabasePath(SHOW_DB_NAME).getPath()});
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
    }

    /**
     * One instance for the running application.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new DatabaseHelper(application);
        }
        return instance;
    }
}
