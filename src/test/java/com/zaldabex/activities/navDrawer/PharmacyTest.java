package com.zaldabex.activities.navDrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PharmacyTest extends AppHarness {

    private static final String SEARCH = "/mobilepatient/searchPharmacy";

    /** Signs in as a patient in the US, where the options tab offers the pharmacy rows. */
    private void signInInTheUs() throws Exception {
        signIn();
        new AppPreferences(RuntimeEnvironment.getApplication()).setCountryStatus("US");
    }

    private static RecyclerView laidOut(RecyclerView list) {
        layOut(list);
        return list;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.phNameVal)).getText().toString();
    }

    private void search(Pharmacy screen) throws Exception {
        int before = server.store.requests.size();
        screen.findViewById(R.id.btnSearch).performClick();
        await(() -> server.store.requests.size() > before && ((RecyclerView) screen.findViewById(R.id.pharmacyList)).getAdapter() != null);
    }

    @Test
    public void aFoundPharmacySetPreferredIsListedInMyPharmacy() throws Exception {
        signInInTheUs();
        launch(OptionActivity.class).findViewById(R.id.pharmacy).performClick();
        Pharmacy pharmacy = follow(Pharmacy.class);
        RecyclerView list = pharmacy.findViewById(R.id.pharmacyList);

        Spinner state = pharmacy.findViewById(R.id.pharmacystate);
        state.setSelection(14);
        assertEquals("Illinois - IL", state.getSelectedItem());
        search(pharmacy);
        assertEquals("IL", server.store.lastRequest(SEARCH).getString("state"));
        assertEquals(2, laidOut(list).getAdapter().getItemCount());
        assertEquals("Main Street Pharmacy", name(list, 0));
        assertEquals("Lakeside Drugs", name(list, 1));

        ((EditText) pharmacy.findViewById(R.id.pharmacycity)).setText("chicago");
        search(pharmacy);
        await(() -> laidOut(list).getAdapter().getItemCount() == 1);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Lakeside Drugs", name(list, 0));
        assertEquals("60611", ((TextView) row.findViewById(R.id.phZipVal)).getText().toString());

        row.findViewById(R.id.phSetPharmacy).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Preferred pharmacy saved", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        JSONObject added = server.store.lastRequest("/mobilepatient/addPreferredPharmacy");
        assertEquals("2345678", added.getJSONArray("pharmacies").getString(0));

        launch(OptionActivity.class).findViewById(R.id.mypharmacy).performClick();
        MyPharmacy mine = follow(MyPharmacy.class);
        RecyclerView preferred = mine.findViewById(R.id.mypharmacyList);
        await(() -> preferred.getAdapter() != null);
        assertEquals(1, laidOut(preferred).getAdapter().getItemCount());
        View mineRow = preferred.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Lakeside Drugs", ((TextView) mineRow.findViewById(R.id.phNameVal)).getText().toString());
        assertEquals("2345678", ((TextView) mineRow.findViewById(R.id.phNPIVal)).getText().toString());
    }

    @Test
    public void aSearchWithoutMatchesListsNothingAndTheStateHintSendsNoState() throws Exception {
        signInInTheUs();
        Pharmacy pharmacy = launch(Pharmacy.class);
        Spinner state = pharmacy.findViewById(R.id.pharmacystate);
        assertEquals(pharmacy.getString(R.string.select_state), state.getSelectedItem());

        ((EditText) pharmacy.findViewById(R.id.pharmacyname)).setText("Nowhere Drugs");
        search(pharmacy);
        assertFalse(server.store.lastRequest(SEARCH).has("state"));
        assertEquals("Nowhere Drugs", server.store.lastRequest(SEARCH).getString("storeName"));
        assertEquals(0, ((RecyclerView) pharmacy.findViewById(R.id.pharmacyList)).getAdapter().getItemCount());
    }
}
