/*
 * Tests the medical history screen. A diagnosis is added through a dialog with name, diagnosis
 * date and comment. It is edited to resolved with a resolved date, and deleted after confirmation.
 * The server store "medicalHistory" holds dates as year-month-day, while rows show day/month/year.
 * An unresolved diagnosis shows N/A and has no iscured value. Other tests cover missing dates, a
 * resolved date before the diagnosis date, a cancelled resolved choice, saving after a failed
 * fetch, and an edit switched to resolved with no date.
 */
package com.zaldabex.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.activities.navDrawer.OptionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MedicalHistoryActivityTest extends SettingsHarness {

    @Test
    public void aDiagnosisIsAddedThenResolvedAndDeletedFromTheOptionsTab() throws Exception {
        signIn();
        launch(OptionActivity.class).findViewById(R.id.currentdiagnosis).performClick();
        MedicalHistoryActivity screen = follow(MedicalHistoryActivity.class);
        await(() -> screen.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.medical_history_fab).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.dialog_diagnosis_name)).setText("Asthma");
        pickDate(add.findViewById(R.id.dialog_diagnosis_date), 2020, 3, 1);
        ((EditText) add.findViewById(R.id.dialog_diagnosis_comment)).setText("Mild");
        add.findViewById(R.id.dialog_diagnosis_save).performClick();
        RecyclerView list = screen.findViewById(R.id.medical_history_recycler);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Reads the stored record directly so the server's date format can be checked.
        JSONObject row = stored("medicalHistory").getJSONObject(0);
        assertEquals("2020-03-01", row.getString("diagnose_date"));
        // A new diagnosis is saved with iscured null, not 0.
        assertTrue(row.isNull("iscured"));
        View card = rows(list).get(0);
        // The row shows the diagnosis date as day/month/year, while the store keeps
        // year-month-day.
        assertEquals("01/03/2020", text(card, R.id.diagnosis_date));
        assertEquals("N/A", text(card, R.id.resolved_date));

        card.findViewById(R.id.diagnosis_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Asthma", ((EditText) edit.findViewById(R.id.dialog_diagnosis_name)).getText().toString());
        // Choosing resolved reveals the resolved date field.
        edit.findViewById(R.id.radio_resolved).performClick();
        View resolved = edit.findViewById(R.id.dialog_resolved_date);
        assertEquals(View.VISIBLE, resolved.getVisibility());
        // A resolved date before the diagnosis date is refused with a toast, and the field keeps
        // N/A.
        pickDate(resolved, 2019, 12, 31);
        assertEquals("The end date must be on or after the start date.", ShadowToast.getTextOfLatestToast());
        assertEquals("N/A", ((EditText) resolved).getText().toString());
        pickDate(resolved, 2021, 6, 30);
        edit.findViewById(R.id.dialog_diagnosis_save).performClick();
        // Saving the resolved edit sets iscured to 1 and stores the resolved date as
        // year-month-day.
        awaitTrue(() -> stored("medicalHistory").getJSONObject(0).optInt("iscured") == 1);
        assertEquals("2021-06-30", stored("medicalHistory").getJSONObject(0).getString("cured_date"));
        await(() -> "30/06/2021".equals(text(rows(list).get(0), R.id.resolved_date)));

        rows(list).get(0).findViewById(R.id.diagnosis_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.two_buttons_dialog_ok).performClick();
        await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, stored("medicalHistory").length());
    }

    @Test
    public void aMissingDateOrResolvedDateKeepsTheDialogOpenAndSendsNothing() throws Exception {
        signIn();
        MedicalHistoryActivity screen = launch(MedicalHistoryActivity.class);
        screen.findViewById(R.id.medical_history_fab).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.dialog_diagnosis_name)).setText("Asthma");
        add.findViewById(R.id.dialog_diagnosis_save).performClick();
        // The diagnosis date is still empty, so the save is refused.
        assertEquals("Please enter all required details.", ShadowToast.getTextOfLatestToast());

        pickDate(add.findViewById(R.id.dialog_diagnosis_date), 2020, 3, 1);
        // Now resolved is chosen with no resolved date, which must also be refused.
        add.findViewById(R.id.radio_resolved).performClick();
        // Clears earlier toasts so the next check cannot pass on the toast from the first refusal.
        ShadowToast.reset();
        add.findViewById(R.id.dialog_diagnosis_save).performClick();
        settle();
        assertEquals("Please enter all required details.", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        assertNull(server.store.lastRequest("/mobilepatient/SavePatientMedicalHistory"));
    }

    @Test
    public void aCancelledResolvedChoiceDoesNotHoldTheNextDiagnosis() throws Exception {
        signIn();
        MedicalHistoryActivity screen = launch(MedicalHistoryActivity.class);
        await(() -> screen.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.medical_history_fab).performClick();
        Dialog cancelled = ShadowDialog.getLatestDialog();
        // Chooses resolved and then cancels. The next add dialog must start unresolved, so its
        // save leaves iscured null.
        cancelled.findViewById(R.id.radio_resolved).performClick();
        cancelled.findViewById(R.id.dialog_diagnosis_cancel).performClick();

        screen.findViewById(R.id.medical_history_fab).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.dialog_diagnosis_name)).setText("Asthma");
        pickDate(add.findViewById(R.id.dialog_diagnosis_date), 2020, 3, 1);
        add.findViewById(R.id.dialog_diagnosis_save).performClick();
        awaitTrue(() -> stored("medicalHistory").length() == 1);
        assertTrue(stored("medicalHistory").getJSONObject(0).isNull("iscured"));
    }

    @Test
    public void aDiagnosisSavedAfterAFailedFetchIsListed() throws Exception {
        signIn();
        // The first fetch fails with a 500. A diagnosis saved afterwards must still appear as a
        // row.
        server.route("/mobilepatient/GetPatientMedicalHistory", request -> {
            throw new IllegalStateException("down");
        });
        MedicalHistoryActivity screen = launch(MedicalHistoryActivity.class);
        awaitMessage("Server error 500");
        screen.findViewById(R.id.medical_history_fab).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.dialog_diagnosis_name)).setText("Asthma");
        pickDate(add.findViewById(R.id.dialog_diagnosis_date), 2020, 3, 1);
        add.findViewById(R.id.dialog_diagnosis_save).performClick();
        RecyclerView list = screen.findViewById(R.id.medical_history_recycler);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(1, stored("medicalHistory").length());
    }

    @Test
    public void anEditSwitchedToResolvedWithoutItsDateKeepsTheDialogOpenAndSendsNothing() throws Exception {
        signIn();
        // The seeded record has no iscured or cured_date, so it opens as unresolved.
        stored("medicalHistory").put(new JSONObject().put("id", 7).put("patient_id", patient().getString("PatientId"))
                .put("disease_name", "Asthma").put("diagnose_date", "2020-03-01").put("comment", "Mild"));
        MedicalHistoryActivity screen = launch(MedicalHistoryActivity.class);
        RecyclerView list = screen.findViewById(R.id.medical_history_recycler);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        rows(list).get(0).findViewById(R.id.diagnosis_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.radio_resolved).performClick();
        // Clears earlier toasts so only the save attempt's toast is checked.
        ShadowToast.reset();
        edit.findViewById(R.id.dialog_diagnosis_save).performClick();
        settle();
        // The edit path refuses a missing resolved date with a different message from the add
        // path.
        assertEquals("This field is required.", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        assertNull(server.store.lastRequest("/mobilepatient/SavePatientMedicalHistory"));
    }
}
