package com.scanlibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for com.scanlibrary's camera scanner (a device, and no published package). Started for
 * a result with the "selectContent" extra, it shows nothing and answers at once. With no page
 * handed to it, it answers RESULT_CANCELED (no page). A test hands it a page with
 * {@link #setNextPage(Uri)}: the next scan then answers RESULT_OK with that image Uri under the
 * "scannedResult" extra, as the scanner would, and forgets it.
 */
public class ScanActivity extends Activity {

    private static final String SCANNED_RESULT = "scannedResult";

    private static Uri nextPage;

    /** The image that the next scan returns; null for none. */
    public static synchronized void setNextPage(Uri page) {
        nextPage = page;
    }

    private static synchronized Uri takeNextPage() {
        Uri page = nextPage;
        nextPage = null;
        return page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri page = takeNextPage();
        if (page == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(SCANNED_RESULT, page));
        }
        finish();
    }
}
