/*
 * Taps the symptom-check entry on OptionActivity, follows into SymptomsCheck and checks the
 * address its WebView last loaded and the action bar title, reading the address from Robolectric's
 * WebView shadow.
 */
package com.zaldabex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.activities.navDrawer.OptionActivity;

import org.junit.Test;

public class SymptomsCheckTest extends AppHarness {

    @Test
    public void theOptionsTabOpensTheSymptomCheckerPage() throws Exception {
        signIn();
        launch(OptionActivity.class).findViewById(R.id.systemcheck).performClick();
        SymptomsCheck check = follow(SymptomsCheck.class);

        assertEquals("https://symptoms.webmd.com/default.htm",
                shadowOf((WebView) check.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Symptom checker", check.getSupportActionBar().getTitle().toString());
    }
}
