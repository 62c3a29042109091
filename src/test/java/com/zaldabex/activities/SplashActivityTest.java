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

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashActivityTest extends AppHarness {

    @Test
    public void launchingTheAppReachesTheLoginScreenWithTheConfigStored() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zaldabex");
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        launch(SplashActivity.class, launcher);

        assertEquals(LoginViaMedicalId.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("https://symptoms.example/check",
                new AppPreferences(RuntimeEnvironment.getApplication()).getPatientConfig().CHECK_SYMPTOMS_URL);
    }

    @Test
    public void aNewerForcedVersionKeepsTheSplashOpenWithItsUpdateDialog() throws Exception {
        server.store.data.getJSONObject("config").getJSONObject("Android").put("app_version", "2.5.0");
        server.store.data.getJSONObject("config").put("ForceUpdateAndroid", "true");
        SplashActivity splash = launch(SplashActivity.class);

        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New update found", shadowOf(dialog).getTitle().toString());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(dialog.isShowing());
    }
}
