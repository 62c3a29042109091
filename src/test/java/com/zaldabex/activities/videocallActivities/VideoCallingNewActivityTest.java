/*
 * These Robolectric tests cover the video call screen. Launched with session, token, appointment
 * and caller extras, it starts BackgroundCallUpdateService and shows the caller and the shared
 * static Utils.callStatus. The call can end through a delivered "CallEnd" push or through the
 * end-call button. Either way the screen stops that service, starts RatingReview with the
 * appointment id, caller name and patient name, and finishes. The second test reaches the screen
 * again through the service's foreground notification instead of the original launch intent.
 */
package com.zaldabex.activities.videocallActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.activities.setting.RatingReview;
import com.zaldabex.utils.BackgroundCallUpdateService;
import com.zaldabex.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class VideoCallingNewActivityTest extends AppHarness {

    /**
     * Every started and stopped service is recorded on this application's shadow, which the tests
     * read with getNextStartedService and getNextStoppedService.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() throws Exception {
        signIn();
        // Utils.callStatus is static and outlives a test, so it is reset here; otherwise the
        // "CallEnd" set by one test would be the status the next screen shows on launch.
        Utils.callStatus = "Connecting…";
    }

    /** The call screen as the ringing screen opens it after accepting, without IdLog, APIKey or image. */
    private Intent call() {
        // Both tests reuse this intent, so appointment 7003 and the caller name are the values
        // every assertion below expects back.
        return new Intent(app, VideoCallingNewActivity.class).putExtra("TokboxSessionId", "session-7003")
                .putExtra("Token", "token-1").putExtra("AppointmentId", "7003").putExtra("CallerName", "Dr. Meera Iyer");
    }

    @Test
    public void theCallRunsTheServiceUntilTheDoctorEndsItThenTheRatingOpens() throws Exception {
        VideoCallingNewActivity screen = launch(VideoCallingNewActivity.class, call());
        // The service must already be started once launch returns, before any call event arrives.
        assertEquals(BackgroundCallUpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("Dr. Meera Iyer", ((TextView) screen.findViewById(R.id.textCallerName)).getText().toString());
        assertEquals("Connecting…", ((TextView) screen.findViewById(R.id.textCallStatus)).getText().toString());

        // The push handler is borrowed from the alarm screen's test; a payload whose click is
        // "CallEnd" is the remote side hanging up.
        VideoCallAlarmActivityTest.deliver(new JSONObject().put("click", "CallEnd"));
        // Idling the main looper for a second runs the posted or delayed work that reacts to the
        // push; without it, neither the stop nor the rating start would be seen yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BackgroundCallUpdateService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The rating intent has to carry the appointment and caller from the launch extras, plus
        // the patient name of the signed-in user.
        Intent rating = nextStarted();
        assertEquals(RatingReview.class.getName(), rating.getComponent().getClassName());
        assertEquals("7003", rating.getStringExtra("strAppoinmentId"));
        assertEquals("Dr. Meera Iyer", rating.getStringExtra("strCallerName"));
        assertEquals("Asha", rating.getStringExtra("PatientName"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theServicesNotificationReopensTheCallWhichHangingUpEnds() throws Exception {
        // The first screen is built through setup so that it runs create, start and resume and
        // starts the service as a real launch would.
        ActivityController<VideoCallingNewActivity> first = Robolectric.buildActivity(VideoCallingNewActivity.class, call()).setup();
        // Robolectric does not run a started service by itself, so it is built and given one start
        // command, after which it has posted its foreground notification.
        BackgroundCallUpdateService service = Robolectric.buildService(BackgroundCallUpdateService.class).create().startCommand(0, 1).get();
        // getSavedIntent unwraps the notification's PendingIntent into the Intent it would open.
        Intent fromNotification = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        // The notification's CLEAR_TOP replaces the running screen with one that has no extras.
        first.destroy();
        VideoCallingNewActivity reopened = launch(VideoCallingNewActivity.class, fromNotification);
        // This check passes only if the reopened screen shows the caller without taking it from
        // the extras of call().
        assertEquals("Dr. Meera Iyer", ((TextView) reopened.findViewById(R.id.textCallerName)).getText().toString());

        // A local hang-up sets Utils.callStatus to "CallEnd" at once and gives the same outcome as
        // the remote end: the rating opens, the screen finishes and the service stops.
        reopened.findViewById(R.id.btnEndCall).performClick();
        assertEquals("CallEnd", Utils.callStatus);
        assertEquals("7003", nextStarted().getStringExtra("strAppoinmentId"));
        assertTrue(reopened.isFinishing());
        assertEquals(BackgroundCallUpdateService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
