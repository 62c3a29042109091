/*
 * Exercises login by mobile number and date of birth against the test server. It covers the form,
 * the one-time code screen, sessions, stored preferences, and the dialog or toast for each
 * refusal. logIn fills the country picker, number and date picker and taps login; logInWithCode
 * continues through the code screen and is public and static so other tests can log in the same
 * way. Tests check both what the screens show and what the server recorded: the last request body,
 * the codes it holds per phone number and the sessions it keeps.
 */
package com.zaldabex.activities.loginActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.activities.SplashActivity;
import com.zaldabex.activities.WelcomeActivity;
import com.zaldabex.activities.setting.MyServicesActivity;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;
import com.zaldabex.server.StandInServer;
import com.zaldabex.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


public class LoginViaMedicalIdTest extends AppHarness {

    /**
     * Reads the same application preferences the login screens write, so tests can check the
     * stored session and patient.
     */
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    /** The permissions the login screen asks for at start, granted so that it starts no request for them. */
    @Before
    public void grantPermissions() {
        grantLoginPermissions();
    }

    /**
     * Static so ForgotMedical_IDTest can grant the same set before its screens start.
     */
    public static void grantLoginPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
                "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.CAMERA");
    }

    /** Fills the form as a patient does (India, number, date of birth from the picker) and taps login. */
    static void logIn(LoginViaMedicalId login, String number, int year, int month, int day) {
        // Defaults the country to India.
        logIn(login, "IN", number, year, month, day);
    }

    /**
     * month is passed unchanged to pickDate, in the 1-based form a patient reads.
     */
    public static void logIn(LoginViaMedicalId login, String country, String number, int year, int month, int day) {
        ((CountryCodePicker) login.findViewById(R.id.country_code_dropdown)).setCountryForNameCode(country);
        ((EditText) login.findViewById(R.id.editMedicalId)).setText(number);
        pickDate(login, login.findViewById(R.id.editDOB), year, month, day);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in from the login screen that is started next, with the code sent; returns the session's PatientId. */
    public static String logInWithCode(StandInServer server, String country, String number, int year, int month, int day) throws Exception {
        logIn(follow(LoginViaMedicalId.class), country, number, year, month, day);
        LoginVerifyOTPActivity verify = follow(LoginVerifyOTPActivity.class);
        String phone = new JSONObject(verify.getIntent().getStringExtra("data")).getString("phone");
        ((EditText) verify.findViewById(R.id.editOTP)).setText(server.store.otps.get(phone));
        verify.findViewById(R.id.btn_verify_otp).performClick();
        follow(WelcomeActivity.class);
        String session = new AppPreferences(RuntimeEnvironment.getApplication()).getSessionId();
        return server.store.sessions.get(session).getString("PatientId");
    }

    @Test
    public void aPatientLogsInWithTheCodeSentToTheirPhoneAndReachesHome() throws Exception {
        launch(SplashActivity.class);
        LoginViaMedicalId login = follow(LoginViaMedicalId.class);
        // The number is typed with a space; the request below shows it sent with the country code
        // prefixed and no space, and the date formatted as year-month-day.
        logIn(login, "98765 43210", 1990, 5, 14);

        LoginVerifyOTPActivity verify = follow(LoginVerifyOTPActivity.class);
        JSONObject sent = server.store.lastRequest("/mobileaccount/GetLoginOTP");
        assertEquals("+919876543210", sent.getString("LoginField"));
        assertEquals("1990-05-14", sent.getString("DOB"));
        assertEquals("A one-time code has been sent to +919876543210",
                ((TextView) verify.findViewById(R.id.txtOtpMessage)).getText().toString());

        ((EditText) verify.findViewById(R.id.editOTP)).setText(server.store.otps.get("+919876543210"));
        verify.findViewById(R.id.btn_verify_otp).performClick();
        WelcomeActivity welcome = follow(WelcomeActivity.class);

        assertEquals("501", server.store.sessions.get(prefs.getSessionId()).getString("PatientId"));
        assertEquals("ZX100501", prefs.getPatient().MedicalId);
        assertTrue(((TextView) welcome.findViewById(R.id.textPName)).getText().toString().contains("Asha Rao"));
        // Advances the main looper by five seconds of fake time, after which the welcome screen
        // has started the call request screen.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(VideoCallRequestActivity_New.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessageAndARightCodeWorksOnlyOnce() throws Exception {
        LoginViaMedicalId login = launch(LoginViaMedicalId.class);
        logIn(login, "9876543210", 1990, 5, 14);
        Intent toVerify = nextStarted();
        LoginVerifyOTPActivity verify = launch(LoginVerifyOTPActivity.class, toVerify);
        String code = server.store.otps.get("+919876543210");

        ((EditText) verify.findViewById(R.id.editOTP)).setText(code.equals("1111") ? "2222" : "1111");
        verify.findViewById(R.id.btn_verify_otp).performClick();
        await(() -> "The code is wrong or has already been used".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The refused code stores no session.
        assertEquals("", prefs.getSessionId());

        ((EditText) verify.findViewById(R.id.editOTP)).setText(code);
        verify.findViewById(R.id.btn_verify_otp).performClick();
        follow(WelcomeActivity.class);
        String session = prefs.getSessionId();

        // Clears the recorded dialogs so the next await cannot match the earlier refusal.
        ShadowAlertDialog.reset();
        // Relaunching the code screen with the same intent submits the already used code again.
        // The server refuses it, the stored session is unchanged and the server still holds one
        // session.
        LoginVerifyOTPActivity again = launch(LoginVerifyOTPActivity.class, toVerify);
        ((EditText) again.findViewById(R.id.editOTP)).setText(code);
        again.findViewById(R.id.btn_verify_otp).performClick();
        await(() -> "The code is wrong or has already been used".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(session, prefs.getSessionId());
        assertEquals(1, server.store.sessions.size());
    }

    @Test
    public void afterSigningOutTheDeviceOnWhichACodeWasConfirmedLogsInDirectly() throws Exception {
        // Sets a known Android device id before the first login. After signing out, a login from
        // the same id goes straight to the welcome screen with no code screen, and the server
        // holds no code afterwards.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        LoginViaMedicalId login = launch(LoginViaMedicalId.class);
        logIn(login, "9876543210", 1990, 5, 14);
        LoginVerifyOTPActivity verify = follow(LoginVerifyOTPActivity.class);
        ((EditText) verify.findViewById(R.id.editOTP)).setText(server.store.otps.get("+919876543210"));
        verify.findViewById(R.id.btn_verify_otp).performClick();
        WelcomeActivity welcome = follow(WelcomeActivity.class);

        // Clears the stored session and starts the login screen that is followed next.
        com.zaldabex.utils.Utils.signOut(welcome);
        assertEquals("", prefs.getSessionId());
        login = follow(LoginViaMedicalId.class);
        logIn(login, "9876543210", 1990, 5, 14);
        follow(WelcomeActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("501", server.store.sessions.get(prefs.getSessionId()).getString("PatientId"));
        assertTrue(server.store.otps.isEmpty());
    }

    @Test
    public void anUnknownNumberAWrongBirthDateAndAnOutdatedAppShowTheirDialogs() throws Exception {
        LoginViaMedicalId login = launch(LoginViaMedicalId.class);
        // An unknown number, then a birth date one day off, then a newer forced app version each
        // show a dialog; the first two give the same invalid-data message.
        logIn(login, "9876500000", 1990, 5, 14);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(login.getString(R.string.err_invalid_data), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // reset clears the latest dialog so the next await waits for a new one instead of
        // returning the previous one at once.
        ShadowAlertDialog.reset();
        logIn(login, "9876543210", 1990, 5, 15);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(login.getString(R.string.err_invalid_data), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ShadowAlertDialog.reset();
        // The forced version is also checked at login; it refuses before any code is sent.
        server.store.data.getJSONObject("config").getJSONObject("Android").put("app_version", "2.5.0");
        server.store.data.getJSONObject("config").put("ForceUpdateAndroid", "true");
        logIn(login, "9876543210", 1990, 5, 14);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(login.getString(R.string.err_invalid_version), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(login.isFinishing());
        assertTrue(server.store.otps.isEmpty());
    }

    @Test
    public void theFormChecksItsFieldsAndTheConnectionBeforeSending() {
        LoginViaMedicalId login = launch(LoginViaMedicalId.class);
        ((CountryCodePicker) login.findViewById(R.id.country_code_dropdown)).setCountryForNameCode("IN");
        EditText number = login.findViewById(R.id.editMedicalId);
        // With a short number and no date, the toast is about the number, so the number is checked
        // first.
        number.setText("9876 543");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.err_invalid_medicalid), ShadowToast.getTextOfLatestToast());

        // With a valid number and no date, the toast is about the birth date.
        number.setText("9876543210");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.err_invalid_dob), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the connection check fail. The full form then gets a
        // no-internet dialog, and after pending work runs the server has received no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        logIn(login, "9876543210", 1990, 5, 14);
        assertEquals(login.getString(R.string.nointernate_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        settle();
        assertTrue(server.store.requests.isEmpty());
    }

    @Test
    public void aStoredSessionSkipsTheFormAndOpensHome() throws Exception {
        // A stored session from signIn makes the login screen finish and start the call request
        // screen at once, keeping the same session.
        String session = signIn();
        LoginViaMedicalId login = launch(LoginViaMedicalId.class);

        assertEquals(VideoCallRequestActivity_New.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(session, prefs.getSessionId());
    }

    @Test
    public void theSplashScreensNumberAndBirthDateLogInWithoutTyping() throws Exception {
        // The splash deep link fills the form: the number appears without its country code and the
        // date in day/month/year order. The login then continues on its own to the code screen,
        // sending the date as year-month-day.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        link.putExtra("mobileNo", "+919876543210");
        link.putExtra("dob", "05/14/1990");
        launch(SplashActivity.class, link);

        LoginViaMedicalId login = follow(LoginViaMedicalId.class);
        assertEquals("9876543210", ((EditText) login.findViewById(R.id.editMedicalId)).getText().toString());
        assertEquals("14/05/1990", ((EditText) login.findViewById(R.id.editDOB)).getText().toString());
        LoginVerifyOTPActivity verify = follow(LoginVerifyOTPActivity.class);
        assertEquals("1990-05-14", server.store.lastRequest("/mobileaccount/GetLoginOTP").getString("DOB"));
        assertEquals("+919876543210", new JSONObject(verify.getIntent().getStringExtra("data")).getString("phone"));
    }

    @Test
    public void theLanguageSwitchRelabelsTheScreen() {
        LoginViaMedicalId login = launch(LoginViaMedicalId.class);
        // Picking Hindi relabels the open screen without restarting it and closes the dialog;
        // picking English afterwards restores the English labels.
        login.findViewById(R.id.language_selection).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.hindi).performClick();

        assertEquals("लॉगिन", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
        assertEquals("हिंदी", ((TextView) login.findViewById(R.id.language_selection)).getText().toString());
        assertEquals("hi", com.zaldabex.utils.Utils.getLanguage(login));
        assertFalse(dialog.isShowing());

        login.findViewById(R.id.language_selection).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.english).performClick();
        assertEquals("LOGIN", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
        assertEquals("Do not have an account ?", ((TextView) login.findViewById(R.id.singuptext)).getText().toString());
    }

    @Test
    public void aSessionExpiredAnswerSignsOutToTheLoginScreen() throws Exception {
        // Removes the new session from the server while the app still holds its id, so the next
        // request is answered as an expired session.
        server.store.sessions.remove(signIn());
        // The services list belongs to another part of the server; here it answers a closed
        // session as the app's endpoints do.
        server.route("/mobileservice/GetServiceStatus", request -> server.store.patient(request.json()) == null
                ? StandInServer.reply(1, "Your session has expired", null) : StandInServer.reply(2, "No services", null));
        // The services screen gets the expired answer and signs out. The toast shows the server's
        // message, the stored session and patient id are emptied, and the login screen is started
        // and stays open.
        launch(MyServicesActivity.class);

        LoginViaMedicalId login = follow(LoginViaMedicalId.class);
        assertEquals("Your session has expired", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getSessionId());
        assertEquals("", prefs.getPatient().PatientId);
        assertFalse(login.isFinishing());
    }
}
