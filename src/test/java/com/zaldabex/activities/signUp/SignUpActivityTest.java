/*
 * Covers the one-page sign-up form, where each field is enabled only after the one before it is
 * filled. The date of birth is redisplayed in the chosen country's format, and the form is
 * submitted through an OTP dialog to the harness's server. The test first shows that the referral
 * option blocks submission while its code is empty, then that an unknown code is refused after OTP
 * verification. It then shows that a known code creates the patient, opens the welcome screen with
 * a session for that patient, and lists the code among the patient's referrals. chooseGender and
 * dialogWith are shared with the three-step sign-up test.
 */
package com.zaldabex.activities.signUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hbb20.CountryCodePicker;
import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.activities.WelcomeActivity;
import com.zaldabex.activities.loginActivities.LoginViaMedicalId;
import com.zaldabex.activities.loginActivities.LoginViaMedicalIdTest;
import com.zaldabex.activities.setting.ChangeReferralsCodeActivity;
import com.zaldabex.activities.setting.SettingsHarness;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SignUpActivityTest extends AppHarness {

    @Before
    public void grantPermissions() {
        // The test ends by logging in, so it needs the same permissions as the login tests before
        // any activity starts.
        LoginViaMedicalIdTest.grantLoginPermissions();
    }

    /** Picks an item of the gender dialog that is showing (0 Male, 1 Female, 2 Other). */
    static void chooseGender(int index) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        // The item click posts its work to the main looper, and idling it lets the chosen gender
        // reach the field before the caller asserts on it.
        ShadowLooper.idleMainLooper();
    }

    /** Waits for a showing dialog that holds the view. */
    static Dialog dialogWith(int viewId) {
        // All three checks matter: the latest dialog may already be closed or may be an earlier
        // one without the view, such as the OTP dialog before the registration dialog replaces it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewPatientSignsUpOnTheOnePageFormWithAReferralCodeAndAnAccessIdAndThenLogsIn() throws Exception {
        LoginViaMedicalId login = launch(LoginViaMedicalId.class);
        login.findViewById(R.id.creataccount).performClick();
        SignUpActivity signUp = follow(SignUpActivity.class);
        EditText last = signUp.findViewById(R.id.signup_last_name);
        EditText dob = signUp.findViewById(R.id.signup_dob);
        EditText email = signUp.findViewById(R.id.signup_email);
        EditText mobile = signUp.findViewById(R.id.signup_mobile_no);
        EditText gender = signUp.findViewById(R.id.signup_gender_dropdown);
        EditText referral = signUp.findViewById(R.id.signup_rcode);

        // The fields unlock in a chain: first name enables last name, last name enables date of
        // birth, and date of birth enables email.
        assertFalse(last.isEnabled());
        ((EditText) signUp.findViewById(R.id.signup_first_name)).setText("Ravi");
        assertTrue(last.isEnabled());
        assertFalse(dob.isEnabled());
        last.setText("Kumar");
        assertTrue(dob.isEnabled());
        assertFalse(email.isEnabled());
        // The month given to pickDate is one-based: 1988, 11, 2 displays as 11/02/1988 for US and
        // 02/11/1988 for IN, and is stored as 1988-11-02.
        pickDate(signUp, dob, 1988, 11, 2);
        assertTrue(email.isEnabled());
        email.setText("ravi@mail.example");
        CountryCodePicker country = signUp.findViewById(R.id.signup_country_code_dropdown);
        // Switching country reformats a date already entered, month first for US and day first for
        // IN.
        country.setCountryForNameCode("US");
        assertEquals("11/02/1988", dob.getText().toString());
        country.setCountryForNameCode("IN");
        assertEquals("02/11/1988", dob.getText().toString());
        // The typed space is dropped and the dialling code is prefixed, so the OTP later goes to
        // +919123456780.
        mobile.setText("91234 56780");
        assertTrue(gender.isEnabled());
        assertFalse(referral.isEnabled());
        gender.performClick();
        // Index 0 is Male; choosing a gender enables both the referral code and the access id.
        chooseGender(0);
        assertEquals("Male", gender.getText().toString());
        assertTrue(referral.isEnabled());
        assertTrue(signUp.findViewById(R.id.signup_access_id).isEnabled());

        // radio0 turns on the referral option and shows the code field; submitting with the field
        // empty raises the required-field toast.
        signUp.findViewById(R.id.radio0).performClick();
        assertEquals(View.VISIBLE, referral.getVisibility());
        signUp.findViewById(R.id.signup_button).performClick();
        assertEquals(signUp.getString(R.string.this_field_is_required), ShadowToast.getTextOfLatestToast());
        // Settling first lets pending work finish, so the absence of an OTP request proves the
        // empty code stopped submission before any server call.
        settle();
        assertNull(server.store.lastRequest("/mobilepatient/RequestOTP"));

        referral.setText("DRREF1");
        ((EditText) signUp.findViewById(R.id.signup_access_id)).setText("CARE2024");
        signUp.findViewById(R.id.signup_button).performClick();
        Dialog otp = dialogWith(R.id.enterOTP);
        assertEquals("OTP sent to \n+919123456780", ((TextView) otp.findViewById(R.id.verificationHintText2)).getText().toString());
        ((EditText) otp.findViewById(R.id.enterOTP)).setText(server.store.otps.get("+919123456780"));
        otp.findViewById(R.id.verifyOTP).performClick();
        // The referral code is checked only after the OTP is verified, so its refusal appears as a
        // message after verification rather than on submit.
        SettingsHarness.awaitMessage("DRREF1 is not a valid referral code");

        referral.setText("DRMEHTA21");
        signUp.findViewById(R.id.signup_button).performClick();
        // The second submission sends a new OTP, so the code is read from the store again rather
        // than reused.
        otp = dialogWith(R.id.enterOTP);
        ((EditText) otp.findViewById(R.id.enterOTP)).setText(server.store.otps.get("+919123456780"));
        otp.findViewById(R.id.verifyOTP).performClick();

        Dialog done = dialogWith(R.id.registration_ok_btn);
        JSONArray patients = server.store.list("patients");
        // The newly created patient is the last entry in the store's list.
        JSONObject patient = patients.getJSONObject(patients.length() - 1);
        assertEquals(patient.getString("MedicalId"), ((TextView) done.findViewById(R.id.verificationHintText)).getText().toString());
        assertEquals("+919123456780", patient.getString("phone"));
        assertEquals("1988-11-02", patient.getString("dob"));
        assertEquals("IN", patient.getString("country"));
        // A valid referral leaves referralStatus at 1 and subscribed set to true on the new
        // patient.
        assertEquals(1, patient.getInt("referralStatus"));
        assertTrue(patient.getBoolean("subscribed"));
        done.findViewById(R.id.registration_ok_btn).performClick();
        WelcomeActivity welcome = follow(WelcomeActivity.class);
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // The session id saved in preferences must map, on the server, to the new patient's id,
        // which shows that the welcome screen opens signed in.
        assertEquals(patient.getString("PatientId"), server.store.sessions.get(prefs.getSessionId()).getString("PatientId"));
        ChangeReferralsCodeActivity referrals = launch(ChangeReferralsCodeActivity.class);
        RecyclerView list = referrals.findViewById(R.id.referralslist);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("DRMEHTA21", SettingsHarness.text(SettingsHarness.rows(list).get(0), R.id.referralCode));

        Utils.signOut(welcome);
        // After signing out, logging in with the same country, number and date of birth must
        // resolve to the same patient.
        assertEquals(patient.getString("PatientId"), LoginViaMedicalIdTest.logInWithCode(server, "IN", "9123456780", 1988, 11, 2));
    }
}
