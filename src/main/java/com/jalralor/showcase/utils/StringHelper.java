package com.jalralor.showcase.utils;

public class StringHelper {

    /**
     * The text after the last dot, such as "pdf" for "report.pdf"; all of it where there is no dot.
     */
    public static String getExtension(String text) {
        return text.substring(text.lastIndexOf('.') + 1);
    }
}
