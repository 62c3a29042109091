/*
 * Robolectric tests for the Notes screen and NotesDetails. Notes shows one note in a card and the
 * others in a list hidden behind an expand card. Tapping the card or a row opens NotesDetails for
 * that note. The tests change the server's notes store before signing in to cover an empty history
 * and a list long enough to recycle rows.
 */
package com.zaldabex.activities.navDrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.activities.setting.NotesDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NotesTest extends AppHarness {

    /**
     * Two overloads read a TextView's text, one from a whole screen and one from inside a list
     * row.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theNewestNoteFillsTheCardTheOlderOnesTheListAndEachOpensItsDetails() throws Exception {
        signIn();
        // Reaches Notes the way a user does, through the options row.
        launch(OptionActivity.class).findViewById(R.id.noteshistory).performClick();
        Notes notes = follow(Notes.class);

        await(() -> notes.findViewById(R.id.activeCardView).getVisibility() == View.VISIBLE);
        // The card holds note 9002, and the list below is expected to hold 9003 then 9001, so the
        // card's note is not repeated in the list.
        assertEquals("9002", text(notes, R.id.noteVal));
        assertEquals("Sara Iyer", text(notes, R.id.ssPriscriberName));
        assertEquals("Cardiologist", text(notes, R.id.ssdesignationval));
        assertEquals("Blood pressure normal; review in six months.", text(notes, R.id.ssdocComment));

        // The older notes stay hidden until the expand card is tapped.
        RecyclerView list = notes.findViewById(R.id.ssPriscrbedList);
        assertEquals(View.GONE, list.getVisibility());
        notes.findViewById(R.id.btnactiveCardView).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        // The expand card is expected to hide once it has revealed the list.
        assertEquals(View.GONE, notes.findViewById(R.id.btnactiveCardView).getVisibility());
        layOut(list);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("9003", text(first, R.id.noteVal));
        assertEquals("Cough settled; no further treatment.", text(first, R.id.ssdocComment));
        assertEquals("9001", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.noteVal));

        notes.findViewById(R.id.activeCardView).performClick();
        NotesDetails details = follow(NotesDetails.class);
        assertEquals("9002", text(details, R.id.noteVal));
        assertEquals("Sara Iyer", text(details, R.id.ssPriscriberName));
        assertEquals("Blood pressure normal; review in six months.", text(details, R.id.ssdocComment));
        // The details screen must show the same date text as the card, whatever its formatting.
        assertEquals(text(notes, R.id.ssdatePriscribed), text(details, R.id.ssdatePriscribed));
        assertEquals(View.VISIBLE, details.findViewById(R.id.ssdocsignature).getVisibility());
        assertEquals("Sara Iyer, Notes", details.getSupportActionBar().getTitle().toString());

        // Tapping a list row must open details for that row's note, not the card's.
        first.performClick();
        details = follow(NotesDetails.class);
        assertEquals("9003", text(details, R.id.noteVal));
        assertEquals("Cough settled; no further treatment.", text(details, R.id.ssdocComment));
        assertEquals("General Physician", text(details, R.id.ssdesignationval));
    }

    @Test
    public void aPatientWithoutNotesSeesNoDataAndNoCard() throws Exception {
        // Replacing the notes store with an empty array before sign-in makes the fetch return no
        // notes.
        server.store.data.put("notes", new JSONArray());
        signIn();
        Notes notes = launch(Notes.class);

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(notes.getString(R.string.lbl_nodata), ShadowToast.getTextOfLatestToast());
        assertEquals(notes.getString(R.string.lbl_nodata), text(notes, R.id.notesHeader));
        assertEquals(View.GONE, notes.findViewById(R.id.activeCardView).getVisibility());
        // Tapping the hidden card without a note opens nothing.
        notes.findViewById(R.id.activeCardView).performClick();
        // The fetch must still have been made, so the empty state comes from the reply rather than
        // a skipped request.
        assertNotNull(server.store.lastRequest("/mobilepatient/getHcpNoteAppointmentwise"));
        assertEquals(null, org.robolectric.Shadows.shadowOf(notes).getNextStartedActivity());
    }

    @Test
    public void olderNotesScrolledAwayAndBackShowTheirOwnNote() throws Exception {
        JSONArray all = server.store.list("notes");
        // Appends two copies of the first stored note, each with its own id, description and
        // creation time, so the expanded list holds four rows; 9005, the earliest, is expected
        // last.
        String[][] older = {{"9004", "2024-12-01T09:00:00.000Z"}, {"9005", "2024-11-01T09:00:00.000Z"}};
        for (String[] note : older) {
            all.put(new JSONObject(all.getJSONObject(0).toString()).put("appointmentId", note[0])
                    .put("noteDescription", "Note of " + note[0]).put("createdDate", note[1]));
        }
        signIn();
        Notes notes = launch(Notes.class);
        await(() -> notes.findViewById(R.id.activeCardView).getVisibility() == View.VISIBLE);
        notes.findViewById(R.id.btnactiveCardView).performClick();
        RecyclerView list = notes.findViewById(R.id.ssPriscrbedList);
        assertEquals(4, list.getAdapter().getItemCount());
        // Scrolling away and back rebinds recycled rows, so a row left showing another position's
        // note would fail the checks below.
        scrollDownUpAndDown(list);
        View last = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("9005", text(last, R.id.noteVal));
        assertEquals("Note of 9005", text(last, R.id.ssdocComment));
    }
}
