/*
 * Checks the insurance form. It is filled in, saved to the server, and reopened to get the same
 * values back. The date of birth is stored as year-month-day but shown as month-day-year. The
 * phone is stored with its country code and split back into the picker and the local number. Name,
 * date of birth and insurance id are required, while company and group number are not. A stored
 * record with a blank date opens with the date empty, and a failed load is reported.
 */
package com.zaldabex.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.telephony.PhoneNumberUtils;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;
import com.zaldabex.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InsuranceActivityTest extends SettingsHarness {

    @Test
    public void savedInsuranceComesBackWhenTheScreenReopens() throws Exception {
        signIn();
        InsuranceActivity form = launch(InsuranceActivity.class);
        // Waits for the first fetch and lets it finish before typing, so the typed values are the
        // last ones written to the fields.
        awaitTrue(() -> server.store.lastRequest("/mobilepatient/GetPatientInsurance") != null);
        settle();
        field(form, R.id.insurance_patient_name).setText("Asha Rao");
        // These year, month and day values come back zero-padded as year-month-day on the server
        // and month-day-year in the field. This shows the month argument counts from 1.
        pickDate(form.findViewById(R.id.insurance_dob), 1990, 5, 14);
        field(form, R.id.insurance_company_name).setText("Star Health");
        field(form, R.id.insurance_id).setText("SH-4471");
        field(form, R.id.insurance_group_no).setText("G12");
        ((CountryCodePicker) form.findViewById(R.id.country_codes)).setCountryForNameCode("IN");
        field(form, R.id.insurance_mobile_no).setText("9876543210");
        form.findViewById(R.id.insurance_save).performClick();
        await(() -> "Insurance details saved".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = patient().getJSONObject("insurance");
        assertEquals("1990-05-14", saved.getString("DOB"));
        // The stored phone joins the picked country code to the local number.
        assertEquals("+919876543210", saved.getString("PhoneNumber"));

        InsuranceActivity again = launch(InsuranceActivity.class);
        await(() -> field(again, R.id.insurance_id).length() > 0);
        assertEquals("Asha Rao", field(again, R.id.insurance_patient_name).getText().toString());
        assertEquals("05-14-1990", field(again, R.id.insurance_dob).getText().toString());
        assertEquals("Star Health", field(again, R.id.insurance_company_name).getText().toString());
        assertEquals("G12", field(again, R.id.insurance_group_no).getText().toString());
        assertEquals("91", ((CountryCodePicker) again.findViewById(R.id.country_codes)).getSelectedCountryCode());
        // Separators the phone field may insert are stripped, and a leading 0 is dropped, before
        // comparing with the typed digits.
        assertEquals("9876543210", PhoneNumberUtils.stripSeparators(field(again, R.id.insurance_mobile_no).getText().toString()).replaceFirst("^0", ""));

        // Saving the reopened form again changes the insurer and sends the same date of birth.
        field(again, R.id.insurance_company_name).setText("Care Plus");
        again.findViewById(R.id.insurance_save).performClick();
        awaitTrue(() -> "Care Plus".equals(patient().optJSONObject("insurance").optString("Insurer")));
        // Re-saving a loaded record sends the date of birth in the server's year-month-day form,
        // not the month-day-year form shown in the field.
        assertEquals("1990-05-14", server.store.lastRequest("/mobilepatient/PatientInsurance").getString("DOB"));
    }

    @Test
    public void emptyRequiredFieldsAreMarkedAndNothingIsSent() throws Exception {
        signIn();
        InsuranceActivity form = launch(InsuranceActivity.class);
        awaitTrue(() -> server.store.lastRequest("/mobilepatient/GetPatientInsurance") != null);
        settle();
        field(form, R.id.insurance_company_name).setText("Star Health");
        form.findViewById(R.id.insurance_save).performClick();
        settle();
        // Only the three required empty fields get an error; the filled company field and the
        // optional group field do not.
        assertNotNull(field(form, R.id.insurance_patient_name).getError());
        assertNotNull(field(form, R.id.insurance_dob).getError());
        assertNotNull(field(form, R.id.insurance_id).getError());
        assertNull(field(form, R.id.insurance_company_name).getError());
        assertNull(field(form, R.id.insurance_group_no).getError());
        assertNull(server.store.lastRequest("/mobilepatient/PatientInsurance"));
    }

    @Test
    public void aRecordWithoutADateOfBirthOpensWithTheDateBlankAndAFailedLoadSaysSo() throws Exception {
        signIn();
        patient().put("insurance", new JSONObject().put("Name", "Asha Rao").put("DOB", "").put("Insurer", "Star Health")
                .put("InsuranceId", "SH-4471").put("GroupId", "").put("PhoneNumber", ""));
        InsuranceActivity form = launch(InsuranceActivity.class);
        await(() -> field(form, R.id.insurance_id).length() > 0);
        assertEquals("", field(form, R.id.insurance_dob).getText().toString());
        assertEquals("Star Health", field(form, R.id.insurance_company_name).getText().toString());

        // With the server stopped, opening the form again must report the connection failure.
        server.stop();
        launch(InsuranceActivity.class);
        awaitMessage("java.net.ConnectException: Connection refused");
    }

    private static EditText field(InsuranceActivity form, int id) {
        return form.findViewById(id);
    }
}
