/*
 * Robolectric tests for OptionActivity, the options tab. The first test checks the header fields
 * and that every row starts its screen. It then relaunches after switching the stored country to
 * US and turning the subscription on, and checks which rows are hidden or shown. The other tests
 * confirm a logout through its two-button dialog and handle an expired-session reply; both return
 * to LoginViaMedicalId with the session id cleared.
 */
package com.zaldabex.activities.navDrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.activities.NewsFeedGhana;
import com.zaldabex.activities.SettingNew_Activity;
import com.zaldabex.activities.SymptomsCheck;
import com.zaldabex.activities.chatprocess.ChatListActivity;
import com.zaldabex.activities.loginActivities.LoginViaMedicalId;
import com.zaldabex.activities.setting.AllergyActivity;
import com.zaldabex.activities.setting.ChangeReferralsCodeActivity;
import com.zaldabex.activities.setting.MedicalHistoryActivity;
import com.zaldabex.activities.setting.MedicationsActivity;
import com.zaldabex.activities.setting.PaymentHistoryActivity;
import com.zaldabex.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class OptionActivityTest extends AppHarness {

    /**
     * Taps a row and asserts that the next started activity is target; called in sequence, each
     * call checks one tap.
     */
    private void opens(Activity screen, int row, Class<? extends Activity> target) {
        screen.findViewById(row).performClick();
        assertEquals(target.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theOptionsTabShowsThePatientAndOpensEachRow() throws Exception {
        signIn();
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // The subscription is turned off before launch so the billing row is visible and can be
        // tapped below.
        prefs.setSubscription_type(false);
        OptionActivity options = launch(OptionActivity.class);
        // Waits until the patient-information request has been sent before reading the name its
        // reply fills in.
        await(() -> server.store.requests.stream().anyMatch(r -> r[0].equals("/mobilepatient/GetPatientInformation")));
        assertEquals("Asha Rao", ((TextView) options.findViewById(R.id.user_name)).getText().toString());
        assertEquals("Version 2.4.1", ((TextView) options.findViewById(R.id.version_name)).getText().toString());

        opens(options, R.id.chat, ChatListActivity.class);
        opens(options, R.id.noteshistory, Notes.class);
        opens(options, R.id.prescription, PrescriptionActivity.class);
        opens(options, R.id.billing, PaymentHistoryActivity.class);
        opens(options, R.id.report, CommingSoon.class);
        opens(options, R.id.newsfeed, NewsFeedGhana.class);
        opens(options, R.id.systemcheck, SymptomsCheck.class);
        opens(options, R.id.currentdiagnosis, MedicalHistoryActivity.class);
        opens(options, R.id.curentmedication, MedicationsActivity.class);
        opens(options, R.id.currentallergy, AllergyActivity.class);
        opens(options, R.id.setting, SettingNew_Activity.class);
        // The promotion row is checked by hand because it must also pass flagKey promotion, which
        // opens does not check.
        options.findViewById(R.id.promotioncode).performClick();
        Intent promotion = nextStarted();
        assertEquals(ChangeReferralsCodeActivity.class.getName(), promotion.getComponent().getClassName());
        assertEquals("promotion", promotion.getStringExtra("flagKey"));

        // In the United States the pharmacies replace prescriptions; a subscription hides billing.
        prefs.setCountryStatus("US");
        prefs.setSubscription_type(true);
        OptionActivity us = launch(OptionActivity.class);
        assertEquals(View.GONE, us.findViewById(R.id.prescription).getVisibility());
        assertEquals(View.GONE, us.findViewById(R.id.billing).getVisibility());
        opens(us, R.id.pharmacy, Pharmacy.class);
        opens(us, R.id.mypharmacy, MyPharmacy.class);
    }

    @Test
    public void logoutEndsTheSessionAtTheServerAndReturnsToLogin() throws Exception {
        // signIn returns the session id, used below to check that the server no longer holds it.
        String session = signIn();
        OptionActivity options = launch(OptionActivity.class);
        options.findViewById(R.id.logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to log out?",
                ((TextView) confirm.findViewById(R.id.two_buttons_dialog_message)).getText().toString());
        confirm.findViewById(R.id.two_buttons_dialog_ok).performClick();

        assertEquals(LoginViaMedicalId.class.getName(), nextStarted().getComponent().getClassName());
        // The id missing from the server's session map shows that the logout reached the server,
        // not just local preferences.
        assertFalse(server.store.sessions.containsKey(session));
        assertEquals("", new AppPreferences(RuntimeEnvironment.getApplication()).getSessionId());
    }

    @Test
    public void anExpiredSessionReportedWithoutDataSignsOut() throws Exception {
        signIn();
        // Rerouted after sign-in, so the sign-in itself is unaffected and only the screen's
        // patient-information call gets a success flag with nothing but an expiry message.
        server.route("/mobilepatient/GetPatientInformation", request ->
                new JSONObject().put("success", 1).put("message", "Your session has expired. Please log in again."));
        launch(OptionActivity.class);
        assertEquals(LoginViaMedicalId.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", new AppPreferences(RuntimeEnvironment.getApplication()).getSessionId());
    }
}
