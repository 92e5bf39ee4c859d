/*
 * Shows a downloaded document inside the app, either as a PDF or as a zoomable image, based on
 * intent extras for the file type, path, title and MIME type. One view is shown and the other
 * hidden. Images wider than 2000 pixels are scaled down to 2000 wide, keeping the aspect ratio,
 * before display. The download button hands the same file to an external app through a
 * FileProvider content URI and a chooser. Status bar, toolbar and button tint follow the theme's
 * top colour.
 */
package com.jalralor.showcase.ui1.documentdownload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.utils.ColorUtilsKt;
import com.jalralor.showcase.utils.StatusBarUtilsKt;
import com.jalralor.showcase.utils.ToolBarUtilsKt;
import com.ortiz.touchview.TouchImageView;

import java.io.File;

public class DocumentViewerActivity extends AppCompatActivity {

    /**
     * PDF_TYPE and IMAGE_TYPE are the accepted values of the DOC_FILE_TYPE extra; the other keys
     * name the extras that onCreate reads.
     */
    public static final String PDF_TYPE = "PDF_TYPE";
    public static final String IMAGE_TYPE = "IMAGE_TYPE";
    public static final String DOC_FILE_TYPE = "DOC_FILE_TYPE";
    public static final String DOC_FILE_LOCATION = "DOC_FILE_LOCATION";
    public static final String DOC_NAME = "DOC_NAME";
    public static final String MIME_TYPE = "MIME_TYPE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_viewer);
        StatusBarUtilsKt.setTransparentStatusBar(this, Theme.getInstance(this).getThemeColorTop());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ToolBarUtilsKt.setToolBarForDetail(getSupportActionBar(), this, Theme.getInstance(this).getThemeColorTop());
        ToolBarUtilsKt.setToolBarBackground(toolbar, Theme.getInstance(this));

        PDFView pdfView = findViewById(R.id.document_pdf_view);
        TouchImageView imageView = findViewById(R.id.document_image_view);
        ImageView downloadBtn = findViewById(R.id.downloadImageButton);
        // The tint keeps the button readable against the toolbar: white on a dark theme colour,
        // black on a light one.
        if (ColorUtilsKt.isColorDark(Theme.getInstance(this).getThemeColorTop())) {
            downloadBtn.setColorFilter(Color.WHITE);
        } else {
            downloadBtn.setColorFilter(Color.BLACK);
        }

        Intent intent = getIntent();
        // With the empty-string defaults, a missing type extra matches neither branch, so nothing
        // is loaded and both views keep their layout visibility.
        String fileType = "";
        String fileLocation = "";

        if (intent.hasExtra(DOC_FILE_TYPE))
            fileType = intent.getStringExtra(DOC_FILE_TYPE);

        if (intent.hasExtra(DOC_FILE_LOCATION))
            fileLocation = intent.getStringExtra(DOC_FILE_LOCATION);

        if (intent.hasExtra(DOC_NAME))
            getSupportActionBar().setTitle(intent.getStringExtra(DOC_NAME));

        String mimeType = "";
        if (intent.hasExtra(MIME_TYPE))
            mimeType = intent.getStringExtra(MIME_TYPE);

        // If the selected file type is a PDF, set the PDFView visibility
        if (fileType.equals(PDF_TYPE)) {
            pdfView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            File file = new File(fileLocation);
            // Check if the file exists before attempting to load it
            if (file.exists()) {
                // A missing file leaves the PDF view visible but empty.
                pdfView.fromFile(file).load();
            }

            // If the selected file type is an image, set the ImageView visibility
        } else if (fileType.equals(IMAGE_TYPE)) {
            pdfView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            Bitmap bitmap = BitmapFactory.decodeFile(fileLocation);

            // Get the original width and height; a missing or undecodable file leaves the image
            // view empty rather than failing.
            int originalWidth = bitmap == null ? 0 : bitmap.getWidth();
            int originalHeight = bitmap == null ? 0 : bitmap.getHeight();

            // For example, a 4000 x 3000 bitmap gives scaleFactor 2.0 and is shown at 2000 x 1500.
            // Widths up to 2000 are shown as decoded.
            if (originalWidth > 2000) {

                // Compute the scaling factor based on the width
                float scaleFactor = originalWidth / 2000.0F;

                // Calculate the new dimensions to keep the ratio
                int newWidth = (int) (originalWidth / scaleFactor);
                int newHeight = (int) (originalHeight / scaleFactor);
                // Passing false as the filter argument skips bilinear filtering when resampling.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

                imageView.setImageBitmap(scaledBitmap);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }

        // Copied into locals that are never reassigned, because the lambda cannot capture
        // fileLocation or mimeType, which were reassigned above.
        String finalFileLocation = fileLocation;
        String finalMimeType = mimeType;
        downloadBtn.setOnClickListener(v -> {
            if (finalFileLocation == null)
                return;

            Intent target = new Intent(Intent.ACTION_VIEW);
            // getUriForFile throws IllegalArgumentException if the file is outside the paths
            // configured for this provider authority.
            Uri fileUri = FileProvider.getUriForFile(this, "com.jalralor.SRAINTL.provider", new File(finalFileLocation));
            target.setDataAndType(fileUri, finalMimeType);
            // The read grant lets the chosen app open the content URI.
            target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(target, "Choose an application to open with:");
            startActivity(chooser);

        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the viewer. The item is still passed on to super.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
