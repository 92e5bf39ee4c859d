package com.jalralor.showcase.querylibrary;

import android.content.Context;
import android.text.TextUtils;

import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.individual.attendee.AttendeeListDataBroker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * SQL of the app's lists. Values are bound: each query keeps its arguments, in placeholder order,
 * for the rawQuery call (getArgs).
 */
public class QueryLibrary {

    public static class ShowDb {

        private static final String ATTENDEES = "select con_parent.last_name, con_parent.middle_name, con_parent.first_name, "
                + "con_parent.key_id as _id, con_parent.parent_key, con_parent.company_name, con_parent.credentials, "
                + "con_parent.order_number, con_parent.title from SHOW_DB.con_parent where con_parent.show_id = ? "
                + "and con_parent.active = 1 and con_parent.type in (605,657) and con_parent.sub_type in (3,5,7) "
                + "and con_parent.last_name is not null and con_parent.first_name is not null and con_parent.status = 3";
        private static final String BY_NAME = " order by con_parent.first_name, con_parent.last_name";

        private final String showKey;
        private final List<String> args = new ArrayList<>();

        private ShowDb(Context context) {
            showKey = KeyKeeper.getInstance(context).getShowKey();
        }

        public static ShowDb with(Context context) {
            return new ShowDb(context);
        }

        public String[] getArgs() {
            return args.toArray(new String[0]);
        }

        /**
         * The home item's section_text1: its filter keys as text, such as 'A','B'.
         */
        public String findFilterKeysForAttendeeList(String homeItemKey) {
            args.add(homeItemKey);
            return "select section_text1 from SHOW_DB.home_item where key_id = ?";
        }

        public String findAttendeesByKeyIds(Collection<String> keys, String pKey, String section, boolean optOut) {
            StringBuilder sql = attendees(pKey, section, optOut);
            in(sql, "con_parent.key_id", keys, true);
            return sql.append(BY_NAME).toString();
        }

        /**
         * label is the role (sub_type); ALL_ATTENDEES takes every role.
         */
        public String findAttendeeList(List<String> filters, int label, String pKey, String section, boolean optOut) {
            StringBuilder sql = attendees(pKey, section, optOut);
            if (label != AttendeeListDataBroker.ALL_ATTENDEES) {
                sql.append(" and con_parent.sub_type = ?");
                args.add(String.valueOf(label));
            }
            in(sql, "con_parent.filter_key", filters, false);
            return sql.append(BY_NAME).toString();
        }

        public String searchAttendees(List<String> filters, boolean optOut) {
            StringBuilder sql = attendees(null, null, optOut);
            in(sql, "con_parent.filter_key", filters, false);
            return sql.append(BY_NAME).toString();
        }

        /**
         * The current show's attendees, narrowed by pKey and section where they are not empty. With
         * the opt-out default on, only those who chose to be listed; off, all but those who opted out.
         */
        private StringBuilder attendees(String pKey, String section, boolean optOut) {
            StringBuilder sql = new StringBuilder(ATTENDEES);
            args.add(showKey);
            if (!TextUtils.isEmpty(pKey)) {
                sql.append(" and con_parent.parent_key = ?");
                args.add(pKey);
            }
            if (!TextUtils.isEmpty(section)) {
                sql.append(" and con_parent.section = ?");
                args.add(section);
            }
            sql.append(optOut ? " and con_parent.opt_in = 1" : " and ifnull(con_parent.opt_in, 1) <> 0");
            return sql;
        }

        /**
         * Narrows the column to the values; no values narrow nothing unless required.
         */
        private void in(StringBuilder sql, String column, Collection<String> values, boolean required) {
            if (values.isEmpty() && !required) {
                return;
            }
            sql.append(" and ").append(column).append(" in (");
            String separator = "";
            for (String value : values) {
                sql.append(separator).append('?');
                args.add(value);
                separator = ",";
            }
            sql.append(')');
        }
    }
}
