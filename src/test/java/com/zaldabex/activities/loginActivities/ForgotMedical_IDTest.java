/*
 * Covers recovering a forgotten medical id. The patient enters country, number and birth date, and
 * the server stores a code for that phone. Entering the code in VerifyOTPActivity's four
 * one-character fields reveals the medical id. find fills the form through the real date picker,
 * and enter types one character per field before pressing verify. Both tests reuse the login
 * test's permission grant so no permission request interrupts the flow.
 */
package com.zaldabex.activities.loginActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.zaldabex.AppHarness;
import com.zaldabex.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ForgotMedical_IDTest extends AppHarness {

    @Before
    public void grantPermissions() {
        LoginViaMedicalIdTest.grantLoginPermissions();
    }

    /**
     * month is 1-based here and converted for DatePickerDialog, which counts months from 0; for
     * May, 5 becomes 4.
     */
    private static void find(ForgotMedical_ID forgot, String number, int year, int month, int day) {
        ((CountryCodePicker) forgot.findViewById(R.id.forgotmedicalID_country_code_dropdown)).setCountryForNameCode("IN");
        ((EditText) forgot.findViewById(R.id.editMedicalId)).setText(number);
        forgot.findViewById(R.id.editDOB).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the picker's callback has written the date into the field before
        // the find button is pressed.
        ShadowLooper.idleMainLooper();
        forgot.findViewById(R.id.btn_find_ID).performClick();
    }

    /**
     * code must have at least four characters; each field gets one, in order.
     */
    private static void enter(VerifyOTPActivity verify, String code) {
        int[] fields = {R.id.editOTP1, R.id.editOTP2, R.id.editOTP3, R.id.editOTP4};
        for (int i = 0; i < 4; i++) {
            ((EditText) verify.findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
        verify.findViewById(R.id.btn_verify_otp).performClick();
    }

    @Test
    public void aPatientWhoForgotTheirMedicalIdGetsItWithTheCodeSentToTheirPhone() throws Exception {
        LoginViaMedicalId login = launch(LoginViaMedicalId.class);
        login.findViewById(R.id.forgot_Id).performClick();
        ForgotMedical_ID forgot = follow(ForgotMedical_ID.class);
        find(forgot, "9876543210", 1990, 5, 14);
        assertEquals("05-14-1990", ((EditText) forgot.findViewById(R.id.editDOB)).getText().toString());

        VerifyOTPActivity verify = follow(VerifyOTPActivity.class);
        String code = server.store.otps.get("+919876543210");
        // Picks a code that cannot be the one sent: 2222 if the real code is 1111, otherwise 1111.
        enter(verify, code.equals("1111") ? "2222" : "1111");
        await(() -> "The code is wrong or has already been used".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, verify.findViewById(R.id.medicalId_lay).getVisibility());
        // One press of delete in the last field clears that field alone
        EditText third = verify.findViewById(R.id.editOTP3), fourth = verify.findViewById(R.id.editOTP4);
        fourth.requestFocus();
        // A down event and an up event make one key press; the fourth field empties, the third
        // keeps its character and takes focus.
        verify.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        verify.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("", fourth.getText().toString());
        assertEquals(1, third.getText().length());
        assertTrue(third.hasFocus());

        // The real code reveals the medical id and hides the verify section.
        enter(verify, code);
        await(() -> verify.findViewById(R.id.medicalId_lay).getVisibility() == View.VISIBLE);
        assertEquals("ZX100501", ((TextView) verify.findViewById(R.id.medicalId)).getText().toString());
        assertEquals(View.GONE, verify.findViewById(R.id.verifyOtp).getVisibility());
    }

    @Test
    public void aNumberAndBirthDateOfNoPatientAreRefusedWithTheServersMessage() {
        ForgotMedical_ID forgot = launch(ForgotMedical_ID.class);
        // A birth date one year off matches no patient. The server's message shows, the screen
        // stays open and no code is stored.
        find(forgot, "9876543210", 1991, 5, 14);
        await(() -> "No patient with this mobile number and date of birth".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forgot.isFinishing());
        assertEquals(0, server.store.otps.size());
    }
}
