/*
 * Robolectric tests for FirstFragment's drug-history list. Each test signs in against the harness
 * server, hosts the fragment in a bare FragmentActivity through hostedList, and waits for the list
 * adapter before asserting. The server's stored history, or whether the server is running, is
 * changed beforehand to test recycled rows and a failed fetch.
 */
package com.zaldabex.activities.navDrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.AppHarness;
import com.zaldabex.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FirstFragmentTest extends AppHarness {

    private RecyclerView hostedList() {
        FragmentActivity host = launch(FragmentActivity.class);
        FirstFragment fragment = new FirstFragment();
        // commitNow attaches the fragment synchronously, so getView is already non-null on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView().findViewById(R.id.ssPriscrbedList);
    }

    @Test
    public void hostedItListsTheSignedInPatientsSurescriptsDrugHistory() throws Exception {
        signIn();
        RecyclerView list = hostedList();
        await(() -> list.getAdapter() != null);
        // The fetch must name the signed-in patient's id, which is 501 in the server data.
        assertEquals("501", server.store.lastRequest("/mobileaccount/getSureScriptDrugHistory").getString("ssPatientId"));
        // Rows are bound only after a layout pass; before it, findViewHolderForAdapterPosition
        // returns null.
        layOut(list);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Paracetamol 500 mg", ((TextView) row.findViewById(R.id.ssdrugName)).getText().toString());
        assertEquals("10 Bag", ((TextView) row.findViewById(R.id.ssdoseQuantity)).getText().toString());
        assertEquals("01-02-2025 11:50:00", ((TextView) row.findViewById(R.id.ssdatePriscribed)).getText().toString());
        assertEquals("One tablet twice a day", ((TextView) row.findViewById(R.id.ssdocComment)).getText().toString());
    }

    @Test
    public void rowsScrolledAwayAndBackShowTheirOwnPrescription() throws Exception {
        JSONArray history = server.store.list("drugHistory");
        for (String drug : new String[]{"Ibuprofen 200 mg", "Cetirizine 10 mg", "Amoxicillin 250 mg"}) {
            // Each copy is made from the first entry's JSON text, so renaming its drug leaves the
            // original's name alone. The three copies plus the original give four rows.
            JSONObject entry = new JSONObject(history.getJSONObject(0).toString());
            entry.getJSONArray("PrescriptionDrugs").getJSONObject(0).put("drugName", drug);
            history.put(entry);
        }
        signIn();
        RecyclerView list = hostedList();
        await(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getItemCount());
        scrollDownUpAndDown(list);
        // The newest entry comes first, so the server's first entry is the last row.
        View row = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Paracetamol 500 mg", ((TextView) row.findViewById(R.id.ssdrugName)).getText().toString());
    }

    @Test
    public void aHistoryThatCannotBeHadShowsTheError() throws Exception {
        signIn();
        // With the server stopped after sign-in, the history request fails to connect, and the
        // fragment is expected to show that exception in an alert.
        server.stop();
        hostedList();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String error = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(error, error.contains("ConnectException"));
    }
}
