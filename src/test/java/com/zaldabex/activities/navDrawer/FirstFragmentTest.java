package com.zaldabex.activities.navDrawer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.AppHarness;
import com.zaldabex.R;

import org.junit.Test;

public class FirstFragmentTest extends AppHarness {

    @Test
    public void hostedItListsTheSurescriptsDrugHistory() throws Exception {
        signIn();
        FragmentActivity host = launch(FragmentActivity.class);
        FirstFragment fragment = new FirstFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = fragment.getView().findViewById(R.id.ssPriscrbedList);
        await(() -> list.getAdapter() != null);
        assertEquals("6907", server.store.lastRequest("/mobileaccount/getSureScriptDrugHistory").getString("ssPatientId"));
        layOut(list);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Paracetamol 500 mg", ((TextView) row.findViewById(R.id.ssdrugName)).getText().toString());
        assertEquals("10 Bag", ((TextView) row.findViewById(R.id.ssdoseQuantity)).getText().toString());
        assertEquals("01-02-2025 11:50:00", ((TextView) row.findViewById(R.id.ssdatePriscribed)).getText().toString());
        assertEquals("One tablet twice a day", ((TextView) row.findViewById(R.id.ssdocComment)).getText().toString());
    }
}
