/*
 * These Robolectric tests cover the appointment history list, opened with an appointment_status
 * extra of Pending, Approved or Past, against a fake server whose store holds appointments,
 * proposed times, orders, ratings and call logs. The helpers open the list and wait for it to
 * load, read each card's appointment id in order, find a card by id, and open a card's Accept
 * dialog to return its time blocks. Each test taps card buttons, dialogs or the filter spinner. It
 * then checks what the app wrote into the store, which intent it started, and what dialog, toast
 * or view state followed. Every test first signs in through the harness.
 */
package com.zaldabex.activities.videocallActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.activities.loginActivities.LoginViaMedicalId;
import com.zaldabex.activities.navDrawer.PrescriptionActivityTest;
import com.zaldabex.activities.navDrawer.HCPProfileActivity;
import com.zaldabex.server.AppointmentsApi;
import com.zaldabex.server.CallsApi;
import com.zaldabex.utils.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideocallHistoryActivityTest extends AppHarness {

    @Before
    public void signedIn() throws Exception {
        signIn();
    }

    @Test
    public void eachListShowsThePatientsAppointmentsOfItsStatus() throws Exception {
        // The toString round trip makes an independent copy, so giving it id 7100 and PatientId
        // 502 leaves the stored 7001 untouched; the copy belongs to another patient and must
        // appear in no list.
        JSONObject someoneElses = new JSONObject(AppointmentsApi.appointment(server.store, "7001").toString())
                .put("id", "7100").put("PatientId", "502");
        server.store.list("appointments").put(someoneElses);

        // Pending shows only 7001 and 7002, so the added copy of 7001 for patient 502 has been
        // filtered out.
        assertEquals(List.of("7001", "7002"), ids(open("Pending")));
        VideocallHistoryActivity approved = open("Approved");
        assertEquals(List.of("7003"), ids(approved));
        // The title is built from the status extra, here "Approved" followed by " calls".
        assertEquals("Approved calls", approved.getSupportActionBar().getTitle().toString());

        VideocallHistoryActivity past = open("Past");
        assertEquals(List.of("7004", "7005"), ids(past));
        TextView header = past.findViewById(R.id.detailForCall);
        assertEquals("All calls", header.getText().toString());
        assertEquals(View.VISIBLE, header.getVisibility());

        // The spinner is read straight from the activity's field; per the asserts below, position
        // 2 shows cancelled calls and position 3 rejected ones.
        Spinner filter = past.videocallTypeSelector;
        filter.setSelection(2);
        // The list changes only after a new server request returns, so the test polls instead of
        // checking at once.
        await(() -> ids(past).equals(List.of("7005")));
        assertEquals("Cancelled", header.getText().toString());
        assertEquals("Travelling", ((TextView) card(past, "7005").findViewById(R.id.video_call_history_callreject_reason)).getText().toString());

        filter.setSelection(3);
        await(() -> ids(past).isEmpty());
        assertEquals(View.VISIBLE, past.findViewById(R.id.textNoRecordFound).getVisibility());
        // Position 3 is sent to the server as RequestType "Rejected"; with no rejected
        // appointment, the empty-list notice is shown instead of cards.
        assertEquals("Rejected", server.store.lastRequest("/mobileappointment/GetAppointmentListForPatient").getString("RequestType"));
    }

    @Test
    public void anExpiredSessionSignsOutOfTheList() throws Exception {
        // Clearing the server's sessions invalidates the signed-in token, so the list request is
        // refused and the app answers by opening the medical-id login.
        server.store.sessions.clear();
        launch(VideocallHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideocallHistoryActivity.class)
                .putExtra("appointment_status", "Approved"));
        assertEquals(LoginViaMedicalId.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cancellingAndRejectingNeedAReasonAndChangeTheAppointment() throws Exception {
        VideocallHistoryActivity pending = open("Pending");
        // The same button reads Cancel on 7001 and Reject on 7002; the flow below marks 7001
        // Cancelled with cancelled_by and 7002 Rejected with rejected_by.
        assertEquals("Cancel", text(card(pending, "7001"), R.id.reject));
        assertEquals("Reject", text(card(pending, "7002"), R.id.reject));

        card(pending, "7001").findViewById(R.id.video_call_history_cancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK with an empty reason keeps the dialog open, sets an error on the field and sends
        // nothing.
        dialog.findViewById(R.id.btnOk).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("Please enter a reason for cancellation.",
                ((EditText) dialog.findViewById(R.id.editCallCancelReason)).getError().toString());
        ((EditText) dialog.findViewById(R.id.editCallCancelReason)).setText("Feeling better");
        dialog.findViewById(R.id.btnOk).performClick();
        // cancelled is the store's live object, so the await sees the change the server makes to
        // it.
        JSONObject cancelled = AppointmentsApi.appointment(server.store, "7001");
        await(() -> cancelled.optString("status").equals("Cancelled"));
        assertEquals("Feeling better", cancelled.getString("cancelled_reason"));
        assertEquals("Patient", cancelled.getString("cancelled_by"));

        // A fresh Pending list no longer holds 7001, because its status is now Cancelled.
        VideocallHistoryActivity reloaded = open("Pending");
        assertEquals(List.of("7002"), ids(reloaded));
        card(reloaded, "7002").findViewById(R.id.video_call_history_cancel).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editCallCancelReason)).setText("Not needed");
        dialog.findViewById(R.id.btnOk).performClick();
        JSONObject rejected = AppointmentsApi.appointment(server.store, "7002");
        await(() -> rejected.optString("status").equals("Rejected"));
        assertEquals("Patient", rejected.getString("rejected_by"));
        // A rejection's reason is still stored under cancelled_reason.
        assertEquals("Not needed", rejected.getString("cancelled_reason"));
    }

    @Test
    public void acceptingAProposedTimeApprovesTheAppointmentAndABookedTimeCannotBeTaken() throws Exception {
        // The second proposed time of 7002 (index 1) is booked for appointment 7003, so that slot
        // is already taken when the list opens.
        JSONObject times = server.store.data.getJSONObject("proposedTimes").getJSONArray("7002").getJSONObject(1);
        AppointmentsApi.approve(server.store, "7003", times.getLong("start"), times.getLong("end"));
        VideocallHistoryActivity pending = open("Pending");
        // 7001 offers no Accept button, while 7002 offers its two proposed times below.
        assertEquals(View.GONE, card(pending, "7001").findViewById(R.id.video_call_history_accept).getVisibility());

        List<View> blocks = proposedBlocks(pending, "7002");
        assertEquals(2, blocks.size());
        // Tapping the taken block changes nothing; settle drains pending work, and 7002 is still
        // Pending afterwards.
        blocks.get(1).performClick();
        settle();
        assertEquals("Pending", AppointmentsApi.appointment(server.store, "7002").getString("status"));

        // The free first block approves the appointment: the Pending list is started again,
        // approved_start_time equals that proposal's start, and a toast confirms.
        blocks.get(0).performClick();
        Intent relisted = nextStarted();
        assertEquals("Pending", relisted.getStringExtra("appointment_status"));
        JSONObject approved = AppointmentsApi.appointment(server.store, "7002");
        assertEquals("Approved", approved.getString("status"));
        assertEquals(server.store.data.getJSONObject("proposedTimes").getJSONArray("7002").getJSONObject(0).getString("start"),
                approved.getString("approved_start_time"));
        assertEquals("The appointment is approved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void proposedBlocksKeepTheirOwnTimesWhenTheGridIsLaidOutAgain() throws Exception {
        // Fourteen proposals, an hour apart and each 900 seconds long, join the two already stored
        // for 7002, giving 16 blocks, or eight rows of two.
        for (int i = 1; i <= 14; i++) {
            AppointmentsApi.proposeTime(server.store, "7002", 1893600000L + i * 3600, 1893600900L + i * 3600);
        }
        card(open("Pending"), "7002").findViewById(R.id.video_call_history_accept).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.callsBlocksRecyclerView) != null);
        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(R.id.callsBlocksRecyclerView);
        // Eight rows of two blocks; the window shrinks to one row, grows to five and is scrolled.
        int row = grid.getChildAt(0).getHeight();
        // Measuring and laying out at exactly one row and then five rows makes the grid recycle
        // and rebind its block views, so a block that kept a stale time would show it afterwards.
        for (int height : new int[]{row, 5 * row}) {
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, height);
        }
        // Scrolling by two rows leaves rows three to seven in view, so the visible blocks are no
        // longer the first ones bound.
        grid.scrollBy(0, 2 * row);
        JSONArray times = server.store.data.getJSONObject("proposedTimes").getJSONArray("7002");
        // Each block's text starts with its start time in "dd MMM hh:mm a", US locale; stored
        // times are epoch seconds, hence the multiplication by 1000 below.
        SimpleDateFormat start = new SimpleDateFormat("dd MMM hh:mm a", Locale.US);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View block = grid.getChildAt(i);
            // getChildAdapterPosition maps each visible view to its own proposal, so each block is
            // checked against its own time and not against its place on screen.
            long from = times.getJSONObject(grid.getChildAdapterPosition(block)).getLong("start");
            assertTrue(text(block, R.id.textCallBlock).startsWith(start.format(new Date(from * 1000))));
        }
    }

    @Test
    public void aPaidProposalInIndiaIsApprovedOnlyWithAPaymentOfItsOrder() throws Exception {
        // With paymentRequired "1" on 7002 and the subscription type set to false, accepting a
        // block first asks to charge the fee.
        AppointmentsApi.appointment(server.store, "7002").put("paymentRequired", "1");
        new AppPreferences(RuntimeEnvironment.getApplication()).setSubscription_type(false);
        VideocallHistoryActivity pending = open("Pending");
        proposedBlocks(pending, "7002").get(0).performClick();

        AlertDialog charge = ShadowAlertDialog.getLatestAlertDialog();
        // The message carries the same 450 ₹ fee that the reschedule test receives as
        // appointment_fee.
        assertEquals("You will be charged for this appointment amount - 450 ₹", shadowOf(charge).getMessage().toString());
        // Confirming creates an order on the server and opens checkout; the other test's helpers
        // drain the main looper and wait for the progress dialog to close.
        charge.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        VideoCallRequestActivity_NewTest.settleMain();
        VideoCallRequestActivity_NewTest.awaitProgress();
        settle();
        // The checkout answers cancelled: the list stays, the order stays created, nothing is approved.
        assertFalse(pending.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        JSONObject order = server.store.list("orders").getJSONObject(0);
        assertEquals("created", order.getString("status"));
        assertEquals("Pending", AppointmentsApi.appointment(server.store, "7002").getString("status"));
        assertNull(server.store.lastRequest("/mobileappointment/ChangeStatusOfAppointment"));

        // Only a test completes a payment; one of an order that the server never created is refused.
        pending.onPaymentSuccess("pay_41", NextSevenDaySchedualActivityTest.payment("pay_41", "order_9"));
        VideoCallRequestActivity_NewTest.awaitProgress();
        assertEquals("Pending", AppointmentsApi.appointment(server.store, "7002").getString("status"));

        // A payment that names the order the server created approves 7002 and stores the payment
        // id as the transaction's MethodAccount with status Paid.
        pending.onPaymentSuccess("pay_42", NextSevenDaySchedualActivityTest.payment("pay_42", order.getString("id")));
        JSONObject paid = AppointmentsApi.appointment(server.store, "7002");
        await(() -> paid.optString("status").equals("Approved"));
        assertEquals("pay_42", paid.getJSONObject("Transaction").getString("MethodAccount"));
        assertEquals("Paid", paid.getJSONObject("Transaction").getString("TransactionStatus"));
    }

    @Test
    public void rescheduleFollowUpAndTheDoctorsProfileOpenTheirScreens() throws Exception {
        VideocallHistoryActivity pending = open("Pending");
        // Reschedule passes the appointment, doctor and fee to the scheduling screen.
        card(pending, "7001").findViewById(R.id.video_call_history_reschedule).performClick();
        Intent reschedule = nextStarted();
        assertEquals(NextSevenDaySchedualActivity.class.getName(), reschedule.getComponent().getClassName());
        assertEquals("7001", reschedule.getStringExtra("appointmentId"));
        assertEquals("301", reschedule.getStringExtra("hcp_id"));
        assertEquals("450 ₹", reschedule.getStringExtra("appointment_fee"));

        card(pending, "7001").findViewById(R.id.video_call_history_hcp_profile).performClick();
        Intent profile = nextStarted();
        assertEquals(HCPProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("301", profile.getStringExtra("hcpId"));

        VideocallHistoryActivity past = open("Past");
        card(past, "7004").findViewById(R.id.video_call_history_followup_call).performClick();
        Intent followUp = nextStarted();
        assertEquals(NextSevenDaySchedualActivity.class.getName(), followUp.getComponent().getClassName());
        assertEquals("301", followUp.getStringExtra("hcp_id"));
        // The follow-up from a past call carries only hcp_id, and the missing appointmentId is
        // what sets it apart from the reschedule intent above.
        assertFalse(followUp.hasExtra("appointmentId"));
    }

    @Test
    public void submittedVitalsAreStoredWithTheAppointment() throws Exception {
        VideocallHistoryActivity approved = open("Approved");
        View card = card(approved, "7003");
        View submit = card.findViewById(R.id.video_call_history_submit_vital);
        // Submit is disabled while the vital fields are empty and enabled once all six hold
        // values.
        assertFalse(submit.isEnabled());
        ((EditText) card.findViewById(R.id.bpValueone)).setText("130");
        ((EditText) card.findViewById(R.id.bpValuetwo)).setText("85");
        ((EditText) card.findViewById(R.id.sugarValueone)).setText("95");
        ((EditText) card.findViewById(R.id.sugarValuetwo)).setText("140");
        ((EditText) card.findViewById(R.id.pulseValueone)).setText("70");
        ((EditText) card.findViewById(R.id.tempValueone)).setText("98.4");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // After a successful submit the button is disabled again, which is the signal the await
        // waits for.
        await(() -> !submit.isEnabled());
        JSONObject vitals = AppointmentsApi.appointment(server.store, "7003").getJSONObject("vitalTest");
        // The two blood pressure fields are joined with "/" as "130/85", and the two sugar fields
        // as "95/140"; pulse and temperature are stored as typed.
        assertEquals("130/85", vitals.getString("Bp"));
        assertEquals("95/140", vitals.getString("Sugar"));
        assertEquals("70", vitals.getString("Pulse"));
        assertEquals("98.4", vitals.getString("Temperature"));

        // A completed call's card shows the vitals it had and no submit button.
        View completed = card(open("Past"), "7004");
        // Past card 7004 shows the vitals already stored with it, read back into the same fields.
        assertEquals("120", text(completed, R.id.bpValueone));
        assertEquals("130", text(completed, R.id.sugarValuetwo));
        assertEquals(View.GONE, completed.findViewById(R.id.video_call_history_submit_vital).getVisibility());
    }

    @Test
    public void theCallLogOfACompletedCallListsItsCalls() throws Exception {
        View card = card(open("Past"), "7004");
        card.findViewById(R.id.video_call_history_hcp_view_log).performClick();
        // The dialog fills its list only after the call log has been fetched, so the test waits
        // for the recycler to exist.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.call_log_dialog_recycler) != null);
        Dialog log = ShadowDialog.getLatestDialog();
        // An id of 0 makes text read the given view itself.
        assertEquals("Dr. Meera Iyer", text(log.findViewById(R.id.call_log_dialog_hcp_name), 0));
        assertEquals(View.GONE, log.findViewById(R.id.call_log_dialog_nologtext).getVisibility());
        RecyclerView rows = log.findViewById(R.id.call_log_dialog_recycler);
        // The rows must be laid out before holders can be found by adapter position.
        layOut(rows);
        View second = rows.findViewHolderForAdapterPosition(1).itemView;
        // Rows follow the stored log's order: position 0 is a missed call, and position 1 is a
        // call of 10:12 that the patient started and that ended.
        assertEquals("10:12", text(second, R.id.call_log_dialog_card_duration));
        assertEquals("Patient", text(second, R.id.call_log_dialog_card_initiatedby));
        assertEquals("Ended", text(second, R.id.call_log_dialog_card_status));
        assertEquals("Missed", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.call_log_dialog_card_status));
    }

    @Test
    public void aRatingIsStoredAndReadBack() throws Exception {
        VideocallHistoryActivity past = open("Past");
        card(past, "7004").findViewById(R.id.video_call_history_hcp_rating).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hcp_rating) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar hcp = dialog.findViewById(R.id.dialog_hcp_rating);
        // With no earlier rating the doctor bar starts at 0, and OK then only shows an alert;
        // nothing reaches the store.
        assertEquals(0f, hcp.getRating(), 0);
        dialog.findViewById(R.id.rating_dialog_ok).performClick();
        assertEquals("Please give a rating of at least one star.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        hcp.setRating(4);
        ((RatingBar) dialog.findViewById(R.id.dialog_video_rating)).setRating(3);
        ((RadioGroup) dialog.findViewById(R.id.rg2)).check(R.id.rb4);
        ((EditText) dialog.findViewById(R.id.rating_dialog_feedback)).setText("Very helpful");
        dialog.findViewById(R.id.rating_dialog_ok).performClick();
        // The ratings list exists in the store only once a rating is saved, so has() marks that
        // the submit arrived.
        await(() -> server.store.data.has("ratings"));
        JSONObject rating = server.store.list("ratings").getJSONObject(0);
        // Ratings are stored as float strings, 4 becoming "4.0"; checking rb4 in rg2 is stored as
        // zaldabexUseAgain "0".
        assertEquals("4.0", rating.getString("Hcprating"));
        assertEquals("3.0", rating.getString("Techrating"));
        assertEquals("0", rating.getString("zaldabexUseAgain"));
        assertEquals("1", rating.getString("patientLookingAnswer"));

        // Reopening fetches the stored rating; the await waits for a dialog that is not the first
        // one.
        card(past, "7004").findViewById(R.id.video_call_history_hcp_rating).performClick();
        await(() -> ShadowDialog.getLatestDialog() != dialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hcp_rating) != null);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.dialog_hcp_rating)).getRating(), 0);
        // The stored answer comes back both as the label "Probably" and as rb4 checked.
        assertEquals("Probably", text(again.findViewById(R.id.rateVal), 0));
        assertEquals(R.id.rb4, ((RadioGroup) again.findViewById(R.id.rg2)).getCheckedRadioButtonId());
        assertEquals("Very helpful", text(again.findViewById(R.id.rating_dialog_feedback), 0));
    }

    @Test
    public void aPrescriptionIsReportedDownloadedOnlyOnceWrittenAndAFailedDownloadSaysSo() throws Exception {
        // Mounted external storage and the write permission let a download be saved under the
        // folder "501" checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The store's appointments are replaced by two completed ones, each with its own
        // prescription file path.
        server.store.data.put("appointments", new JSONArray()
                .put(PrescriptionActivityTest.appointment("9801", "Completed", 1715679000L, "MediaUploads/Prescriptions/9801.pdf"))
                .put(PrescriptionActivityTest.appointment("9803", "Completed", 1715765400L, "MediaUploads/Prescriptions/9803.pdf")));
        VideocallHistoryActivity past = open("Past");
        File folder = new File(Environment.getExternalStorageDirectory(), "501");
        card(past, "9801").findViewById(R.id.video_call_card_request_call_btn).performClick();
        await(() -> "Prescription downloaded successfully.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The success toast comes with exactly one file written to the folder.
        assertEquals(1, folder.list().length);

        // Stopping the server makes the second download fail; the folder still holds one file, so
        // the failure leaves nothing behind and only the failure toast is shown.
        server.stop();
        card(past, "9803").findViewById(R.id.video_call_card_request_call_btn).performClick();
        await(() -> "The prescription could not be downloaded.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, folder.list().length);
    }

    @Test
    public void startingAnApprovedCallOpensTheCallScreenWithTheServersSession() throws Exception {
        View card = card(open("Approved"), "7003");
        View call = card.findViewById(R.id.video_call_history_call_imageButton);
        assertTrue(call.isEnabled());
        // Starting the call first logs it on the server as a Patient call with status Calling,
        // then opens the call screen with that log's values.
        call.performClick();
        Intent screen = nextStarted();
        assertEquals(VideoCallingNewActivity.class.getName(), screen.getComponent().getClassName());
        JSONObject log = CallsApi.lastCall(server.store, "7003");
        assertEquals("Patient", log.getString("InitiatedBy"));
        assertEquals("Calling", log.getString("Status"));
        assertEquals("7003", screen.getStringExtra("AppointmentId"));
        // The log's IdLog is passed on, and the fake server's token is "token-" followed by that
        // id.
        assertEquals(log.getString("IdLog"), screen.getStringExtra("IdLog"));
        assertEquals("session-7003", screen.getStringExtra("TokboxSessionId"));
        assertEquals("token-" + log.getString("IdLog"), screen.getStringExtra("Token"));
        assertEquals("Dr. Meera Iyer", screen.getStringExtra("CallerName"));
        assertEquals("stand-in-video-key", screen.getStringExtra("APIKey"));
    }

    private VideocallHistoryActivity open(String status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideocallHistoryActivity.class)
                .putExtra("appointment_status", status);
        // The list is fetched from the server after launch, so open waits until either an adapter
        // is attached or the no-records notice shows.
        VideocallHistoryActivity activity = launch(VideocallHistoryActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.recyclerViewCallHistory);
        await(() -> list.getAdapter() != null
                || activity.findViewById(R.id.textNoRecordFound).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The ids of the appointments the list shows, in order. */
    private static List<String> ids(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewCallHistory);
        List<String> ids = new ArrayList<>();
        // With no adapter, as when nothing was found, the list reads as empty.
        if (list.getAdapter() == null) return ids;
        // Every position is read through a holder, and findViewHolderForAdapterPosition returns
        // null for a position that is not laid out, so layout comes first.
        layOut(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ids.add(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.video_call_history_appointmentId));
        }
        return ids;
    }

    private static View card(Activity activity, String id) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewCallHistory);
        // If the id is not listed, indexOf gives -1 and no holder is found.
        return list.findViewHolderForAdapterPosition(ids(activity).indexOf(id)).itemView;
    }

    /** Taps Accept on the card and returns the blocks of the dialog that opens. */
    private static List<View> proposedBlocks(Activity activity, String id) {
        card(activity, id).findViewById(R.id.video_call_history_accept).performClick();
        // The grid appears only after the dialog has loaded the proposed times, hence the wait on
        // both the dialog and its recycler.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.callsBlocksRecyclerView) != null);
        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(R.id.callsBlocksRecyclerView);
        layOut(grid);
        List<View> blocks = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            blocks.add(grid.findViewHolderForAdapterPosition(i).itemView);
        }
        return blocks;
    }

    /** The text of the view with the id inside the parent, or of the view itself for id 0. */
    static String text(View view, int id) {
        // An id of 0 means the text is read from the view itself, not from a child.
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }
}
