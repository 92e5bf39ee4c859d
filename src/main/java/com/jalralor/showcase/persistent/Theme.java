package com.jalralor.showcase.persistent;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.jalralor.showcase.R;

/**
 * The show's colours, kept as settings.
 */
public class Theme {

    public static final String THEME_COLOR_TOP = "theme_color_top";

    private final Context context;
    private final SharedPreferences preferences;

    private Theme(Context context) {
        this.context = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public static Theme getInstance(Context context) {
        return new Theme(context);
    }

    /**
     * The show's top colour (toolbar and status bar); R.color.theme_color_top until the show sets one.
     */
    public int getThemeColorTop() {
        return preferences.getInt(THEME_COLOR_TOP, ContextCompat.getColor(context, R.color.theme_color_top));
    }

    /**
     * "r,g,b" text, such as "255, 0, 0", as an opaque colour; text of any other form gives black.
     */
    public static int convertStringToColor(String text) {
        String[] rgb = text == null ? new String[0] : text.split(",");
        if (rgb.length < 3) {
            return Color.BLACK;
        }
        try {
            return Color.rgb(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
        } catch (NumberFormatException e) {
            return Color.BLACK;
        }
    }
}
