/*
 * Builds the download URL of one document from the web-service base URL stored for the app; each
 * getInstance call makes a new instance holding the application context.
 */
package com.jalralor.showcase.webservices.type;

import android.content.Context;
import android.net.Uri;

import com.jalralor.showcase.utils.Domain;

public class DocumentWebservices {

    private final Context context;

    private DocumentWebservices(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DocumentWebservices getInstance(Context context) {
        return new DocumentWebservices(context);
    }

    /**
     * The document's file under the web-service base URL.
     */
    public String getDocumentUrl(String docKey) {
        // Uri.encode escapes slashes and spaces, so the key always stays a single path segment.
        return Domain.getWebServiceBaseUrl(context) + "documents/" + Uri.encode(docKey);
    }
}
