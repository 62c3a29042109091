/*
 * Drives the medications screen through sign-in, its add and edit dialogs, date pickers and delete
 * confirmation, then checks two things: the "medications" rows the server stores and the rows the
 * expandable list shows. Failures are produced by rerouting one endpoint so its handler throws,
 * and the screen is then expected to show a "Server error 500" message dialog. Most waiting goes
 * through the harness's await helpers, because replies arrive asynchronously and the list is
 * refilled only after a fetch completes. Three local helpers seed one stored row, build the first
 * group view and find the first EditText in a view tree.
 */
package com.zaldabex.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.zaldabex.R;
import com.zaldabex.activities.navDrawer.OptionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Inherits from SettingsHarness the server field, the dialog and date helpers, and stored(), which
 * reads the server's named lists.
 */
public class MedicationsActivityTest extends SettingsHarness {

    @Test
    public void aMedicationIsAddedEditedAndDeletedFromTheOptionsTab() throws Exception {
        // Signing in comes first because the screens send their requests with the session the
        // sign-in leaves behind.
        signIn();
        // The screen is reached through the options item rather than launched directly, so that
        // navigation is also covered; follow() then opens the activity the click started.
        launch(OptionActivity.class).findViewById(R.id.curentmedication).performClick();
        MedicationsActivity screen = follow(MedicationsActivity.class);
        // The empty-state text must be visible before adding anything, which confirms that the
        // first fetch returned no rows.
        await(() -> screen.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.medication_add_button).performClick();
        // The latest dialog at this point is the add dialog, and every field below is looked up
        // inside it.
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.dialog_medication_name)).setText("Metformin");
        ((EditText) add.findViewById(R.id.dialog_medication_dose_qty)).setText("500");
        ((Spinner) add.findViewById(R.id.dialog_medication_dosage_units_dropdown)).setSelection(3);
        // A preset from the frequency list, then edited as free text.
        add.findViewById(R.id.dialog_medication_frequency_dropdown).performClick();
        // Clicking the frequency field opens an AlertDialog whose list holds the presets.
        ListView presets = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a row view, so one is built from the adapter for position 1, the
        // preset the next assertion expects to read "Twice a day".
        presets.performItemClick(presets.getAdapter().getView(1, null, presets), 1, 1);
        // nextDialog skips the still-open add dialog and any progress dialog, so this waits for
        // the free-text prompt that opens after a preset is chosen.
        AlertDialog prompt = nextDialog(add);
        // The prompt's field is found by searching its view tree for the first EditText, not by
        // id.
        EditText freeText = editText(prompt.getWindow().getDecorView());
        assertEquals("Twice a day", freeText.getText().toString());
        freeText.setText("Twice a day after meals");
        // Confirming the prompt carries the edited text back as the frequency, and that text is
        // what is stored.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // pickDate takes a 1-based month, so (2024, 1, 10) is 10 January 2024.
        pickDate(add.findViewById(R.id.dialog_medication_start), 2024, 1, 10);
        // An end date of 5 January falls before the 10 January start, so the screen is expected to
        // refuse it with the toast checked next.
        pickDate(add.findViewById(R.id.dialog_medication_end), 2024, 1, 5);
        assertEquals("The end date must be on or after the start date.", ShadowToast.getTextOfLatestToast());
        // 10 March is on or after the start date, so it is accepted.
        pickDate(add.findViewById(R.id.dialog_medication_end), 2024, 3, 10);
        add.findViewById(R.id.dialog_medication_save).performClick();

        ExpandableListView list = screen.findViewById(R.id.vitals_medications_expandable);
        // The saved row is added at once, then the whole list is fetched again: wait for that reply.
        await(() -> server.store.requests.stream().filter(r -> r[0].endsWith("GetPatientMedication")).count() == 2
                && !ShadowDialog.getLatestDialog().isShowing());
        // awaitTrue is used because stored() throws checked exceptions, and the list and the store
        // are both checked because they update separately.
        awaitTrue(() -> stored("medications").length() == 1 && list.getExpandableListAdapter().getGroupCount() == 1);
        JSONObject row = stored("medications").getJSONObject(0);
        // The stored name carries a "Tablet " prefix that was not typed into the field.
        assertEquals("Tablet Metformin", row.getString("medicine_name"));
        // The unit comes from spinner position 3 chosen above.
        assertEquals("ml", row.getString("dose_unit"));
        assertEquals("Twice a day after meals", row.getString("frequency"));
        // Dates are stored as yyyy-MM-dd, while the list shows the same start date as Jan-10-2024.
        assertEquals("2024-01-10", row.getString("start_date"));
        assertEquals("2024-03-10", row.getString("end_date"));
        // Passing null as the convert view makes the adapter build a fresh child view for group 0,
        // child 0, holding what the list would display.
        View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("Jan-10-2024", text(child, R.id.medication_start));

        // The edit button on a freshly built group 0 view opens the edit dialog for the only row.
        group(list).findViewById(R.id.medication_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit dialog is prefilled with the stored name, prefix included.
        assertEquals("Tablet Metformin", ((EditText) edit.findViewById(R.id.dialog_medication_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.dialog_medication_dose_qty)).setText("850");
        edit.findViewById(R.id.dialog_medication_save).performClick();
        // Only the dose is changed, and the next assertion checks that the end date survived the
        // save unchanged.
        awaitTrue(() -> stored("medications").getJSONObject(0).getString("dose_qty").equals("850"));
        assertEquals("2024-03-10", stored("medications").getJSONObject(0).getString("end_date"));
        // The list refreshes later than the store, so the child view is rebuilt until it shows the
        // new dose.
        await(() -> "850".equals(text(list.getExpandableListAdapter().getChildView(0, 0, true, null, list), R.id.medication_dose_qty)));

        group(list).findViewById(R.id.medication_delete).performClick();
        // Delete asks first, and the OK button of the two-button dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.two_buttons_dialog_ok).performClick();
        await(() -> list.getExpandableListAdapter().getGroupCount() == 0);
        // The server row is gone as well as the list row.
        assertEquals(0, stored("medications").length());
    }

    /**
     * With no dose entered, validation must stop the save before any request is sent.
     */
    @Test
    public void aMissingDoseKeepsTheDialogOpenAndSendsNothing() throws Exception {
        signIn();
        MedicationsActivity screen = launch(MedicationsActivity.class);
        screen.findViewById(R.id.medication_add_button).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.dialog_medication_name)).setText("Metformin");
        pickDate(add.findViewById(R.id.dialog_medication_start), 2024, 1, 10);
        add.findViewById(R.id.dialog_medication_save).performClick();
        // settle() lets any posted work run, so a request, if one were sent, would already be
        // recorded.
        settle();
        assertEquals("Please enter all required details.", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        // A null lastRequest means no SavePatientMedication request reached the server.
        assertNull(server.store.lastRequest("/mobilepatient/SavePatientMedication"));
    }

    @Test
    public void aFailedFetchIsShownAndAMedicationSavedAfterItIsListed() throws Exception {
        signIn();
        // The handler throws for every fetch, so the screen opens with a failed list load.
        server.route("/mobilepatient/GetPatientMedication", request -> {
            throw new IllegalStateException("down");
        });
        MedicationsActivity screen = launch(MedicationsActivity.class);
        // The failure is shown as a message dialog rather than as the empty-state text.
        awaitMessage("Server error 500");
        // Adding must still work after the failed fetch.
        screen.findViewById(R.id.medication_add_button).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.dialog_medication_name)).setText("Metformin");
        ((EditText) add.findViewById(R.id.dialog_medication_dose_qty)).setText("500");
        pickDate(add.findViewById(R.id.dialog_medication_start), 2024, 1, 10);
        add.findViewById(R.id.dialog_medication_save).performClick();
        ExpandableListView list = screen.findViewById(R.id.vitals_medications_expandable);
        // The adapter can be null after a failed fetch, so it is null-checked before counting; one
        // group means the saved row was listed.
        await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(1, stored("medications").length());
    }

    @Test
    public void aFailedAddOrEditIsShown() throws Exception {
        signIn();
        // The row is seeded before launch so that the opening fetch lists it and there is
        // something to edit.
        storeMetformin();
        // Add and edit both go through SavePatientMedication, so one failing route covers both.
        server.route("/mobilepatient/SavePatientMedication", request -> {
            throw new IllegalStateException("down");
        });
        MedicationsActivity screen = launch(MedicationsActivity.class);
        ExpandableListView list = screen.findViewById(R.id.vitals_medications_expandable);
        await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);

        screen.findViewById(R.id.medication_add_button).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.dialog_medication_name)).setText("Aspirin");
        ((EditText) add.findViewById(R.id.dialog_medication_dose_qty)).setText("75");
        pickDate(add.findViewById(R.id.dialog_medication_start), 2024, 1, 10);
        add.findViewById(R.id.dialog_medication_save).performClick();
        awaitMessage("Server error 500");
        // Dismissing the first message dialog keeps the second awaitMessage from matching it,
        // because awaitMessage checks only the latest, still-showing dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        group(list).findViewById(R.id.medication_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialog_medication_dose_qty)).setText("850");
        edit.findViewById(R.id.dialog_medication_save).performClick();
        awaitMessage("Server error 500");
        // The failed edit left the seeded dose of 500 in the store.
        assertEquals("500", stored("medications").getJSONObject(0).getString("dose_qty"));
    }

    /**
     * Only the end date is changed, so the start date shown in the dialog must convert back to its
     * stored form unchanged.
     */
    @Test
    public void anEditedEndDateIsSavedWhenTheStartDateIsLeftAsShown() throws Exception {
        signIn();
        storeMetformin();
        MedicationsActivity screen = launch(MedicationsActivity.class);
        ExpandableListView list = screen.findViewById(R.id.vitals_medications_expandable);
        await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        group(list).findViewById(R.id.medication_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // April 10 replaces the seeded end date of 2024-03-10.
        pickDate(edit.findViewById(R.id.dialog_medication_end), 2024, 4, 10);
        edit.findViewById(R.id.dialog_medication_save).performClick();
        awaitTrue(() -> "2024-04-10".equals(stored("medications").getJSONObject(0).getString("end_date")));
        // The start date goes through display and back and must still read 2024-01-10.
        assertEquals("2024-01-10", stored("medications").getJSONObject(0).getString("start_date"));
    }

    /**
     * Seeds one row, id 7, belonging to the signed-in patient, with dates in the same yyyy-MM-dd
     * form the screen saves, and must run before the screen is launched.
     */
    private void storeMetformin() throws Exception {
        stored("medications").put(new JSONObject().put("id", 7).put("patient_id", patient().getString("PatientId"))
                .put("medicine_name", "Tablet Metformin").put("dose_qty", "500").put("dose_unit", "mg")
                .put("start_date", "2024-01-10").put("end_date", "2024-03-10").put("comment", ""));
    }

    /**
     * Builds group 0's view with no convert view and collapsed, which the tests use only to click
     * that row's edit and delete buttons.
     */
    private static View group(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        return adapter.getGroupView(0, false, null, list);
    }

    /**
     * Searches depth-first in child order and returns the first EditText it meets, or null if the
     * tree holds none.
     */
    private static EditText editText(View root) {
        if (root instanceof EditText) return (EditText) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
