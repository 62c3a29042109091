/*
 * Tests the profile screen. open() waits until the server's record has filled the date of birth
 * before a test goes on. The first test edits the last name, email and birth date, saves, checks
 * the server record and the stored preferences, then opens the screen again to see the changes
 * read back. The second test checks that an invalid email is flagged on the field and that nothing
 * is sent.
 */
package com.zaldabex.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileManagerActivityTest extends AppHarness {

    private static String text(ProfileManagerActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The profile screen once the server's record has filled it (the date of birth comes only from there). */
    private static ProfileManagerActivity open() {
        // The date of birth is filled only from the server reply, so a non-empty date shows that
        // the fetch has been applied.
        ProfileManagerActivity profile = launch(ProfileManagerActivity.class);
        await(() -> !text(profile, R.id.profile_dob).isEmpty());
        return profile;
    }

    @Test
    public void aProfileChangeIsKeptByTheServer() throws Exception {
        signIn();
        ProfileManagerActivity profile = open();
        // The screen shows dates as dd/MM/yyyy.
        assertEquals("14/05/1990", text(profile, R.id.profile_dob));
        assertEquals("+919876543210", text(profile, R.id.profile_phone));

        ((EditText) profile.findViewById(R.id.profile_last_name)).setText("Rao Menon");
        ((EditText) profile.findViewById(R.id.profile_email)).setText("asha.menon@mail.example");
        profile.findViewById(R.id.profile_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are 0-based, so (1991, 0, 2) is 2 January 1991: it is shown as
        // 02/01/1991 and stored as 1991-01-02.
        picker.updateDate(1991, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the picker's button before the field is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("02/01/1991", text(profile, R.id.profile_dob));
        profile.findViewById(R.id.profile_save).performClick();
        // The screen finishes itself after a successful save.
        await(profile::isFinishing);
        assertEquals("Your profile has been updated.", ShadowToast.getTextOfLatestToast());

        JSONObject patient = server.store.patientById("501");
        assertEquals("Rao Menon", patient.getString("LastName"));
        assertEquals("1991-01-02", patient.getString("dob"));
        // The new last name is also written to the app's preferences, not only to the server.
        assertEquals("Rao Menon", new AppPreferences(RuntimeEnvironment.getApplication()).getPatientLname());

        // Opening the screen again reads the record back from the server, proving the changes were
        // kept.
        ProfileManagerActivity again = open();
        assertEquals("02/01/1991", text(again, R.id.profile_dob));
        assertEquals("asha.menon@mail.example", text(again, R.id.profile_email));
    }

    @Test
    public void anInvalidEmailIsRefusedBeforeSaving() throws Exception {
        signIn();
        ProfileManagerActivity profile = open();
        ((EditText) profile.findViewById(R.id.profile_email)).setText("asha@");
        profile.findViewById(R.id.profile_save).performClick();
        settle();
        assertNotNull(((EditText) profile.findViewById(R.id.profile_email)).getError());
        assertNull(server.store.lastRequest("/mobilepatient/UpdatePatientInformation"));
        // A refused save leaves the screen open.
        assertFalse(profile.isFinishing());
    }
}
