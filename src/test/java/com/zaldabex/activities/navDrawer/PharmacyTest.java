/*
 * Robolectric tests for the US pharmacy flow. Pharmacy searches the server by state, city and name
 * and lists the results; each row can set its pharmacy as preferred, and MyPharmacy lists the
 * preferred ones. Tests prepare the server's pharmacies and preferredPharmacies stores, reach
 * screens through the options tab or by direct launch, and wait on each round trip through search.
 * The last two tests cover a stopped server and a search with no matches.
 */
package com.zaldabex.activities.navDrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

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

    /**
     * Path of the search endpoint whose recorded request bodies the tests inspect.
     */
    private static final String SEARCH = "/mobilepatient/searchPharmacy";

    /** Signs in as a patient in the US, where the options tab offers the pharmacy rows. */
    private void signInInTheUs() throws Exception {
        signIn();
        // Stored before any screen launches, so the options tab and pharmacy screens read the US
        // setting when they start.
        new AppPreferences(RuntimeEnvironment.getApplication()).setCountryStatus("US");
    }

    /**
     * Lays the list out and hands it back, so the call can be chained straight into getAdapter.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        layOut(list);
        return list;
    }

    /**
     * Reads the pharmacy name in a bound row; the list must have been laid out, or the view holder
     * is null.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.phNameVal)).getText().toString();
    }

    private void search(Pharmacy screen) throws Exception {
        // The request count is recorded before the tap, so the wait ends only after a new request
        // is logged. A repeated search alone would already pass the adapter check.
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
        // Only the two-letter code after the dash is sent as the state.
        assertEquals("IL", server.store.lastRequest(SEARCH).getString("state"));
        assertEquals(2, laidOut(list).getAdapter().getItemCount());
        assertEquals("Main Street Pharmacy", name(list, 0));
        assertEquals("Lakeside Drugs", name(list, 1));

        ((EditText) pharmacy.findViewById(R.id.pharmacycity)).setText("chicago");
        search(pharmacy);
        // The second search reuses the same list, so the wait polls until it has been rebound to
        // one row.
        await(() -> laidOut(list).getAdapter().getItemCount() == 1);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Lakeside Drugs", name(list, 0));
        assertEquals("60611", ((TextView) row.findViewById(R.id.phZipVal)).getText().toString());

        row.findViewById(R.id.phSetPharmacy).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Preferred pharmacy saved", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        JSONObject added = server.store.lastRequest("/mobilepatient/addPreferredPharmacy");
        // The add request carries the pharmacy's id, 2345678 for Lakeside Drugs, as the first
        // element of a pharmacies array.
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
    public void rowsScrolledAwayAndBackShowAndSetTheirOwnPharmacy() throws Exception {
        signInInTheUs();
        // Appends a copy of the first stored pharmacy with a new id and name, so the unfiltered
        // search returns four rows.
        server.store.list("pharmacies").put(new JSONObject(server.store.list("pharmacies").getJSONObject(0).toString())
                .put("ncpdpId", "4567890").put("businessName", "Hilltop Chemists"));
        Pharmacy pharmacy = launch(Pharmacy.class);
        search(pharmacy);
        RecyclerView list = pharmacy.findViewById(R.id.pharmacyList);
        assertEquals(4, list.getAdapter().getItemCount());
        scrollDownUpAndDown(list);
        assertEquals("Hilltop Chemists", name(list, 3));
        int before = server.store.requests.size();
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.phSetPharmacy).performClick();
        await(() -> server.store.requests.size() > before);
        assertEquals("4567890", server.store.lastRequest("/mobilepatient/addPreferredPharmacy").getJSONArray("pharmacies").getString(0));

        // Adds three preferred pharmacies for patient 501 so MyPharmacy has enough rows to scroll;
        // the row at position 3 is expected to be 3456789.
        for (String id : new String[]{"1234567", "2345678", "3456789"}) {
            server.store.list("preferredPharmacies").put(new JSONObject().put("PatientId", "501").put("ncpdpId", id));
        }
        MyPharmacy mine = launch(MyPharmacy.class);
        RecyclerView preferred = mine.findViewById(R.id.mypharmacyList);
        await(() -> preferred.getAdapter() != null);
        scrollDownUpAndDown(preferred);
        View row = preferred.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Harbor Pharmacy", ((TextView) row.findViewById(R.id.phNameVal)).getText().toString());
        assertEquals("3456789", ((TextView) row.findViewById(R.id.phNPIVal)).getText().toString());
        // Setting an already preferred pharmacy again from MyPharmacy still sends an add request
        // with its id.
        int again = server.store.requests.size();
        row.findViewById(R.id.phSetPharmacy).performClick();
        await(() -> server.store.requests.size() > again);
        assertEquals("3456789", server.store.lastRequest("/mobilepatient/addPreferredPharmacy").getJSONArray("pharmacies").getString(0));
    }

    /** Taps and returns the message of the dialog that the tap brings up. */
    private static String dialogAfter(Runnable tap) {
        // Keeps the current latest dialog so the wait can tell a new one apart even when both
        // carry the same message.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap.run();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void requestsThatCannotReachTheServerShowTheirError() throws Exception {
        signInInTheUs();
        // One preferred pharmacy is stored so MyPharmacy has a row to tap once the server is down.
        server.store.list("preferredPharmacies").put(new JSONObject().put("PatientId", "501").put("ncpdpId", "1234567"));
        Pharmacy pharmacy = launch(Pharmacy.class);
        search(pharmacy);
        // Both lists are filled and laid out while the server runs; stopping it afterwards leaves
        // rows whose taps must fail.
        RecyclerView found = laidOut(pharmacy.findViewById(R.id.pharmacyList));
        MyPharmacy mine = launch(MyPharmacy.class);
        RecyclerView preferred = mine.findViewById(R.id.mypharmacyList);
        await(() -> preferred.getAdapter() != null);
        laidOut(preferred);
        server.stop();

        String error = dialogAfter(() -> pharmacy.findViewById(R.id.btnSearch).performClick());
        assertTrue(error, error.contains("ConnectException"));
        // A search, a set from either list, and a MyPharmacy load must all show the same
        // connect-failure message.
        assertEquals(error, dialogAfter(() -> found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.phSetPharmacy).performClick()));
        assertEquals(error, dialogAfter(() -> preferred.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.phSetPharmacy).performClick()));
        assertEquals(error, dialogAfter(() -> launch(MyPharmacy.class)));
    }

    @Test
    public void aSearchWithoutMatchesListsNothingAndTheStateHintSendsNoState() throws Exception {
        signInInTheUs();
        Pharmacy pharmacy = launch(Pharmacy.class);
        Spinner state = pharmacy.findViewById(R.id.pharmacystate);
        // The spinner starts on the select-state hint, which the search must not send as a state.
        assertEquals(pharmacy.getString(R.string.select_state), state.getSelectedItem());

        ((EditText) pharmacy.findViewById(R.id.pharmacyname)).setText("Nowhere Drugs");
        search(pharmacy);
        // With the hint selected, the request omits the state key entirely rather than sending an
        // empty value.
        assertFalse(server.store.lastRequest(SEARCH).has("state"));
        assertEquals("Nowhere Drugs", server.store.lastRequest(SEARCH).getString("storeName"));
        assertEquals(0, ((RecyclerView) pharmacy.findViewById(R.id.pharmacyList)).getAdapter().getItemCount());
    }
}
