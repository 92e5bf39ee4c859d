package com.jalralor.showcase.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class InternetHelper {

    /**
     * Whether there is an active, connected network.
     */
    public static boolean isInternetAccessible(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The URL that the server's redirects end at; the same URL where there are none.
     */
    public static String getFinalUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("HEAD");
            connection.getResponseCode();
            return connection.getURL().toString();
        } finally {
            connection.disconnect();
        }
    }
}
