/*
 * Builds the URL of a hot spot booth's image from the web-service base URL, with one path segment
 * for each key; getInstance gives a new instance on each call.
 */
package com.jalralor.showcase.webservices.type;

import android.content.Context;
import android.net.Uri;

import com.jalralor.showcase.utils.Domain;

public class ImageWebservices {

    private final Context context;

    private ImageWebservices(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageWebservices getInstance(Context context) {
        return new ImageWebservices(context);
    }

    /**
     * A hot spot booth's image under the web-service base URL.
     */
    public String getHotSpotImage(String showKey, String boothKey) {
        // For show SHOW1 and booth H1 the URL ends in hotspots/SHOW1/H1.
        return Domain.getWebServiceBaseUrl(context) + "hotspots/" + Uri.encode(showKey) + "/" + Uri.encode(boothKey);
    }
}
