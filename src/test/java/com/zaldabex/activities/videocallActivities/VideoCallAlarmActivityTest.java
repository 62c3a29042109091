/*
 * Robolectric tests that drive the incoming-call ringing screen from end to end. The fake server's
 * store makes a call record. deliver hands that record to the messaging service as a push message,
 * and follow and nextStarted pick up the activities the app then opens. Each test presses Busy or
 * Start, or lets the caller hang up, and checks both the screen that opens next and the status the
 * server recorded for the call. The setup resets the static call status and foreground flag,
 * because static fields outlive a single test in the same JVM.
 */
package com.zaldabex.activities.videocallActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.Structure.CallDTO;
import com.zaldabex.activities.setting.SettingsHarness;
import com.zaldabex.server.CallsApi;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.ApplicationContextProvider;
import com.zaldabex.utils.CallMessagingService;
import com.zaldabex.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Iterator;

public class VideoCallAlarmActivityTest extends AppHarness {

    @Before
    public void signedIn() throws Exception {
        signIn();
        // Start sets this to "Connecting…" and a hang-up sets "CallEnd" and later "", so a value
        // left by an earlier test would break the checks of the next one.
        Utils.callStatus = "";
        // Forced to foreground so a delivered call opens the ringing screen directly; the
        // background test shows that otherwise only a notification is posted.
        ApplicationContextProvider.IS_APP_IN_FOREGROUND = true;
    }

    /** Hands the data to the app's push message handler as a message from the server. */
    static void deliver(JSONObject data) throws Exception {
        RemoteMessage.Builder message = new RemoteMessage.Builder("zaldabex@fcm.googleapis.com");
        // Push data is a flat map of strings, so each top-level key is copied with getString,
        // which turns numbers and nested objects into their text.
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            message.addData(key, data.getString(key));
        }
        // Robolectric creates the service so it has a real Context; onMessageReceived then runs on
        // the test thread, and the screen it opens is waiting to be followed when deliver returns.
        Robolectric.buildService(CallMessagingService.class).create().get().onMessageReceived(message.build());
    }

    @Test
    public void anIncomingCallRingsAndBusyEndsItAndGoesHome() throws Exception {
        JSONObject call = CallsApi.ringPatient(server.store, "7003", 30);
        deliver(call);
        VideoCallAlarmActivity ringing = follow(VideoCallAlarmActivity.class);
        assertEquals("Dr. Meera Iyer", ((TextView) ringing.findViewById(R.id.textAlarmTitle)).getText().toString());
        assertEquals("is calling you", ((TextView) ringing.findViewById(R.id.textCallAlarm)).getText().toString());
        // This record is read again after the click, so the later asserts see the status that the
        // app's requests wrote into the store.
        JSONObject log = CallsApi.lastCall(server.store, "7003");
        await(() -> log.optString("Status").equals("Ringing"));

        // Busy must report the status, stamp an end time, open home and finish the ringing screen,
        // all in one click.
        ringing.findViewById(R.id.btnBusy).performClick();
        assertEquals(VideoCallRequestActivity_New.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Busy", log.getString("Status"));
        assertFalse(log.getString("EndTime").isEmpty());
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void startAcceptsTheRingingCallAndOpensTheCallScreen() throws Exception {
        JSONObject call = CallsApi.ringPatient(server.store, "7003", 30);
        deliver(call);
        VideoCallAlarmActivity ringing = follow(VideoCallAlarmActivity.class);
        ringing.findViewById(R.id.btnStart).performClick();
        Intent screen = nextStarted();
        assertEquals(VideoCallingNewActivity.class.getName(), screen.getComponent().getClassName());
        // The call screen takes over; the ringing screen does not stay to go home when the call ends.
        assertTrue(ringing.isFinishing());
        assertEquals("Accepted", CallsApi.lastCall(server.store, "7003").getString("Status"));
        // Every call field must travel from the push data to the call screen; the extra's name is
        // the assertion message, so a failure names the missing key.
        for (String extra : new String[]{"TokboxSessionId", "Token", "AppointmentId", "CallerName", "IdLog", "APIKey"}) {
            assertEquals(extra, call.getString(extra), screen.getStringExtra(extra));
        }
        assertEquals("Connecting…", Utils.callStatus);
    }

    @Test
    public void withoutASessionStartStartsTheCallAtTheServer() throws Exception {
        JSONObject call = CallsApi.ringPatient(server.store, "7003", 30);
        // With no session in the message, Start cannot accept an existing session, so the app must
        // ask the server to start the call; the fake server then records the patient as the
        // initiator and names the session after the appointment.
        call.remove("TokboxSessionId");
        deliver(call);
        follow(VideoCallAlarmActivity.class).findViewById(R.id.btnStart).performClick();
        Intent screen = nextStarted();
        JSONObject started = CallsApi.lastCall(server.store, "7003");
        assertEquals("Patient", started.getString("InitiatedBy"));
        assertEquals("session-7003", screen.getStringExtra("TokboxSessionId"));
        assertEquals(started.getString("IdLog"), screen.getStringExtra("IdLog"));
    }

    @Test
    public void aCallMessageWithoutClickOrIdLogIsStillAccepted() throws Exception {
        JSONObject call = CallsApi.ringPatient(server.store, "7003", 30);
        // The first message lacks "click" and the second lacks "IdLog"; both must still reach the
        // call screen and leave the call Accepted.
        call.remove("click");
        deliver(call);
        follow(VideoCallAlarmActivity.class).findViewById(R.id.btnStart).performClick();
        assertEquals(call.getString("IdLog"), nextStarted().getStringExtra("IdLog"));
        assertEquals("Accepted", CallsApi.lastCall(server.store, "7003").getString("Status"));

        JSONObject second = CallsApi.ringPatient(server.store, "7003", 30);
        second.remove("IdLog");
        deliver(second);
        follow(VideoCallAlarmActivity.class).findViewById(R.id.btnStart).performClick();
        assertEquals(VideoCallingNewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Accepted", CallsApi.lastCall(server.store, "7003").getString("Status"));
    }

    @Test
    public void aScheduledCallAlarmStartsTheCallOfItsAppointment() throws Exception {
        // A scheduled alarm arrives as a CallDTO extra and not as a push message, so the screen
        // must start the call for the appointment itself.
        CallDTO alarm = new CallDTO();
        alarm.appointmentId = "7003";
        alarm.HCP_Name = "Dr. Meera Iyer";
        VideoCallAlarmActivity screen = launch(VideoCallAlarmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoCallAlarmActivity.class).putExtra("VideoCall", alarm));
        assertEquals("Dr. Meera Iyer", ((TextView) screen.findViewById(R.id.textAlarmTitle)).getText().toString());
        screen.findViewById(R.id.btnStart).performClick();
        assertEquals("7003", nextStarted().getStringExtra("AppointmentId"));
        assertEquals("Patient", CallsApi.lastCall(server.store, "7003").getString("InitiatedBy"));
    }

    @Test
    public void aFailedRequestShowsItsErrorAndTheScreenStaysUsable() throws Exception {
        deliver(CallsApi.ringPatient(server.store, "7003", 30));
        VideoCallAlarmActivity ringing = follow(VideoCallAlarmActivity.class);
        JSONObject sessionless = CallsApi.ringPatient(server.store, "7003", 30);
        sessionless.remove("TokboxSessionId");
        deliver(sessionless);
        VideoCallAlarmActivity calling = follow(VideoCallAlarmActivity.class);
        // Waits until the ringing screen's own status report has reached the server before
        // stopping it, so that report is not one of the failures checked below.
        SettingsHarness.awaitTrue(() -> CallsApi.lastCall(server.store, "7003").optString("Status").equals("Ringing"));
        settle();
        server.stop();
        // Busy, Start (accept) and Start (start the call) each tell the user why nothing happened.
        for (View button : new View[]{ringing.findViewById(R.id.btnBusy),
                ringing.findViewById(R.id.btnStart), calling.findViewById(R.id.btnStart)}) {
            // Keeps the newest dialog so that nextDialog only returns a dialog shown after this
            // click.
            Dialog before = ShadowDialog.getLatestDialog();
            button.performClick();
            AlertDialog message = SettingsHarness.nextDialog(before);
            assertFalse(shadowOf(message).getMessage().toString().isEmpty());
        }
        // On failure, neither screen closes and no new activity starts.
        assertFalse(ringing.isFinishing());
        assertFalse(calling.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A call that rings while the server is out of reach says so too.
        Dialog before = ShadowDialog.getLatestDialog();
        deliver(CallsApi.ringPatient(server.store, "7003", 30));
        follow(VideoCallAlarmActivity.class);
        assertFalse(shadowOf((AlertDialog) SettingsHarness.nextDialog(before)).getMessage().toString().isEmpty());
    }

    @Test
    public void theDoctorHangingUpWhileItRingsClosesTheScreenToHome() throws Exception {
        JSONObject call = CallsApi.ringPatient(server.store, "7003", 30);
        deliver(call);
        VideoCallAlarmActivity ringing = follow(VideoCallAlarmActivity.class);
        // The hang-up message is built from the ringing call's IdLog, so it ends that same call.
        deliver(CallsApi.endCall(server.store, call.getString("IdLog")));
        assertEquals("CallEnd", Utils.callStatus);
        // Closing the screen is delayed on the main looper, so the clock is moved three seconds
        // forward before home is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(VideoCallRequestActivity_New.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(ringing.isFinishing());
        // The status is cleared again once home opens, so the next call starts fresh.
        assertEquals("", Utils.callStatus);
        assertEquals("Missed", CallsApi.lastCall(server.store, "7003").getString("Status"));
    }

    @Test
    public void inTheBackgroundACallNotificationOpensTheScreenWhichCancelsIt() throws Exception {
        // A throwaway activity is started and then stopped to show that the foreground flag
        // follows the activity lifecycle and not only the setup.
        ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ApplicationContextProvider.IS_APP_IN_FOREGROUND);
        shown.pause().stop();
        assertFalse(ApplicationContextProvider.IS_APP_IN_FOREGROUND);
        JSONObject call = CallsApi.ringPatient(server.store, "7003", 30);
        deliver(call);
        // In the background, a ringing call starts no activity and only posts a notification under
        // the id carried in the push data.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int id = Integer.parseInt(call.getString("notificationId"));
        Notification notification = shadowOf(manager).getNotification(id);
        assertEquals("Dr. Meera Iyer", shadowOf(notification).getContentTitle().toString());

        // Launches the full-screen intent by hand, as the system would; opening the screen must
        // cancel the notification.
        Intent opened = shadowOf(notification.fullScreenIntent).getSavedIntent();
        launch(VideoCallAlarmActivity.class, opened);
        assertNull(shadowOf(manager).getNotification(id));
    }

    @Test
    public void aNewDeviceTokenIsKeptForTheLogin() {
        // onNewToken runs directly on a created service, and the token must be stored in the
        // preferences used at login.
        Robolectric.buildService(CallMessagingService.class).create().get().onNewToken("device-token-1");
        assertEquals("device-token-1", new AppPreferences(RuntimeEnvironment.getApplication()).getFCMToken());
    }
}
