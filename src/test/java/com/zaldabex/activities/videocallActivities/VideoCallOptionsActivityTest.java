/*
 * Tests for the call-options screen. It shows badges counting the patient's pending and approved
 * calls from the fake server, opens the call history list with the chosen status, and reloads its
 * counts on an "Appointment" broadcast. The setup grants camera and storage, so the tiles open
 * their lists at once unless a test denies those permissions. The permission test then plays the
 * system's answer by calling onRequestPermissionsResult directly.
 */
package com.zaldabex.activities.videocallActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.server.AppointmentsApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class VideoCallOptionsActivityTest extends AppHarness {

    @Before
    public void signedIn() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void theBadgesCountThePatientsCallsAndTheTilesOpenTheLists() throws Exception {
        VideoCallOptionsActivity options = launch(VideoCallOptionsActivity.class);
        TextView pending = options.findViewById(R.id.pending_request_badge);
        TextView approved = options.findViewById(R.id.approved_badge);
        // The badges are filled after an asynchronous request, so the test waits for the pending
        // badge to appear before reading the counts from the store's fixture appointments.
        await(() -> pending.getVisibility() == View.VISIBLE);
        assertEquals("2", pending.getText().toString());
        assertEquals("1", approved.getText().toString());
        assertTrue(((TextView) options.findViewById(R.id.textPatientName)).getText().toString().endsWith("Asha Rao"));
        // The pending tile's image animates while pending calls exist, and the animation must stop
        // once the count drops to zero.
        AnimationDrawable animation = (AnimationDrawable) ((ImageView) options.findViewById(R.id.pendingCallsLay)).getDrawable();
        assertTrue(animation.isRunning());

        options.findViewById(R.id.approvedCallsLay).performClick();
        Intent list = nextStarted();
        assertEquals(VideocallHistoryActivity.class.getName(), list.getComponent().getClassName());
        // The tile passes the status to the list screen as the "appointment_status" extra.
        assertEquals("Approved", list.getStringExtra("appointment_status"));

        // An "Appointment" broadcast refreshes the counts.
        AppointmentsApi.appointment(server.store, "7001").put("status", "Cancelled");
        // With both pending appointments cancelled the pending count is zero, so its badge must
        // hide, while the approved badge stays.
        AppointmentsApi.appointment(server.store, "7002").put("status", "Cancelled");
        options.sendBroadcast(new Intent("Appointment"));
        await(() -> pending.getVisibility() == View.GONE);
        assertFalse(animation.isRunning());
        assertEquals(View.VISIBLE, approved.getVisibility());
    }

    @Test
    public void aCallListOpensOnlyOnceCameraAndStorageAreAllGranted() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // With every permission denied, a tile click asks for permissions instead of opening the
        // list.
        app.denyPermissions(perms);
        VideoCallOptionsActivity options = launch(VideoCallOptionsActivity.class);
        options.findViewById(R.id.pendingCallsLay).performClick();

        // The user grants the camera and denies storage.
        app.grantPermissions(Manifest.permission.CAMERA);
        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        // 112 must match the request code the screen used. The results follow the order of perms,
        // so a camera grant alone is not enough.
        options.onRequestPermissionsResult(112, perms, new int[]{granted, denied, denied});
        // Drains every started intent; filterEquals compares component and action but not extras,
        // so any start of the history list fails the test.
        for (Intent started; (started = app.getNextStartedActivity()) != null; ) {
            assertFalse(started.filterEquals(new Intent(options, VideocallHistoryActivity.class)));
        }

        app.grantPermissions(perms);
        // Once all three are granted, the pending list opens, which shows the screen remembered
        // the tile pressed before the request.
        options.onRequestPermissionsResult(112, perms, new int[]{granted, granted, granted});
        Intent list = nextStarted();
        assertEquals(VideocallHistoryActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Pending", list.getStringExtra("appointment_status"));
    }
}
