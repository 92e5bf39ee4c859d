/*
 * Lists documents of one sub-type from a local database table, then downloads and opens the one
 * the user taps. The "EXTAR_NETCODE" argument picks the sub-type in onCreateView, and
 * getDocumentList filters on it when onViewCreated fills the adapter. A tap goes to onItemClick,
 * which uses preProcessDocObject to fill in the URL, local path and extension, checks connectivity
 * and starts DownloadDocAsyncTask. The task reuses a file already on disk, or else streams the
 * HTTP response into the app's external downloads folder. It then sends PDFs and images to
 * DocumentViewerActivity and other types to an external app. The tapped title reaches the viewer
 * through the static currentDocName, which is read when the task is constructed.
 */
package com.jalralor.showcase.ui1.documentdownload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.DocumentDownload;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.User;
import com.jalralor.showcase.ui1.dialogs.CustomErrorDialog;
import com.jalralor.showcase.utils.Domain;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.utils.StringHelper;
import com.jalralor.showcase.webservices.type.DocumentWebservices;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

public class v6DocumentDownloadFragment extends BottomNavLinkedFragment implements v6DocumentDownloadAdapter.onItemClickCallBack {

    private RecyclerView documentsRecyclerView;
    /**
     * Set in onAttach, with getActivity as a fallback in onCreate. It supplies the application
     * context, the dialogs and the adapter's context.
     */
    private Activity activity;
    /**
     * Static, so it is shared by every instance. onItemClick writes it just before building a
     * task, and the task's field initializer reads it.
     */
    private static String currentDocName = "";

    public v6DocumentDownloadFragment() {
        // Required empty public constructor
    }

    /**
     * Stays 0 when the net code is none of 22, 23 or 44, and 0 is then used in the query.
     */
    int subtype;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(activity == null)
            activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_v6_document_download, container, false);

        documentsRecyclerView = view.findViewById(R.id.rv_documents);

        // getArguments must be non-null here. A missing key makes getInt return 0, which matches
        // no case.
        int netCode = getArguments().getInt("EXTAR_NETCODE");
        switch (netCode) {
            case 22:
                subtype = 3;
                break;
            case 23:
                subtype = 9;
                break;
            case 44:
                subtype = 10;
                break;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        documentsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        documentsRecyclerView.addItemDecoration(new DividerItemDecoration(
                documentsRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL));

        v6DocumentDownloadAdapter dAdapter = new v6DocumentDownloadAdapter(activity);
        // Registering this fragment as the callback routes list taps to onItemClick.
        dAdapter.setOnItemClickCallBack(this);
        documentsRecyclerView.setAdapter(dAdapter);

        // Update the adapter with document data
        dAdapter.updateData(getDocumentList());
    }

    public List<DocumentDownload> getDocumentList() {
        List<DocumentDownload> documentList = new ArrayList<>();
        Cursor cursor = null;
        // The show key is bound as the only query parameter. Type 991, status 3 and the subtype
        // are concatenated as numbers, and rows come back in display_order.
        String showKey = KeyKeeper.getInstance(activity.getApplicationContext()).getShowKey();
        String SQL = "select sup_mast.key_id, sup_mast.title, sup_mast.custom_text3, sup_mast.updated from "
                + "SHOW_DB" + "." + "sup_mast " +
                "Where " + "sup_mast.show_id = ? " +
                "and sup_mast.active = 1 " +
                "and " + "sup_mast.type = " + 991 + " " +
                "and " + "status = " + 3 + " " +
                "and " + "sup_mast.sub_type = " + subtype + " " +
                "Order by sup_mast.display_order";

        try {
            // Any exception, including getColumnIndexOrThrow on a missing column, is printed, and
            // the rows gathered so far are returned. The cursor is closed in finally. No matching
            // rows yields an empty list.
            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(SQL, new String[]{showKey});
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {

                    do {
                        String docKey = cursor.getString(cursor.getColumnIndexOrThrow("key_id"));

                        String docTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));

                        String docFileExtension = cursor.getString(cursor.getColumnIndexOrThrow("custom_text3"));

                        String updated = cursor.getString(cursor.getColumnIndexOrThrow("updated"));


                        DocumentDownload document = new DocumentDownload();
                        document.setDocsKey(docKey);
                        document.setDocsTitle(docTitle);
                        // custom_text3 is stored as file info and later passed through
                        // StringHelper.getExtension in preProcessDocObject.
                        document.setDocsFileInfo(docFileExtension);
                        document.setDocsDate(updated);

                        documentList.add(document);
                    } while (cursor.moveToNext());

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return documentList;
    }

    @Override
    public void onItemClick(DocumentDownload doc) {
        // preProcessDocObject changes and returns the same object, or returns null for an empty
        // key, in which case the tap is ignored. The title is stored before the task is built, so
        // the task's initializer captures this document's title.
        DocumentDownload processedDoc = preProcessDocObject(doc);
        currentDocName = doc.getDocsTitle();

        if (processedDoc != null) {
            if (!InternetHelper.isInternetAccessible(activity))
                new CustomErrorDialog(activity, "Error", "No internet connectivity detected. Please make sure you have internet access and try again").show();
            else if (TextUtils.isEmpty(processedDoc.getDocsUrl()) || TextUtils.isEmpty(processedDoc.getDocsFilePath()))
                new CustomErrorDialog(activity, "Error", "Unable to retrieve the document").show();
            else
                new DownloadDocAsyncTask(activity, processedDoc, false).execute();
        }
    }

    /**
     * The extension and URL are both computed before any setter runs. An exception from either is
     * printed, and the object comes back with its earlier URL and path, which onItemClick then
     * checks.
     */
    public DocumentDownload preProcessDocObject(DocumentDownload doc) {
        if (TextUtils.isEmpty(doc.getDocsKey()))
            return null;

        try {
            String docFileExtension = StringHelper.getExtension(doc.getDocsFileInfo());
            String docURL = DocumentWebservices.getInstance(activity.getApplicationContext()).getDocumentUrl(doc.getDocsKey());

            // The file name is doc.toString() plus "." plus the extension, for example "pdf".
            // doInBackground uses this path as the cache check, so an existing file with the same
            // name is reused.
            doc.setDocsFilePath(getDocsFilePath(doc.toString() + "." + docFileExtension));
            doc.setDocsExtension(docFileExtension);
            doc.setDocsUrl(docURL);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return doc;
    }

    private String getDocsFilePath(String fileName) {

        // getExternalFilesDir returns null when that storage is unavailable. toString then throws,
        // and the catch in preProcessDocObject takes over.
        return getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString()
                + File.separator + fileName;
    }

    /**
     * Static, so it refers to the fragment only through currentDocName. It holds the activity to
     * show dialogs and start the viewer. The String arguments to execute are not read.
     */
    public static class DownloadDocAsyncTask extends AsyncTask<String, String, Boolean> {
        private final String url;
        private final File fileLocation;
        private final Context context;
        private ProgressDialog progressDialog;
        private int subtype =1;
        private Activity activity;
        private boolean addToMyDoc = false;
        private String docKey = "";
        // Taken when the task is made, so a later tap does not retitle this document.
        private final String docName = currentDocName;

        public DownloadDocAsyncTask(Activity activity, String url, File fileLocation, boolean addToMyDoc, String docKey) {
            // The URL is prefixed here and again after getFinalUrl in doInBackground.
            this.url = Domain.prefixHTTPS(url);
            this.fileLocation = fileLocation;
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.addToMyDoc = addToMyDoc;
            this.docKey = docKey;
        }

        public DownloadDocAsyncTask(Activity activity, DocumentDownload doc, boolean addToMyDoc) {
            this(activity, doc.getDocsUrl(), new File(doc.getDocsFilePath()), addToMyDoc, doc.getDocsKey());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Downloading Document");
            // Cancelling only hides the dialog; nothing here cancels the task.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... string) {
            boolean success = true;
            // Any file already at this path counts as success without a network call.
            if (fileLocation.exists())
                return success; // we already have it cached, so bypass downloading it again.

            ResponseBody finalBody = null;

            try {
                OkHttpClient client = new OkHttpClient();

                String finalUrl = InternetHelper.getFinalUrl(url);
                finalUrl = Domain.prefixHTTPS(finalUrl);

                Request request = new Request.Builder().url(new URL(finalUrl)).build();
                // execute blocks on this background thread. Network errors throw IOException into
                // the catch below.
                Response response = client.newCall(request).execute();
                finalBody = response.body();
                // An error status fails the download: its body is no document.
                if (!response.isSuccessful())
                    throw new IOException("Download failed with HTTP " + response.code());

                // Creates or overwrites the target file; the sink is closed even when writing fails.
                try (BufferedSink sink = Okio.buffer(Okio.sink(fileLocation))) {
                    sink.writeAll(finalBody.source());
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A part-written file would pass for the cached document on the next tap.
                fileLocation.delete();
                success = false;
            } finally {
                // Closing the body in finally releases the response on both success and failure.
                if (finalBody != null) {
                    finalBody.close();
                }
            }
            return success;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            progressDialog.setMessage("downloading.....");
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The dialog is dismissed before either outcome is handled.
            progressDialog.dismiss();

            if (result) {
                new User(context).isLoggedIn();

                openDoc();

            } else {
                // A dialog shown on a finishing or destroyed activity would fail to attach to a
                // window, so the error is shown only while the activity is alive.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    new AlertDialog.Builder(activity)
                            .setTitle("Error")
                            .setMessage("Error occurred while downloading... \nPlease try again later")
                            .setPositiveButton(android.R.string.ok, null)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        }


        private void openDoc() {
            // The MIME type comes from the file path's extension. For example, ".../name.pdf"
            // gives "pdf" and then "application/pdf", which opens the in-app PDF view. An unknown
            // extension gives null and falls through to the chooser.
            String fileUrl = Uri.fromFile(fileLocation).toString();
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

            // PDFs and images both go to DocumentViewerActivity with the same four extras, and the
            // viewer picks its view from DOC_FILE_TYPE.
            if (mimeType != null && mimeType.equalsIgnoreCase("application/pdf")) {
                // Open the PDF file in your custom viewer
                Intent intent = new Intent(activity.getApplicationContext(), DocumentViewerActivity.class);
                intent.putExtra(DocumentViewerActivity.DOC_FILE_LOCATION, fileLocation.toString());
                intent.putExtra(DocumentViewerActivity.DOC_FILE_TYPE, DocumentViewerActivity.PDF_TYPE);
                intent.putExtra(DocumentViewerActivity.DOC_NAME, docName);
                intent.putExtra(DocumentViewerActivity.MIME_TYPE, mimeType);
                activity.startActivity(intent);

            } else if (mimeType != null && mimeType.contains("image/")) {
                // Handle the image file within your app
                Intent intent = new Intent(activity.getApplicationContext(), DocumentViewerActivity.class);
                intent.putExtra(DocumentViewerActivity.DOC_FILE_LOCATION, fileLocation.toString());
                intent.putExtra(DocumentViewerActivity.DOC_FILE_TYPE, DocumentViewerActivity.IMAGE_TYPE);
                intent.putExtra(DocumentViewerActivity.DOC_NAME, docName);
                intent.putExtra(DocumentViewerActivity.MIME_TYPE, mimeType);
                activity.startActivity(intent);

            } else {
                // For other file types, keep the original intent to open with external apps
                Intent target = new Intent(Intent.ACTION_VIEW);

                // Other types are shared through a content URI from the same provider authority as
                // the viewer's button, with a read grant for the chosen app.
                Uri fileUri = FileProvider.getUriForFile(activity, "com.jalralor.SRAINTL.provider", fileLocation);
                target.setDataAndType(fileUri, mimeType);
                target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent intent = Intent.createChooser(target, "Choose an application to open with:");
                activity.startActivity(intent);
            }
        }
    }
}
