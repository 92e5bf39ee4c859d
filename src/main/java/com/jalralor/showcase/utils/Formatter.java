package com.jalralor.showcase.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Formatter {

    /**
     * The date-time form of the show database's updated column and of the installed-date setting.
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Throws on text of any other form, and on null.
     */
    public static Date convertStringToDate(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
        format.setLenient(false);
        return format.parse(text);
    }
}
