/*
 * Checks the splash screen's start-up path. It fetches the config from the test server, stores it
 * in AppPreferences and moves on to the login screen. If the server's Android app version is newer
 * and forced, it stays open on an update dialog instead. Tests edit server.store.data before
 * launching to steer that choice. A deep link with mobileNo and dob extras goes to the login
 * screen without fetching the config. With the server stopped, a dialog appears and no screen is
 * started.
 */
package com.zaldabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.zaldabex.AppHarness;
import com.zaldabex.activities.loginActivities.LoginViaMedicalId;
import com.zaldabex.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashActivityTest extends AppHarness {

    @Test
    public void launchingTheAppReachesTheLoginScreenWithTheConfigStored() {
        // The launcher intent the manifest declares must resolve to SplashActivity, and the test
        // launches with that intent rather than a bare one.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zaldabex");
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        launch(SplashActivity.class, launcher);

        assertEquals(LoginViaMedicalId.class.getName(), nextStarted().getComponent().getClassName());
        // Read back from preferences, showing the splash stored the config the server sent.
        assertEquals("https://symptoms.example/check",
                new AppPreferences(RuntimeEnvironment.getApplication()).getPatientConfig().CHECK_SYMPTOMS_URL);
    }

    @Test
    public void aNewerForcedVersionKeepsTheSplashOpenWithItsUpdateDialog() throws Exception {
        // Both a higher version and the force flag are set; a higher version without force is not
        // covered.
        server.store.data.getJSONObject("config").getJSONObject("Android").put("app_version", "2.5.0");
        server.store.data.getJSONObject("config").put("ForceUpdateAndroid", "true");
        SplashActivity splash = launch(SplashActivity.class);

        // The dialog does not appear at once, so the test waits for it before reading its title.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New update found", shadowOf(dialog).getTitle().toString());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void versionsAreComparedPartByPart() throws Exception {
        JSONObject config = server.store.data.getJSONObject("config");
        // Compared part by part with the installed version, 2.3.10 is older because 3 is less than
        // 4 in the second part, so login opens. 3.0 is newer in its first part, so the update
        // dialog appears.
        config.getJSONObject("Android").put("app_version", "2.3.10");
        launch(SplashActivity.class);
        assertEquals(LoginViaMedicalId.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        config.getJSONObject("Android").put("app_version", "3.0");
        launch(SplashActivity.class);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("New update found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aDeepLinkOpensTheLoginScreenOnceWithItsNumberAndBirthDate() throws Exception {
        // The link carries the number and birth date as extras; with no patient stored, the login
        // screen receives the number as its username extra.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        link.putExtra("mobileNo", "+919876543210");
        link.putExtra("dob", "05/14/1990");
        // No patient stored
        SplashActivity splash = launch(SplashActivity.class, link);
        assertEquals("+919876543210", nextStarted().getStringExtra("username"));
        assertTrue(splash.isFinishing());

        // Another patient stored: signed out (Utils.signOut opens a login screen), then the link's login screen
        signIn();
        // With a session stored, two login screens are started: one carries the link's birth date
        // as password, the other has no username extra. The stored session id is then empty.
        splash = launch(SplashActivity.class, link);
        assertEquals("05/14/1990", nextStarted().getStringExtra("password"));
        assertNull(nextStarted().getStringExtra("username"));
        assertTrue(splash.isFinishing());
        assertEquals("", new AppPreferences(RuntimeEnvironment.getApplication()).getSessionId());

        // After pending work runs, no further screen opens and no config request was made, so a
        // deep link skips the config fetch.
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(server.store.lastRequest("/mobilepatient/getConfig"));
    }

    @Test
    public void anUnreachableServerIsReported() {
        // Stopping the server makes the config request fail.
        server.stop();
        launch(SplashActivity.class);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
