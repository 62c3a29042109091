/*
 * Robolectric tests for MainActivity's navigation and its session check. A @Before step signs in
 * and grants camera and storage permissions for every test. One test walks the bottom bar, the
 * right-hand drawer and its menu. The other reroutes the patient-information endpoint to a success
 * reply with no data and checks that the activity signs out.
 */
package com.zaldabex.activities.navDrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.activities.loginActivities.LoginViaMedicalId;
import com.zaldabex.activities.videocallActivities.VideocallHistoryActivity;
import com.zaldabex.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class MainActivityTest extends AppHarness {

    @Before
    public void signedIn() throws Exception {
        signIn();
        // Granted through the shadow application before any launch, so every activity started in a
        // test sees these permissions as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void theBottomBarAndTheDrawerOpenTheirScreens() {
        MainActivity main = launch(MainActivity.class);
        BottomNavigationView bar = main.findViewById(R.id.bottomNavigationView);
        bar.setSelectedItemId(R.id.bt_calllogs);
        Intent calls = nextStarted();
        assertEquals(VideocallHistoryActivity.class.getName(), calls.getComponent().getClassName());
        assertEquals("Past", calls.getStringExtra("appointment_status"));

        // The options item opens the drawer from the right rather than starting a screen.
        bar.setSelectedItemId(R.id.bt_options);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer slides in as frames are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Each pass advances the main looper 50 ms and draws the decor view so the drawer's slide
        // can progress. The 40-frame cap limits the wait to 2 seconds of looper time before the
        // assertion.
        for (int frame = 0; frame < 40 && !drawer.isDrawerOpen(Gravity.RIGHT); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));

        // A patient outside the US sees prescriptions and no pharmacies.
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.prescriptions).isVisible());
        assertFalse(menu.findItem(R.id.nav_pharmacy).isVisible());
        // performIdentifierAction fires the item's selection handler as a tap would; the
        // connect-vitals entry is expected to lead to CommingSoon.
        menu.performIdentifierAction(R.id.nav_connectvitals, 0);
        CommingSoon soon = follow(CommingSoon.class);
        assertEquals("Coming soon", firstText(soon.findViewById(R.id.drawer_layout)));

        Prescriptions prescriptions = launch(Prescriptions.class);
        assertEquals("Prescriptions", firstText(prescriptions.findViewById(R.id.drawer_layout)));
    }

    @Test
    public void anExpiredSessionReportedWithoutDataSignsOut() throws Exception {
        server.route("/mobilepatient/GetPatientInformation", request ->
                new JSONObject().put("success", 1).put("message", "Your session has expired. Please log in again."));
        launch(MainActivity.class);
        assertEquals(LoginViaMedicalId.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", new AppPreferences(RuntimeEnvironment.getApplication()).getSessionId());
    }

    /** The text of the content the screen added in front of its drawer. */
    private static String firstText(DrawerLayout drawer) {
        // Relies on the layout order: the drawer's first child is the content container, and its
        // first child is a TextView. Any other order fails the casts.
        ViewGroup content = (ViewGroup) drawer.getChildAt(0);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
