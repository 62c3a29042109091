/*
 * Drives the settings screen end to end under Robolectric. Each test signs in, launches
 * SettingNew_Activity, taps its views, and then checks three things: the intent started next, the
 * stored AppPreferences and what the test server holds. The prefs field gives tests shared access
 * to the same preferences the activity uses. Tests use it to seed referral status, session id,
 * subscription and country before a launch, and to read the results afterwards. The @After hook
 * puts the JVM default locale back to US, so a test that switches languages does not leave another
 * locale for the next test.
 */
package com.zaldabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.os.Environment;
import android.view.View;
import android.widget.Switch;

import androidx.core.content.FileProvider;

import com.zaldabex.R;
import com.zaldabex.activities.loginActivities.LoginViaMedicalId;
import com.zaldabex.activities.setting.AllergyActivity;
import com.zaldabex.activities.setting.ChangeMobileNumberActivity;
import com.zaldabex.activities.setting.ChangeReferralsCodeActivity;
import com.zaldabex.activities.setting.InsuranceActivity;
import com.zaldabex.activities.setting.MedicalHistoryActivity;
import com.zaldabex.activities.setting.MedicationsActivity;
import com.zaldabex.activities.setting.MyServicesActivity;
import com.zaldabex.activities.setting.PaymentHistoryActivity;
import com.zaldabex.activities.setting.PaymentMethodActivity;
import com.zaldabex.activities.setting.ProfileManagerActivity;
import com.zaldabex.activities.setting.SettingsHarness;
import com.zaldabex.activities.setting.SubscribeServicesActivity;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

public class SettingNew_ActivityTest extends SettingsHarness {

    /**
     * Built from the Robolectric application context, so it reads and writes the same preferences
     * as the activity under test.
     */
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    @After
    public void englishAgain() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void everyRowOpensItsScreen() throws Exception {
        signIn();
        // Referral status 1 is stored before launch so that the My referrals row, the last entry
        // in rows, is shown; the final assertion checks that it is visible.
        prefs.setReferralStatus(1);
        SettingNew_Activity settings = launch(SettingNew_Activity.class);
        // rows and screens are parallel arrays: the row at index i must open the screen at index
        // i, so an added row needs its screen at the same index. The profile image container and
        // the profile row both open ProfileManagerActivity.
        int[] rows = {R.id.profileManager, R.id.settings_profile_image_container, R.id.mobileNumber, R.id.medicationManager,
                R.id.allergy, R.id.medication_history, R.id.insurance_details, R.id.myService, R.id.subscribeService,
                R.id.paymentMethod, R.id.paymentHistory, R.id.myReferrals};
        Class<?>[] screens = {ProfileManagerActivity.class, ProfileManagerActivity.class, ChangeMobileNumberActivity.class,
                MedicationsActivity.class, AllergyActivity.class, MedicalHistoryActivity.class, InsuranceActivity.class,
                MyServicesActivity.class, SubscribeServicesActivity.class, PaymentMethodActivity.class,
                PaymentHistoryActivity.class, ChangeReferralsCodeActivity.class};
        // Each click is followed by one nextStarted call before the next click, so every assertion
        // pairs one row with the intent that row started.
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // The privacy row opens no activity of the app but an ACTION_VIEW intent whose data is the
        // policy page.
        settings.findViewById(R.id.privacy_policy).performClick();
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://service.example/privacy-policy/index.html", page.getDataString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.myReferrals).getVisibility());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
        String session = signIn();
        SettingNew_Activity settings = launch(SettingNew_Activity.class);
        settings.findViewById(R.id.logout).performClick();
        // Logout first shows a two-button confirmation dialog; nothing is ended until its OK
        // button is pressed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.two_buttons_dialog_ok).performClick();

        assertEquals(LoginViaMedicalId.class.getName(), nextStarted().getComponent().getClassName());
        // The session must be gone from the server, and the stored session id and stored patient
        // id must both be empty strings; a screen change alone is not enough.
        assertFalse(server.store.sessions.containsKey(session));
        assertEquals("", prefs.getSessionId());
        assertEquals("", prefs.getPatient().PatientId);
    }

    @Test
    public void anExpiredSessionSignsOutWhenTheScreenAsksForThePatient() throws Exception {
        signIn();
        // Swaps the valid session id for one the server does not know, so the patient lookup made
        // when the screen launches is answered as an expired session.
        prefs.setSessionId("S-gone");
        launch(SettingNew_Activity.class);
        assertEquals(LoginViaMedicalId.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Your session has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theReferralSwitchIsKeptByTheServerAndShowsMyReferrals() throws Exception {
        signIn();
        SettingNew_Activity settings = launch(SettingNew_Activity.class);
        Switch referrals = settings.findViewById(R.id.statusswitch);
        // A freshly signed-in patient starts with referrals off and the My referrals row gone.
        assertFalse(referrals.isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.myReferrals).getVisibility());

        referrals.performClick();
        // The toggle goes through the server, so the test waits for the confirmation message
        // before reading the server's patient record and the local preference.
        awaitMessage("Referrals turned on");
        assertEquals(1, patient().getInt("referralStatus"));
        assertEquals(1, (int) prefs.getReferralStatus());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.myReferrals).getVisibility());

        // A second click reverses the change; here only the server record and the row's visibility
        // are checked, not the stored preference.
        referrals.performClick();
        awaitMessage("Referrals turned off");
        assertEquals(0, patient().getInt("referralStatus"));
        assertEquals(View.GONE, settings.findViewById(R.id.myReferrals).getVisibility());
    }

    @Test
    public void choosingALanguageStoresItAndRestartsTheScreen() throws Exception {
        signIn();
        SettingNew_Activity settings = launch(SettingNew_Activity.class);
        assertEquals("Settings", settings.getTitle().toString());

        settings.findViewById(R.id.language).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hindi).performClick();
        // Choosing a language stores its code and finishes the current screen; the rebuilt screen
        // is taken from the next started intent.
        assertTrue(settings.isFinishing());
        assertEquals("hi", Utils.getLanguage(settings));
        SettingNew_Activity hindi = follow(SettingNew_Activity.class);
        // Title and version line now read in Hindi, which shows the new instance loads resources
        // for the stored language.
        assertEquals("सेटिंग्स", hindi.getTitle().toString());
        assertEquals("संस्करण 2.4.1", text(hindi.getWindow().getDecorView(), R.id.version_name));

        hindi.findViewById(R.id.language).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.english).performClick();
        SettingNew_Activity english = follow(SettingNew_Activity.class);
        assertEquals("Settings", english.getTitle().toString());

        // For Portuguese, only the stored code and a successful restart are checked, not
        // translated text.
        english.findViewById(R.id.language).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.portuguese).performClick();
        assertTrue(english.isFinishing());
        assertEquals("pt", Utils.getLanguage(english));
        follow(SettingNew_Activity.class);
    }

    @Test
    public void theBugReportMailCarriesTheLogFileThroughTheFileProvider() throws Exception {
        signIn();
        // Writes a known line to the log before launch, so the attachment has content that can be
        // found afterwards.
        Utils.printLogs("bug report test line");
        SettingNew_Activity settings = launch(SettingNew_Activity.class);
        settings.findViewById(R.id.bugReport).performClick();

        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zaldabex.provider", attachment.getAuthority());
        // Where the log file is expected on external storage; its length is compared with the size
        // the provider reports.
        File log = new File(Environment.getExternalStorageDirectory(), "EasyVitals/log/logcat_patient.txt");
        // The provider as the manifest declares it (Robolectric starts none by itself) finds the
        // file that Utils.logfile wrote behind the attachment.
        FileProvider provider = Robolectric.buildContentProvider(FileProvider.class).create(settings.getPackageManager()
                .resolveContentProvider("com.zaldabex.provider", PackageManager.GET_META_DATA)).get();
        // A query on the content URI with no projection returns FileProvider's default columns,
        // the display name and the size.
        try (Cursor found = provider.query(attachment, null, null, null, null)) {
            assertTrue(found.moveToFirst());
            assertEquals("logcat_patient.txt", found.getString(found.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(log.length(), found.getLong(found.getColumnIndex(OpenableColumns.SIZE)));
        }
        // Reading the file as UTF-8 confirms it holds the line written at the start of the test.
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("bug report test line"));
    }

    @Test
    public void theVersionLineAndThePaymentSectionAsCoded() throws Exception {
        signIn();
        SettingNew_Activity settings = launch(SettingNew_Activity.class);
        assertEquals("Version 2.4.1", text(settings.getWindow().getDecorView(), R.id.version_name));
        assertEquals("Asha Rao", text(settings.getWindow().getDecorView(), R.id.user_name));
        // Subscribed (the flag reads true until stored otherwise): no payment section.
        assertEquals(View.GONE, settings.findViewById(R.id.payment_layout).getVisibility());

        // Subscription false alone still leaves the payment section gone. Only after country
        // status US is also stored does a fresh launch show it, so both settings are needed.
        prefs.setSubscription_type(false);
        assertEquals(View.GONE, launch(SettingNew_Activity.class).findViewById(R.id.payment_layout).getVisibility());
        prefs.setCountryStatus("US");
        assertEquals(View.VISIBLE, launch(SettingNew_Activity.class).findViewById(R.id.payment_layout).getVisibility());
    }
}
