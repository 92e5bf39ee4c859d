/*
 * Tests the document list, download and viewer screens under Robolectric, with a stub web server
 * serving files from a temporary folder. Each test writes sup_mast document rows, opens
 * MainActivity with a net code, taps rows and reads the activity started or the dialog shown.
 * Downloads run on the calling thread through the paused AsyncTask shadow, and the looper is idled
 * after each step so that results are delivered before the checks. The viewer tests start
 * DocumentViewerActivity directly, with files placed in the app's external downloads folder.
 */
package com.jalralor.showcase.ui1.documentdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.jalralor.showcase.MainActivity;
import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Domain;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubWebServer;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private Application app;
    private StubWebServer server;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = new StubWebServer(served.getRoot().toPath(), 0);
        // start() returns the port that the base URL is built from.
        setBaseUrl(server.start());
        // Documents are listed only for this show key.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(KeyKeeper.SHOW_KEY, "SHOW1").commit();
        // The download runs at once on the calling thread; its result still comes through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The stub server serves documents/<key>, the path that DocumentWebservices builds.
        served.newFolder("documents");
        // FileProvider keeps each authority's paths in a static cache: each test has new folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheCurrentShowsActiveDocumentsOfTheNetCodesSubTypeInDisplayOrder() {
        // Net code 22 is expected to list sub type 3 and net code 23 sub type 9; 44 matches no row
        // here.
        document("D2", "Second", "b.pdf", 3, 2);
        document("D1", "First", "a.pdf", 3, 1);
        document("D9", "Other sub type", "c.pdf", 9, 0);
        // The inactive row and the other show's row are expected to be left out even though they
        // have sub type 3.
        insertDocument("D3", "SHOW1", 0, 3, "Inactive", "d.pdf", 3);
        insertDocument("D4", "SHOW2", 1, 3, "Other show", "e.pdf", 3);

        // D1 comes before D2 by display order, though it was inserted after it.
        assertEquals(List.of("First", "Second"), titles(open(22)));
        assertEquals(List.of("Other sub type"), titles(open(23)));
        assertEquals(List.of(), titles(open(44)));
    }

    @Test
    public void downloadsAPdfOnceAndOpensItInTheViewer() throws IOException {
        document("PDF1", "Guide", "guide.pdf", 3, 1);
        // The served body is only a PDF header; the test checks the bytes kept, not any rendering.
        Files.write(served.getRoot().toPath().resolve("documents/PDF1"), "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
        MainActivity activity = open(22);

        Intent viewer = tapFirstRow(activity);
        // A PDF is expected to open in the app's viewer, with type, name and file location extras.
        assertEquals(DocumentViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(DocumentViewerActivity.PDF_TYPE, viewer.getStringExtra(DocumentViewerActivity.DOC_FILE_TYPE));
        assertEquals("Guide", viewer.getStringExtra(DocumentViewerActivity.DOC_NAME));
        File file = new File(viewer.getStringExtra(DocumentViewerActivity.DOC_FILE_LOCATION));
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));

        // The file is there now: a second tap opens it without asking the server.
        server.stop();
        // The same file path as the first download.
        assertEquals(file.getPath(), tapFirstRow(activity).getStringExtra(DocumentViewerActivity.DOC_FILE_LOCATION));
    }

    @Test
    public void opensImagesInTheViewerAndOtherTypesThroughTheChooser() throws IOException {
        document("IMG1", "Map", "map.png", 3, 1);
        document("TXT1", "Notes", "notes.txt", 9, 1);
        // Empty files are enough: the type is taken from the file name's extension, not from the
        // content.
        served.newFile("documents/IMG1");
        served.newFile("documents/TXT1");

        // Net code 22 lists sub type 3, where the PNG is.
        Intent viewer = tapFirstRow(open(22));
        assertEquals(DocumentViewerActivity.IMAGE_TYPE, viewer.getStringExtra(DocumentViewerActivity.DOC_FILE_TYPE));
        assertEquals("image/png", viewer.getStringExtra(DocumentViewerActivity.MIME_TYPE));

        // Net code 23 lists the text file, which is expected to go to a chooser.
        Intent chooser = tapFirstRow(open(23));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", target.getType());
        // The file is shared as a content URI through the FileProvider authority, not as a file
        // path.
        assertEquals("content", target.getData().getScheme());
        assertEquals("com.jalralor.SRAINTL.provider", target.getData().getAuthority());
    }

    @Test
    public void showsAnErrorWhenOfflineOrTheDownloadFails() throws IOException {
        document("PDF1", "Guide", "guide.pdf", 3, 1);
        MainActivity activity = open(22);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the tap is expected to start nothing and show the offline
        // dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(null, tapFirstRow(activity));
        assertTrue(latestDialogMessage().startsWith("No internet connectivity detected"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Not on the server: its 404 answer is no document, and nothing is kept as one.
        assertEquals(null, tapFirstRow(activity));
        assertTrue(latestDialogMessage().startsWith("Error occurred while downloading"));
        // downloads() lists the external downloads folder, which is expected to stay empty after
        // the failed download.
        assertEquals(0, downloads().list().length);

        // With the server stopped, the connection is refused, which is expected to show the same
        // error dialog.
        server.stop();
        assertEquals(null, tapFirstRow(activity));
        assertTrue(latestDialogMessage().startsWith("Error occurred while downloading"));

        // A download cut off part-way leaves no file that the next tap would take as downloaded.
        setBaseUrl(cutOffServer());
        // The cut-off server sends 4 of the 100 bytes it promised, so the download fails part-way.
        assertEquals(null, tapFirstRow(activity));
        assertTrue(latestDialogMessage().startsWith("Error occurred while downloading"));
        assertEquals(0, downloads().list().length);
    }

    @Test
    public void viewerScalesImagesWiderThan2000PixelsTo2000PixelsWide() throws IOException {
        // A 4000 by 3000 image scales to 2000 wide and keeps its ratio: 3000 × 2000 / 4000 = 1500
        // high.
        DocumentViewerActivity wide = view(DocumentViewerActivity.IMAGE_TYPE, png("wide.png", 4000, 3000), "image/png");
        Bitmap shown = ((BitmapDrawable) ((ImageView) wide.findViewById(R.id.document_image_view)).getDrawable()).getBitmap();
        assertEquals(2000, shown.getWidth());
        assertEquals(1500, shown.getHeight());

        // Images 2000 pixels wide or narrower are shown at their own size.
        DocumentViewerActivity narrow = view(DocumentViewerActivity.IMAGE_TYPE, png("narrow.png", 800, 600), "image/png");
        shown = ((BitmapDrawable) ((ImageView) narrow.findViewById(R.id.document_image_view)).getDrawable()).getBitmap();
        assertEquals(800, shown.getWidth());
        assertEquals(600, shown.getHeight());
        // For an image type, the image view is shown and the PDF view hidden.
        assertEquals(View.VISIBLE, narrow.findViewById(R.id.document_image_view).getVisibility());
        assertEquals(View.GONE, narrow.findViewById(R.id.document_pdf_view).getVisibility());

        // As on a device, a file that is missing or no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A file that was never written.
        DocumentViewerActivity missing = view(DocumentViewerActivity.IMAGE_TYPE, new File(downloads(), "missing.png"), "image/png");
        assertNull(((BitmapDrawable) ((ImageView) missing.findViewById(R.id.document_image_view)).getDrawable()).getBitmap());
    }

    @Test
    public void viewerShowsAPdfHandsItToTheChooserAndClosesOnUp() throws IOException {
        File pdf = new File(downloads(), "guide.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
        DocumentViewerActivity activity = view(DocumentViewerActivity.PDF_TYPE, pdf, "application/pdf");

        // The toolbar title is the DOC_NAME extra.
        assertEquals("Guide", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.document_pdf_view).getVisibility());
        assertTrue(activity.findViewById(R.id.document_pdf_view) instanceof PDFView);
        assertEquals(View.GONE, activity.findViewById(R.id.document_image_view).getVisibility());

        // The download button hands the file to a chooser as a content URI.
        activity.findViewById(R.id.downloadImageButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", target.getType());
        // The external downloads folder is expected to map to the downloads path under the
        // provider authority.
        assertEquals(Uri.parse("content://com.jalralor.SRAINTL.provider/downloads/guide.pdf"), target.getData());

        // The home item, the up arrow, is expected to finish the viewer.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    private void document(String key, String title, String file, int subType, int order) {
        // Every row made here is active and belongs to SHOW1.
        insertDocument(key, "SHOW1", 1, subType, title, file, order);
    }

    private void insertDocument(String key, String show, int active, int subType, String title, String file, int order) {
        // Type 991 and status 3 are fixed for every document row; updated is the date that
        // titles() expects on each row.
        DatabaseHelper.getInstance(app).db.execSQL("insert into SHOW_DB.sup_mast (key_id, show_id, type, status, active, "
                        + "sub_type, title, custom_text3, display_order, updated) values (?, ?, 991, 3, ?, ?, ?, ?, ?, '2026-01-02 10:00:00')",
                new Object[]{key, show, active, subType, title, file, order});
    }

    private void setBaseUrl(int port) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Domain.WEB_SERVICE_BASE_URL, "http://localhost:" + port + "/").commit();
    }

    private MainActivity open(int netCode) {
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTAR_NETCODE, netCode);
        // setup() takes the activity through create, start and resume; idling the looper then runs
        // the list fragment's posted work.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads the titles of the rows laid out in the list and asserts each row's date as stored;
     * only attached children are read, which covers these short lists.
     */
    private static List<String> titles(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_documents);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_document_title)).getText().toString());
            assertEquals("2026-01-02 10:00:00", ((TextView) list.getChildAt(i).findViewById(R.id.tv_document_date)).getText().toString());
        }
        return titles;
    }

    /**
     * Taps the first row and gives the activity it started, or null where it started none.
     */
    private static Intent tapFirstRow(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_documents);
        // The tap starts a download or opens the file; idling delivers the task's result on the
        // main thread.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity also removes the intent, so each tap sees only what it started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String latestDialogMessage() {
        // The most recent dialog, so each error check reads the dialog from the tap just before
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * A server on a free loopback port that answers a HEAD and then a GET with 200 and a length of
     * 100 bytes, sends 4 of them and closes the connection, as a dropped network does.
     */
    private static int cutOffServer() throws IOException {
        // Backlog 2, for the two requests that the thread answers.
        ServerSocket listener = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (listener) {
                // Two connections: the HEAD first, then the GET.
                for (int i = 0; i < 2; i++) {
                    try (Socket client = listener.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                        String method = request.readLine();
                        // Reads header lines up to the blank one that ends them.
                        while (!request.readLine().isEmpty()) {
                            // the request's headers
                        }
                        // Content-Length promises 100 bytes, but only the GET gets any, the 4 of
                        // %PDF; closing the socket then cuts the body short.
                        client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n"
                                + (method.startsWith("GET") ? "%PDF" : "")).getBytes(StandardCharsets.US_ASCII));
                    }
                }
            } catch (IOException e) {
                // Rethrown unchecked because the lambda cannot throw IOException; it ends only
                // this thread.
                throw new UncheckedIOException(e);
            }
        }).start();
        // The listener is already bound, so the caller can use the port at once, before the thread
        // accepts.
        return listener.getLocalPort();
    }

    private File downloads() {
        // The folder the app keeps downloads in; mkdirs makes sure it exists before files are
        // written or listed.
        File folder = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        return folder;
    }

    private File png(String name, int width, int height) throws IOException {
        File file = new File(downloads(), name);
        // ImageIO.write returns false when it finds no writer for the format, so the assert
        // catches a file that was never written.
        assertTrue(ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file));
        return file;
    }

    /**
     * Starts the viewer straight from an intent, with the name always set to Guide.
     */
    private DocumentViewerActivity view(String type, File file, String mimeType) {
        Intent intent = new Intent(app, DocumentViewerActivity.class)
                .putExtra(DocumentViewerActivity.DOC_FILE_TYPE, type)
                .putExtra(DocumentViewerActivity.DOC_FILE_LOCATION, file.getPath())
                .putExtra(DocumentViewerActivity.DOC_NAME, "Guide")
                .putExtra(DocumentViewerActivity.MIME_TYPE, mimeType);
        DocumentViewerActivity activity = Robolectric.buildActivity(DocumentViewerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
