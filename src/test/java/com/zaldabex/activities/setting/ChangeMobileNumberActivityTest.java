/*
 * Tests changing a patient's mobile number. The screen requests a code for the new number, and the
 * request button stays disabled while a countdown runs. A matching code saves the number and moves
 * on to the video call request screen. After signing out, logging in with the new number leads to
 * code verification. Other tests cover a number held by another patient, a wrong code, the
 * countdown expiring and re-enabling the button, and a server that cannot be reached.
 */
package com.zaldabex.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;
import com.zaldabex.R;
import com.zaldabex.activities.SettingNew_Activity;
import com.zaldabex.activities.loginActivities.LoginVerifyOTPActivity;
import com.zaldabex.activities.loginActivities.LoginViaMedicalId;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;
import com.zaldabex.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class ChangeMobileNumberActivityTest extends SettingsHarness {

    /**
     * The ten digits typed with India picked are expected in international form with the +91
     * prefix, which is also the key the server stores codes under.
     */
    private static final String NEW_NUMBER = "+919123456780";

    @Test
    public void theNewNumberIsChangedWithItsCodeAndThenLogsIn() throws Exception {
        signIn();
        launch(SettingNew_Activity.class).findViewById(R.id.mobileNumber).performClick();
        ChangeMobileNumberActivity screen = follow(ChangeMobileNumberActivity.class);
        // The number is typed with a space, and NEW_NUMBER has none, so the space must be dropped
        // before the request.
        requestCode(screen, "91234 56780");
        await(() -> "An OTP has been sent to your mobile number.".equals(ShadowToast.getTextOfLatestToast()));
        Button getCode = screen.findViewById(R.id.verifywithotp);
        // While the countdown runs, the request button is disabled and the timer text contains " :
        // ".
        assertFalse(getCode.isEnabled());
        assertTrue(text(screen.getWindow().getDecorView(), R.id.timerTime).contains(" : "));

        ((EditText) screen.findViewById(R.id.enterOTP)).setText(server.store.otps.get(NEW_NUMBER));
        screen.findViewById(R.id.chnagenumber).performClick();
        assertEquals(VideoCallRequestActivity_New.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Mobile number changed", ShadowToast.getTextOfLatestToast());
        // The saved patient record now carries the new number in international form.
        assertEquals(NEW_NUMBER, patient().getString("phone"));

        // Signed out, the patient logs in with the new number and is asked for the login code.
        new AppPreferences(RuntimeEnvironment.getApplication()).setSessionId("");
        LoginViaMedicalId login = launch(LoginViaMedicalId.class);
        ((CountryCodePicker) login.findViewById(R.id.country_code_dropdown)).setCountryForNameCode("IN");
        ((EditText) login.findViewById(R.id.editMedicalId)).setText("9123456780");
        ((EditText) login.findViewById(R.id.editDOB)).setText("14/05/1990");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginVerifyOTPActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aWrongCodeOrATakenNumberIsRefusedAndTheCountdownFreesTheButton() throws Exception {
        signIn();
        // A second patient already holds this number, so verifying it must fail with the
        // already-registered message.
        server.store.list("patients").put(new JSONObject().put("PatientId", "502").put("phone", "+919123456789"));
        ChangeMobileNumberActivity screen = launch(ChangeMobileNumberActivity.class);
        requestCode(screen, "9123456789");
        await(() -> server.store.otps.containsKey("+919123456789"));
        ((EditText) screen.findViewById(R.id.enterOTP)).setText(server.store.otps.get("+919123456789"));
        screen.findViewById(R.id.chnagenumber).performClick();
        awaitMessage("This mobile number is already registered");

        requestCode(screen, "9123456780");
        await(() -> server.store.otps.containsKey(NEW_NUMBER));
        ((EditText) screen.findViewById(R.id.enterOTP)).setText("wrong");
        screen.findViewById(R.id.chnagenumber).performClick();
        awaitMessage("Invalid OTP");
        assertEquals("+919876543210", patient().getString("phone"));

        // Advancing the main looper by 81 simulated seconds is expected to outlast the countdown.
        // After that the button is enabled again and the timer text is empty.
        ShadowLooper.idleMainLooper(81, TimeUnit.SECONDS);
        assertTrue(screen.findViewById(R.id.verifywithotp).isEnabled());
        assertEquals("", text(screen.getWindow().getDecorView(), R.id.timerTime));
    }

    @Test
    public void aChangeThatCannotReachTheServerSaysSo() throws Exception {
        signIn();
        ChangeMobileNumberActivity screen = launch(ChangeMobileNumberActivity.class);
        requestCode(screen, "9123456780");
        await(() -> server.store.otps.containsKey(NEW_NUMBER));
        ((EditText) screen.findViewById(R.id.enterOTP)).setText(server.store.otps.get(NEW_NUMBER));
        // The server is stopped only after the code was issued, so just the change request fails.
        // Its connection exception text is shown as it is.
        server.stop();
        screen.findViewById(R.id.chnagenumber).performClick();
        awaitMessage("java.net.ConnectException: Connection refused");
        assertEquals("+919876543210", patient().getString("phone"));
    }

    /**
     * Picks India before typing so the number is read with that country code, then taps the code
     * request button.
     */
    private static void requestCode(ChangeMobileNumberActivity screen, String number) {
        ((CountryCodePicker) screen.findViewById(R.id.countrycodepicker)).setCountryForNameCode("IN");
        ((EditText) screen.findViewById(R.id.mobilenumber)).setText(number);
        screen.findViewById(R.id.verifywithotp).performClick();
    }
}
