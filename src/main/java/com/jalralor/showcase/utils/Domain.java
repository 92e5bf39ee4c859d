package com.jalralor.showcase.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.jalralor.showcase.R;

/**
 * Where the show's web service is, and URL schemes.
 */
public class Domain {

    public static final String WEB_SERVICE_BASE_URL = "web_service_base_url";

    /**
     * Puts https:// before a URL that has no scheme; a URL with a scheme is left as it is.
     */
    public static String prefixHTTPS(String url) {
        if (url == null || url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
            return url;
        }
        return "https://" + url;
    }

    /**
     * The web-service base URL, ending with "/": the setting, else R.string.web_service_base_url.
     */
    public static String getWebServiceBaseUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString(WEB_SERVICE_BASE_URL, context.getString(R.string.web_service_base_url));
    }
}
