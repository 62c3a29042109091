/*
 * Covers the screen that holds a patient's doctor referral codes and, when opened from the options
 * tab, an access code. Opened from settings, the access section is hidden. An added code is
 * trimmed, stored on the patient, and listed on reopening, where it can be deleted after
 * confirmation. Unknown codes and codes already added are refused without leaving the screen. From
 * the options tab, an invalid access code changes nothing. A valid one sets the subscribed flag
 * both on the server and in local preferences, and removing it clears both.
 */
package com.zaldabex.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.activities.SettingNew_Activity;
import com.zaldabex.activities.navDrawer.OptionActivity;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;
import com.zaldabex.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ChangeReferralsCodeActivityTest extends SettingsHarness {

    /**
     * Local preferences that the screen reads and writes. The tests set values before launching
     * and check the subscription flag afterwards.
     */
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void fromSettingsAReferralCodeIsAddedListedAndDeleted() throws Exception {
        signIn();
        prefs.setReferralStatus(1);
        launch(SettingNew_Activity.class).findViewById(R.id.myReferrals).performClick();
        ChangeReferralsCodeActivity screen = follow(ChangeReferralsCodeActivity.class);
        // Opened from settings, the access code section is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.accessLL).getVisibility());
        ((EditText) screen.findViewById(R.id.enterReferral)).setText(" DRMEHTA21 ");
        screen.findViewById(R.id.addreferral).performClick();
        // A successful add leaves for the video call request screen.
        assertEquals(VideoCallRequestActivity_New.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("[\"DRMEHTA21\"]", patient().getJSONArray("referralCodes").toString());

        ChangeReferralsCodeActivity again = launch(ChangeReferralsCodeActivity.class);
        RecyclerView list = again.findViewById(R.id.referralslist);
        await(() -> list.getAdapter().getItemCount() == 1);
        View row = rows(list).get(0);
        assertEquals("DRMEHTA21", text(row, R.id.referralCode));
        row.findViewById(R.id.deleteReferral).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitMessage("DRMEHTA21 dr. referral code deleted");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, patient().getJSONArray("referralCodes").length());
    }

    @Test
    public void anUnknownOrRepeatedReferralCodeIsRefused() throws Exception {
        signIn();
        patient().put("referralCodes", new org.json.JSONArray().put("DRSEN07"));
        ChangeReferralsCodeActivity screen = launch(ChangeReferralsCodeActivity.class);
        await(() -> ((RecyclerView) screen.findViewById(R.id.referralslist)).getAdapter().getItemCount() == 1);
        ((EditText) screen.findViewById(R.id.enterReferral)).setText("DRNOBODY");
        screen.findViewById(R.id.addreferral).performClick();
        awaitMessage("DRNOBODY is not a valid referral code");
        ((EditText) screen.findViewById(R.id.enterReferral)).setText("drsen07");
        screen.findViewById(R.id.addreferral).performClick();
        awaitMessage("drsen07 is already added");
        assertEquals(1, patient().getJSONArray("referralCodes").length());
        // Refused codes start no activity, so the screen stays open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void fromTheOptionsTabAnAccessCodeTurnsTheSubscriptionOnAndOff() throws Exception {
        signIn();
        // The patient starts unsubscribed, so the access code checks begin from off.
        prefs.setSubscription_type(false);
        launch(OptionActivity.class).findViewById(R.id.promotioncode).performClick();
        ChangeReferralsCodeActivity screen = follow(ChangeReferralsCodeActivity.class);
        // Opened from the options tab, the access code section is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.accessLL).getVisibility());
        ((EditText) screen.findViewById(R.id.enterAccessCode)).setText("NOPE");
        screen.findViewById(R.id.addAccessCode).performClick();
        awaitMessage("Invalid access code");
        assertFalse(patient().optBoolean("subscribed"));
        assertFalse(prefs.getSubscription_type());

        ((EditText) screen.findViewById(R.id.enterAccessCode)).setText("CARE2024");
        screen.findViewById(R.id.addAccessCode).performClick();
        assertEquals(VideoCallRequestActivity_New.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(patient().getBoolean("subscribed"));
        assertTrue(prefs.getSubscription_type());

        // Reopening with flagKey "promotion" shows the applied code as a label whose text begins
        // with a space.
        ChangeReferralsCodeActivity again = launch(ChangeReferralsCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangeReferralsCodeActivity.class).putExtra("flagKey", "promotion"));
        View applied = again.findViewById(R.id.accesscode);
        await(() -> applied.getVisibility() == View.VISIBLE);
        assertEquals(" CARE2024 code applied", text(again.getWindow().getDecorView(), R.id.accesscode));
        // Tapping the applied code label asks for confirmation before the code is removed.
        applied.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitMessage("Access code removed");
        assertEquals(View.GONE, applied.getVisibility());
        assertFalse(patient().getBoolean("subscribed"));
        assertFalse(prefs.getSubscription_type());
    }
}
