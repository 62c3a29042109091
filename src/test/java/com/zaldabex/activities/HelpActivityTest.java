/*
 * Checks that the help screen loads the page and title of the app's language: English by default,
 * Hindi after Utils.setLanguage switches the language. The default locale is put back afterwards
 * because setLanguage changes it for the whole process.
 */
package com.zaldabex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

public class HelpActivityTest extends AppHarness {

    private static String loaded(HelpActivity help) {
        return shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void theHelpPageLoadsInTheAppsLanguage() {
        HelpActivity help = launch(HelpActivity.class);
        assertEquals("https://www.clinicapp.example/help/index.html", loaded(help));
        assertEquals("Help", help.getSupportActionBar().getTitle().toString());

        Locale before = Locale.getDefault();
        try {
            // Stores "hi" and updates the application's resources, so the activity launched next
            // reads Hindi strings and picks the Hindi page.
            Utils.setLanguage(RuntimeEnvironment.getApplication(), "hi");
            HelpActivity hindi = launch(HelpActivity.class);
            assertEquals("https://clinicapp.example/help/hindi.html", loaded(hindi));
            assertEquals("सहायता", hindi.getSupportActionBar().getTitle().toString());
        } finally {
            // Restores only the JVM default locale; the stored language and the resource
            // configuration set above stay as they are.
            Locale.setDefault(before);
        }
    }
}
