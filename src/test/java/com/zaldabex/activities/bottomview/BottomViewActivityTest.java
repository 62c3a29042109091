/*
 * Checks the bottom navigation bar on DoctorFilterActivity. Selecting an item starts a screen, and
 * the three call-list items all open VideocallHistoryActivity with a different appointment_status
 * extra. The call lists need camera and storage permissions. With them granted the list opens;
 * without them, the system permission request starts instead and nothing else follows.
 */
package com.zaldabex.activities.bottomview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.activities.homehealth.DoctorFilterActivity;
import com.zaldabex.activities.navDrawer.OptionActivity;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;
import com.zaldabex.activities.videocallActivities.VideocallHistoryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class BottomViewActivityTest extends AppHarness {

    /**
     * Granted before the bar is used; without them, the call-list items request permissions
     * instead of opening.
     */
    private static final String[] CALL_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private static Intent select(BottomNavigationView bar, int item) {
        // Selecting by id runs the bar's item listener as a tap would; the intent that listener
        // started is returned.
        bar.setSelectedItemId(item);
        return nextStarted();
    }

    @Test
    public void eachItemOfTheBottomBarOpensItsScreen() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PERMISSIONS);
        BottomNavigationView bar = launch(DoctorFilterActivity.class).findViewById(R.id.bt);

        // lists and statuses are parallel: item i must start the history screen with status i.
        int[] lists = {R.id.bt_pendingappointment, R.id.bt_approvedappointment, R.id.bt_calllogs};
        String[] statuses = {"Pending", "Approved", "Past"};
        for (int i = 0; i < lists.length; i++) {
            Intent calls = select(bar, lists[i]);
            assertEquals(VideocallHistoryActivity.class.getName(), calls.getComponent().getClassName());
            assertEquals(statuses[i], calls.getStringExtra("appointment_status"));
        }
        assertEquals(OptionActivity.class.getName(), select(bar, R.id.bt_options).getComponent().getClassName());
        assertEquals(VideoCallRequestActivity_New.class.getName(), select(bar, R.id.bt_makeaapointment).getComponent().getClassName());
    }

    @Test
    public void theCallListsWaitForTheCallPermissions() throws Exception {
        signIn();
        DoctorFilterActivity screen = launch(DoctorFilterActivity.class);
        ((BottomNavigationView) screen.findViewById(R.id.bt)).setSelectedItemId(R.id.bt_pendingappointment);
        // The system's permission prompt opens instead of the list.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        // After pending work runs, no other screen has started, and the recorded request includes
        // the camera permission.
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
    }
}
