package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;

/**
 * Stand-in for barteksc's android-pdf-viewer PDFView (not served; its renderer is not rebuilt).
 * It opens the file with Android's own PdfRenderer and shows the first page, scaled to the view's
 * width. A missing or unreadable file shows a "Cannot open <name>" toast, draws nothing and leaves
 * getPageCount() at 0.
 */
public class PDFView extends View {

    private static final String TAG = "PDFView";

    private Bitmap firstPage;
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        firstPage = null;
        pageCount = 0;
        ParcelFileDescriptor descriptor = null;
        PdfRenderer renderer = null;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            int count = renderer.getPageCount();
            if (count > 0) {
                PdfRenderer.Page page = renderer.openPage(0);
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, page.getWidth()), Math.max(1, page.getHeight()),
                        Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                firstPage = bitmap;
            }
            pageCount = count;
        } catch (Exception | LinkageError e) {
            // An unreadable file, or no PDF renderer on this system.
            Log.e(TAG, "Cannot open " + file, e);
        } finally {
            try {
                if (renderer != null) renderer.close();
                if (descriptor != null) descriptor.close();
            } catch (Exception e) {
                Log.e(TAG, "Cannot close " + file, e);
            }
        }
        if (pageCount == 0) {
            Toast.makeText(getContext(), "Cannot open " + (file == null ? "" : file.getName()), Toast.LENGTH_LONG).show();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (firstPage == null || getWidth() == 0) return;
        int height = firstPage.getHeight() * getWidth() / firstPage.getWidth();
        canvas.drawBitmap(firstPage, null, new Rect(0, 0, getWidth(), height), null);
    }
}
