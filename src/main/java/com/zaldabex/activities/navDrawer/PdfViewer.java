/*
 * Shows one local PDF file, whose path arrives in the intent's "path" extra, using the PDFView
 * library; the action bar title is set to the prescription string.
 */
package com.zaldabex.activities.navDrawer;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zaldabex.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class PdfViewer extends AppCompatActivity {
    PDFView pdfView;
    String FilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(getResources().getString(R.string.dr_prescription));
        // With no extras, FilePath is never assigned. The same happens when the caller sends no
        // "path" key.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            FilePath = bundle.getString("path");
        }
        File file=new File(FilePath);
        // The file is loaded with the library's default options, and no page, scroll or error
        // callbacks are set.
        pdfView.fromFile(file).load();
    }
}
