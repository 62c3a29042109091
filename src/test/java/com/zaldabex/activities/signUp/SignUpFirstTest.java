/*
 * Exercises the three-step sign-up: names first, then contact details that depend on the country,
 * then gender, date of birth and address, followed by an OTP dialog. reachLastStep fills the first
 * two screens and returns the last one, adding home and work numbers for US, where that layout is
 * shown. The tests cover a full US sign-up followed by login, typed values kept across Previous, a
 * server refusal of an already registered email, a wrong OTP followed by a resend after the
 * countdown, and a state list that cannot load. Several helpers come from SignUpActivityTest and
 * LoginViaMedicalIdTest.
 */
package com.zaldabex.activities.signUp;

import static com.zaldabex.activities.signUp.SignUpActivityTest.chooseGender;
import static com.zaldabex.activities.signUp.SignUpActivityTest.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.EditText;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.activities.WelcomeActivity;
import com.zaldabex.activities.loginActivities.LoginViaMedicalId;
import com.zaldabex.activities.loginActivities.LoginViaMedicalIdTest;
import com.zaldabex.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The three-step sign-up: SignUpFirst, SignUpThree, SignUpTwo. */
public class SignUpFirstTest extends AppHarness {

    @Before
    public void grantPermissions() {
        // The full sign-up test ends by logging in, which needs the login permissions to be
        // granted first.
        LoginViaMedicalIdTest.grantLoginPermissions();
    }

    /**
     * With a string argument this overload types into an EditText; the one below without it reads
     * any TextView's text.
     */
    private static void text(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Steps one and two: the names, then contact details for the country; returns step three. */
    private static SignUpTwo reachLastStep(SignUpFirst first, String country, String email, String mobile) {
        text(first, R.id.signup_first_name, "Maya");
        text(first, R.id.signup_last_name, "Lopez");
        first.findViewById(R.id.btn_next).performClick();
        // Next on the names screen starts SignUpThree, which holds the contact details.
        SignUpThree three = follow(SignUpThree.class);
        ((CountryCodePicker) three.findViewById(R.id.signup_country_code_dropdown)).setCountryForNameCode(country);
        text(three, R.id.signupemail, email);
        text(three, R.id.signupmobileno, mobile);
        // Only US shows the extra phone layout; for other countries those fields are left as they
        // are.
        if (country.equals("US")) {
            assertEquals(View.VISIBLE, three.findViewById(R.id.layout_phone).getVisibility());
            text(three, R.id.signup_mobile_no_home, "2025550144");
            text(three, R.id.signup_mobile_no_work, "2025550145");
        }
        three.findViewById(R.id.btn_next).performClick();
        // Next on the contact screen starts SignUpTwo, the last step.
        return follow(SignUpTwo.class);
    }

    @Test
    public void aNewPatientInTheUnitedStatesSignsUpInThreeStepsAndThenLogsIn() throws Exception {
        LoginViaMedicalId login = launch(LoginViaMedicalId.class);
        // btn_signup starts the three-step flow, while creataccount in the other test starts the
        // one-page form.
        login.findViewById(R.id.btn_signup).performClick();
        SignUpTwo two = reachLastStep(follow(SignUpFirst.class), "US", "maya@mail.example", "2025550143");

        Spinner states = two.findViewById(R.id.pm_states_dropdown);
        // For US the state spinner is filled from the server, and four entries are expected; the
        // city field is visible for this country.
        await(() -> states.getAdapter() != null && states.getAdapter().getCount() == 4);
        assertEquals(View.VISIBLE, two.findViewById(R.id.layout_city).getVisibility());
        two.findViewById(R.id.pm_gender_dropdown).performClick();
        // Index 1 is Female, which is stored as the gender.
        chooseGender(1);
        // The month is one-based: 1985, 3, 9 displays as 03/09/1985 in the US format and is stored
        // as 1985-03-09.
        pickDate(two, two.findViewById(R.id.pm_dob), 1985, 3, 9);
        assertEquals("03/09/1985", text(two, R.id.pm_dob));
        text(two, R.id.pm_address, "1 Main Street");
        text(two, R.id.pm_zipcode, "10001");
        states.setSelection(2);
        text(two, R.id.pm_city_dropdown, "New York");
        two.findViewById(R.id.btn_next).performClick();

        Dialog otp = dialogWith(R.id.enterOTP);
        ((EditText) otp.findViewById(R.id.enterOTP)).setText(server.store.otps.get("+12025550143"));
        otp.findViewById(R.id.verifyOTP).performClick();
        Dialog done = dialogWith(R.id.registration_ok_btn);
        JSONArray patients = server.store.list("patients");
        JSONObject patient = patients.getJSONObject(patients.length() - 1);
        assertEquals(patient.getString("MedicalId"), ((TextView) done.findViewById(R.id.verificationHintText)).getText().toString());
        assertEquals("Maya", patient.getString("FirstName"));
        assertEquals("1985-03-09", patient.getString("dob"));
        assertEquals("Female", patient.getString("gender"));
        assertEquals("US", patient.getString("country"));
        assertEquals("New York", patient.getString("state"));
        // The home number typed on the contact screen reaches the patient record as
        // home_phone_number.
        assertEquals("2025550144", patient.getString("home_phone_number"));
        done.findViewById(R.id.registration_ok_btn).performClick();
        WelcomeActivity welcome = follow(WelcomeActivity.class);

        Utils.signOut(welcome);
        // Logging in with the same country, number and date of birth must resolve to the patient
        // just created.
        assertEquals(patient.getString("PatientId"), LoginViaMedicalIdTest.logInWithCode(server, "US", "2025550143", 1985, 3, 9));
    }

    @Test
    public void thePreviousButtonsKeepWhatWasTyped() {
        // The first screen is kept so that its Next button can be pressed again after Previous has
        // finished the later screens.
        SignUpFirst first = launch(SignUpFirst.class);
        SignUpTwo two = reachLastStep(first, "US", "maya@mail.example", "2025550143");
        Spinner states = two.findViewById(R.id.pm_states_dropdown);
        await(() -> states.getAdapter() != null && states.getAdapter().getCount() == 4);
        two.findViewById(R.id.pm_gender_dropdown).performClick();
        chooseGender(2);
        pickDate(two, two.findViewById(R.id.pm_dob), 1985, 3, 9);
        text(two, R.id.pm_address, "1 Main Street");
        text(two, R.id.pm_zipcode, "10001");
        states.setSelection(3);
        text(two, R.id.pm_city_dropdown, "Austin");
        two.findViewById(R.id.btn_previous).performClick();
        // Previous finishes the last screen; the values typed there must survive for when it is
        // reopened.
        assertTrue(two.isFinishing());

        // Back on step two (a new instance stands for the one under step three), then Previous again.
        SignUpThree three = launch(SignUpThree.class);
        // A new SignUpThree instance already shows the earlier email, so the step's values are
        // kept beyond a single activity instance.
        assertEquals("maya@mail.example", text(three, R.id.signupemail));
        three.findViewById(R.id.btn_previous).performClick();
        assertTrue(three.isFinishing());
        // Next on the kept first screen brings up a fresh contact screen that still holds the
        // mobile and work numbers.
        first.findViewById(R.id.btn_next).performClick();
        SignUpThree threeAgain = follow(SignUpThree.class);
        assertEquals("2025550143", text(threeAgain, R.id.signupmobileno));
        assertEquals("2025550145", text(threeAgain, R.id.signup_mobile_no_work));
        ((CountryCodePicker) threeAgain.findViewById(R.id.signup_country_code_dropdown)).setCountryForNameCode("US");
        threeAgain.findViewById(R.id.btn_next).performClick();

        SignUpTwo again = follow(SignUpTwo.class);
        // Gender, date, address, zip code and city all come back as typed.
        assertEquals("Other", text(again, R.id.pm_gender_dropdown));
        assertEquals("03/09/1985", text(again, R.id.pm_dob));
        assertEquals("1 Main Street", text(again, R.id.pm_address));
        assertEquals("10001", text(again, R.id.pm_zipcode));
        assertEquals("Austin", text(again, R.id.pm_city_dropdown));
        Spinner statesAgain = again.findViewById(R.id.pm_states_dropdown);
        await(() -> statesAgain.getAdapter() != null && statesAgain.getAdapter().getCount() == 4);
        // Once the state list has loaded again, the spinner reselects Texas, which was position 3
        // when it was chosen.
        assertEquals("Texas", statesAgain.getSelectedItem());
    }

    @Test
    public void anEmailAlreadyRegisteredIsRefusedWithTheServersMessage() {
        SignUpThree three = launch(SignUpThree.class);
        ((CountryCodePicker) three.findViewById(R.id.signup_country_code_dropdown)).setCountryForNameCode("IN");
        text(three, R.id.signupemail, "Asha@mail.example");
        text(three, R.id.signupmobileno, "9123400000");
        // Next checks the email with the server before moving on.
        three.findViewById(R.id.btn_next).performClick();

        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The server's refusal text is shown in an alert, and no next activity is started.
        assertEquals("This email address is already registered", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aWrongCodeIsRefusedAndAfterTheCountdownANewCodeCanBeSent() throws Exception {
        // For India the address fields are not filled in, yet Next still reaches the OTP dialog.
        SignUpTwo two = reachLastStep(launch(SignUpFirst.class), "IN", "maya@mail.example", "9123400000");
        two.findViewById(R.id.pm_gender_dropdown).performClick();
        chooseGender(1);
        pickDate(two, two.findViewById(R.id.pm_dob), 1985, 3, 9);
        two.findViewById(R.id.btn_next).performClick();
        Dialog otp = dialogWith(R.id.enterOTP);
        String code = server.store.otps.get("+919123400000");
        ((EditText) otp.findViewById(R.id.enterOTP)).setText(code.equals("1111") ? "2222" : "1111");
        otp.findViewById(R.id.verifyOTP).performClick();

        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(two.getString(R.string.incorrect_otp), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A wrong code closes the OTP dialog and creates no patient, so the store keeps only the
        // one patient it already held.
        assertFalse(otp.isShowing());
        assertEquals(1, server.store.list("patients").length());

        two.findViewById(R.id.btn_next).performClick();
        Dialog second = dialogWith(R.id.enterOTP);
        // Pressing Next again shows a new dialog instance, whose countdown starts afresh.
        assertTrue(second != otp);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, second.findViewById(R.id.resendOtp).getVisibility());
        // After one second the resend link is still hidden and the timer reads between 01 : 10 and
        // 01 : 19.
        assertTrue(((TextView) second.findViewById(R.id.timerTime)).getText().toString().matches("01 : 1[0-9]"));
        // Eighty more seconds outlast any value the timer showed, so the countdown has ended and
        // resend becomes visible.
        ShadowLooper.idleMainLooper(80, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, second.findViewById(R.id.resendOtp).getVisibility());
        // Clearing the stored codes means the code read next can only come from the resend
        // request.
        server.store.otps.clear();
        second.findViewById(R.id.resendOtp).performClick();
        Dialog third = dialogWith(R.id.enterOTP);
        assertTrue(third != second);
        ((EditText) third.findViewById(R.id.enterOTP)).setText(server.store.otps.get("+919123400000"));
        third.findViewById(R.id.verifyOTP).performClick();
        dialogWith(R.id.registration_ok_btn);
        // The resent code verifies, and the second patient in the store is the new sign-up.
        assertEquals(2, server.store.list("patients").length());
    }

    @Test
    public void withoutTheStateListNextAsksForTheStateInsteadOfFailing() {
        // With the server stopped the state list cannot load, and that failure is shown in an
        // alert.
        server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUpTwo.class);
        // Here the country is passed by its full name under the country_code extra.
        intent.putExtra("country_code", "United States");
        SignUpTwo two = launch(SignUpTwo.class, intent);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        two.findViewById(R.id.pm_gender_dropdown).performClick();
        chooseGender(1);
        pickDate(two, two.findViewById(R.id.pm_dob), 1985, 3, 9);
        text(two, R.id.pm_address, "1 Main Street");
        text(two, R.id.pm_zipcode, "10001");
        text(two, R.id.pm_city_dropdown, "New York");
        two.findViewById(R.id.btn_next).performClick();

        // With no state selected, Next shows the required-details toast and the screen stays open
        // instead of failing.
        assertEquals(two.getString(R.string.please_enter_all_required_detail), ShadowToast.getTextOfLatestToast());
        assertFalse(two.isFinishing());
    }
}
