/*
 * Exercises the allergy screen against the server's stored "allergies" list. An allergy is added
 * through the floating button's dialog, then edited through the same dialog filled in from its
 * row, then deleted after a two-button confirmation. Each step is checked both on screen and in
 * the store. Other tests show that an empty name is refused on the device with no save request
 * sent. They also show that a server failure on add or edit is reported and leaves the stored
 * record as it was.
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

public class AllergyActivityTest extends SettingsHarness {

    @Test
    public void anAllergyIsAddedEditedAndDeletedFromTheOptionsTab() throws Exception {
        signIn();
        launch(OptionActivity.class).findViewById(R.id.currentallergy).performClick();
        AllergyActivity screen = follow(AllergyActivity.class);
        // The empty-state view must show once the first fetch returns no allergies.
        await(() -> screen.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.floatingActionButton).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.dialog_allergy_name)).setText("Penicillin");
        add.findViewById(R.id.dialog_save_allergy_button).performClick();
        RecyclerView list = screen.findViewById(R.id.vitals_allergies_recycler);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Once one row exists, the empty-state view is hidden again.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(1, stored("allergies").length());
        assertEquals("Penicillin", stored("allergies").getJSONObject(0).getString("name"));

        // The edit dialog uses the add dialog's name field, filled in with the row's current name.
        rows(list).get(0).findViewById(R.id.allergy_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Penicillin", ((EditText) edit.findViewById(R.id.dialog_allergy_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.dialog_allergy_name)).setText("Penicillin, rash");
        edit.findViewById(R.id.dialog_save_allergy_button).performClick();
        // Both the stored record and the redrawn row must change. The count staying at 1 shows the
        // edit replaced the record instead of adding a second one.
        awaitTrue(() -> stored("allergies").getJSONObject(0).getString("name").equals("Penicillin, rash"));
        await(() -> "Penicillin, rash".equals(text(rows(list).get(0), R.id.allergy_name)));
        assertEquals(1, stored("allergies").length());

        // The edited row still names its stored allergy, so deleting it deletes that one.
        rows(list).get(0).findViewById(R.id.allergy_delete).performClick();
        // Nothing is deleted until the confirmation dialog's OK button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.two_buttons_dialog_ok).performClick();
        await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, stored("allergies").length());
    }

    @Test
    public void anEmptyNameKeepsTheDialogOpenAndSendsNothing() throws Exception {
        signIn();
        AllergyActivity screen = launch(AllergyActivity.class);
        screen.findViewById(R.id.floatingActionButton).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.dialog_save_allergy_button).performClick();
        // Lets pending work run before checking that no save request ever reached the server.
        settle();
        assertEquals("Please enter something.", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        assertNull(server.store.lastRequest("/mobilepatient/SavePatientAllergy"));
    }

    @Test
    public void aFailedAddOrEditIsShown() throws Exception {
        signIn();
        // Seeds one stored allergy with id 7, owned by the signed-in patient, so the edit path has
        // a row to open.
        stored("allergies").put(new JSONObject().put("id", 7).put("patient_id", patient().getString("PatientId"))
                .put("name", "Penicillin").put("comment", ""));
        // Every save request throws on the server side, and the test expects the app to report
        // this as a 500 error in a toast.
        server.route("/mobilepatient/SavePatientAllergy", request -> {
            throw new IllegalStateException("down");
        });
        AllergyActivity screen = launch(AllergyActivity.class);
        RecyclerView list = screen.findViewById(R.id.vitals_allergies_recycler);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        screen.findViewById(R.id.floatingActionButton).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.dialog_allergy_name)).setText("Latex");
        add.findViewById(R.id.dialog_save_allergy_button).performClick();
        // Adding during the outage shows the server error.
        await(() -> "Server error 500".equals(ShadowToast.getTextOfLatestToast()));

        rows(list).get(0).findViewById(R.id.allergy_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialog_allergy_name)).setText("Penicillin, rash");
        edit.findViewById(R.id.dialog_save_allergy_button).performClick();
        awaitMessage("Server error 500");
        // The failed edit leaves the stored name unchanged.
        assertEquals("Penicillin", stored("allergies").getJSONObject(0).getString("name"));
    }
}
