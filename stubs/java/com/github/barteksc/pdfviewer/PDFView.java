package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for barteksc's android-pdf-viewer PDFView (not served; its renderer is not rebuilt, and
 * Android's PdfRenderer cannot run under Robolectric). It reads the file, checks that it is a PDF
 * and counts its pages (its "/Type /Page" objects), and shows the file's name and page count. A
 * missing, unreadable or non-PDF file shows a "Cannot open <name>" toast and leaves
 * getPageCount() at 0.
 */
public class PDFView extends View {

    private static final String TAG = "PDFView";
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String shown = "";
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(32);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The number of pages of the loaded file; 0 before loading and when the file cannot be opened. */
    public int getPageCount() {
        return pageCount;
    }

    public class Configurator {
        private final File file;

        Configurator(File file) {
            this.file = file;
        }

        public void load() {
            open(file);
        }
    }

    private void open(File file) {
        pageCount = 0;
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            if (text.startsWith("%PDF-")) {
                Matcher pages = PAGE.matcher(text);
                while (pages.find()) pageCount++;
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot open " + file, e);
        }
        if (pageCount == 0) {
            shown = "";
            Toast.makeText(getContext(), "Cannot open " + (file == null ? "" : file.getName()), Toast.LENGTH_LONG).show();
        } else {
            shown = file.getName() + " (" + pageCount + (pageCount == 1 ? " page)" : " pages)");
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(shown, 16, 48, paint);
    }
}
