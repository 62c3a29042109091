/*
 * Tests the rating screen that opens when a call ends, started with the extras the call screen
 * passes. The first test fills the ratings, a recommendation and feedback for one appointment,
 * checks the saved rating on the server, then opens the same appointment again and expects the
 * saved answers to be shown. The second test rates an appointment whose call never took place: the
 * first attempt fails local validation, and the second is refused by the server, which stores
 * nothing.
 */
package com.zaldabex.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class RatingReviewTest extends AppHarness {

    /**
     * Every test needs a signed-in patient, so the sign-in runs before each one.
     */
    @Before
    public void signedIn() throws Exception {
        signIn();
    }

    /** The rating screen as the call screen opens it when a call ends. */
    private RatingReview rate(String appointmentId) {
        // The doctor's name and the patient's name feed the question text, and the appointment id
        // decides which rating is saved or loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RatingReview.class)
                .putExtra("strAppoinmentId", appointmentId).putExtra("strCallerName", "Dr. Meera Iyer")
                .putExtra("PatientName", "Asha").putExtra("HCPImage", "");
        RatingReview screen = launch(RatingReview.class, intent);
        // The doctor's name being filled in shows that the screen has finished its setup.
        await(() -> ((TextView) screen.findViewById(R.id.rating_dialog_hcp_name)).length() > 0);
        return screen;
    }

    @Test
    public void theRatingAfterACallIsSavedAndShownAgain() throws Exception {
        RatingReview screen = rate("7004");
        assertEquals("Asha, would you recommend Dr. Meera Iyer?", ((TextView) screen.findViewById(R.id.ratehcptext)).getText().toString());
        // A fresh appointment starts with no stars.
        assertEquals(0f, ((RatingBar) screen.findViewById(R.id.dialog_hcp_rating)).getRating(), 0);
        ((RatingBar) screen.findViewById(R.id.dialog_hcp_rating)).setRating(5);
        ((RatingBar) screen.findViewById(R.id.dialog_video_rating)).setRating(2);
        ((RadioGroup) screen.findViewById(R.id.rg3)).check(R.id.rb6);
        ((EditText) screen.findViewById(R.id.rating_dialog_feedback)).setText("Clear advice");
        // Submitting moves on to VideoCallRequestActivity_New.
        screen.findViewById(R.id.rating_dialog_ok).performClick();
        assertEquals(VideoCallRequestActivity_New.class.getName(), nextStarted().getComponent().getClassName());
        JSONObject saved = server.store.list("ratings").getJSONObject(0);
        assertEquals("7004", saved.getString("AppointmentId"));
        // Ratings are stored as float strings, so 5 stars becomes "5.0".
        assertEquals("5.0", saved.getString("Hcprating"));
        assertEquals("2.0", saved.getString("Techrating"));
        // Choosing rb6 in group rg3 is stored as "0".
        assertEquals("0", saved.getString("zaldabexRecommendation"));

        // Opening the same appointment again loads the saved rating into the screen.
        RatingReview again = rate("7004");
        assertEquals(5f, ((RatingBar) again.findViewById(R.id.dialog_hcp_rating)).getRating(), 0);
        // The saved answers fill in the rateVal label as "Highly".
        assertEquals("Highly", ((TextView) again.findViewById(R.id.rateVal)).getText().toString());
        assertEquals(R.id.rb6, ((RadioGroup) again.findViewById(R.id.rg3)).getCheckedRadioButtonId());
        assertEquals("Clear advice", ((EditText) again.findViewById(R.id.rating_dialog_feedback)).getText().toString());
    }

    @Test
    public void aCallThatNeverTookPlaceCannotBeRated() throws Exception {
        RatingReview screen = rate("7001");
        ((RatingBar) screen.findViewById(R.id.dialog_hcp_rating)).setRating(3);
        // With only the doctor rating set, the video rating is still 0, so local validation asks
        // for at least one star.
        screen.findViewById(R.id.rating_dialog_ok).performClick();
        assertEquals("Please give a rating of at least one star.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((RatingBar) screen.findViewById(R.id.dialog_video_rating)).setRating(3);
        screen.findViewById(R.id.rating_dialog_ok).performClick();
        await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("A call can"));
        // Neither attempt stored a rating.
        assertEquals(0, server.store.list("ratings").length());
    }
}
