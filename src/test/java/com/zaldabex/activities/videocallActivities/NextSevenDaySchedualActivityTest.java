/*
 * Tests booking video calls on the seven-day schedule screen for doctor 201, with the server's
 * appointment list emptied before each test. The screen is opened either from a home search card
 * or from cardIntent, whose extras mirror such a card in the patient's country. openBlocks lays
 * out the screen, taps a slot of a day card and returns the blocks dialog; tapBlock and confirm
 * then open and fill the confirm dialog. The tests cover subscribed, rescheduled, Razorpay-paid
 * and card-on-file bookings, week navigation, card recycling and error display. They read the
 * stored appointments and orders directly, and use post and book to change server state without
 * the screen.
 */
package com.zaldabex.activities.videocallActivities;

import static com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_NewTest.ZONE;
import static com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_NewTest.awaitProgress;
import static com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_NewTest.card;
import static com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_NewTest.epoch;
import static com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_NewTest.messages;
import static com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_NewTest.search;
import static com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_NewTest.settleMain;
import static com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_NewTest.spinning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.PaymentData;
import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.activities.setting.PaymentMethodActivity;
import com.zaldabex.activities.setting.ProfileManagerActivity;
import com.zaldabex.activities.videocallActivities.reportsubmit.ReportSubmitionActivity;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Date;

public class NextSevenDaySchedualActivityTest extends AppHarness {

    /** The first weekday after today: Meera works 9-12 and 16-18 on it, within this week's view. */
    static final LocalDate DAY = firstWeekday();
    /**
     * The number of days from today to DAY, which is also DAY's card position when the schedule
     * starts today; for example, on a Friday DAY is Monday and the index is 3.
     */
    static final int DAY_INDEX = (int) (DAY.toEpochDay() - LocalDate.now(ZONE).toEpochDay());

    /**
     * The session id from signIn, added to every direct request that post makes.
     */
    private String session;
    private AppPreferences prefs;

    static LocalDate firstWeekday() {
        // Starts from tomorrow and skips the weekend, so DAY is always one to three days ahead.
        LocalDate day = LocalDate.now(ZONE).plusDays(1);
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) day = day.plusDays(1);
        return day;
    }

    @Before
    public void signedInWithTheClinicInDeviceZone() throws Exception {
        session = signIn();
        VideoCallRequestActivity_NewTest.clinicIn(server.store.list("doctors"));
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // An empty appointment list makes every count in a test start at zero.
        server.store.data.put("appointments", new JSONArray());
    }

    /** The intent a home card for Meera gives, in the patient's country. */
    Intent cardIntent() {
        String country = prefs.getCountryStatus();
        // The fee's currency sign follows the stored country: ₹ for IN and $ otherwise, so the fee
        // reads 450 ₹ in India.
        String currency = country.equals("IN") ? "₹" : "$";
        // preferDate is today in the country's display format, so the schedule opens on today
        // unless a test overrides it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextSevenDaySchedualActivity.class);
        intent.putExtra("hcp_id", "201").putExtra("hcp_name", "Meera Iyer").putExtra("hcp_rating", "4.5")
                .putExtra("designation", "Consultant").putExtra("degree", "MBBS").putExtra("appointment_fee", "450 " + currency)
                .putExtra("appointment_minute", "30 minutes").putExtra("speciality", "Family Physician").putExtra("image", "")
                .putExtra("roleName", "Doctor").putExtra("preferDate", Utils.getDateFormat(country).format(new Date()))
                .putExtra("fromTime", "09:00 AM").putExtra("ToTime", "11:59 PM").putExtra("HCPTypeId", "1");
        return intent;
    }

    NextSevenDaySchedualActivity openSchedule(Intent intent) {
        NextSevenDaySchedualActivity schedule = launch(NextSevenDaySchedualActivity.class, intent);
        // Callers only read the schedule after awaitProgress has returned.
        awaitProgress();
        return schedule;
    }

    /** Taps a slot of a day card and returns the blocks dialog. */
    static Dialog openBlocks(NextSevenDaySchedualActivity schedule, int day, int slot) {
        // Laying out first makes the day and slot view holders exist, so they can be found by
        // adapter position.
        layOut(schedule.getWindow().getDecorView());
        View card = ((RecyclerView) schedule.findViewById(R.id.schedule_call_days_recyclerview)).findViewHolderForAdapterPosition(day).itemView;
        ((RecyclerView) card.findViewById(R.id.schedule_call_time_recyclerview)).findViewHolderForAdapterPosition(slot).itemView.performClick();
        awaitProgress();
        // Tapping a slot fetches its blocks, so the dialog is read only after the progress has
        // ended.
        return ShadowDialog.getLatestDialog();
    }

    static void tapBlock(Dialog blocks, int block) {
        // Layout is needed again so that the block's view holder can be found in the dialog's
        // list.
        layOut(blocks.getWindow().getDecorView());
        ((RecyclerView) blocks.findViewById(R.id.callsBlocksRecyclerView)).findViewHolderForAdapterPosition(block).itemView.performClick();
    }

    /** Fills the confirm dialog's reason and vitals and presses its OK button. */
    static void confirm(Dialog dialog, String reason) {
        // A null reason leaves the field untouched, which the reschedule case needs because the
        // field is disabled there.
        if (reason != null) ((TextView) dialog.findViewById(R.id.dialog_autocomplete_video_call_reason)).setText(reason);
        ((EditText) dialog.findViewById(R.id.bpValueone)).setText("120");
        ((EditText) dialog.findViewById(R.id.bpValuetwo)).setText("80");
        ((EditText) dialog.findViewById(R.id.pulseValueone)).setText("72");
        // The two blood pressure values are stored together as 120/80 under vitalTest.
        dialog.findViewById(R.id.dialog_schedule_video_call_ok).performClick();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        // Turning on output and writing the body makes HttpURLConnection send a POST; the session
        // id is added to the body before it is sent.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.put("SessionId", session).toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the request; an error status makes getInputStream throw,
        // which fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    JSONObject book(long from, long to) throws Exception {
        // Books directly through the server, as another client would, so the screen's own view of
        // the schedule is not involved.
        return post("/mobileappointment/SaveAppointment", new JSONObject().put("HCPId", "201").put("reason", "Fever")
                .put("preferred_from_time", from).put("preferred_to_time", to).put("countryCode", "91"));
    }

    JSONArray appointments() throws Exception {
        return server.store.list("appointments");
    }

    @Test
    public void aSubscribedPatientBooksFromHomeAndTheBlockIsThenTaken() throws Exception {
        // A subscribed patient pays nothing, so both the confirm dialog and the result show the
        // free text, and the transaction type is Subscription.
        server.store.patientById("501").put("subscribed", true);
        VideoCallRequestActivity_New home = VideoCallRequestActivity_NewTest.openHome().get();
        // Searches DAY from 9:00 to 11:00 on the home screen, then opens the first available
        // doctor's card.
        search(home, DAY, 9, 0, 11, 0);
        card(home, R.id.video_call_available_hcp_recycler, 0).findViewById(R.id.video_call_card_request_call_btn).performClick();
        Intent fromCard = nextStarted();
        NextSevenDaySchedualActivity schedule = openSchedule(fromCard);
        // The schedule request names doctor 201, taken from the card.
        assertEquals("201", server.store.lastRequest("/mobilehcp/CheckHCPSchedule").getString("hcp_id"));

        // The schedule starts on the day searched for.
        Dialog blocks = openBlocks(schedule, 0, 0);
        assertEquals("Availability", text(blocks, R.id.Availability));
        // Six blocks fit the first window: 9:00 to 12:00 is three hours, split into 30-minute
        // blocks.
        assertEquals(6, ((RecyclerView) blocks.findViewById(R.id.callsBlocksRecyclerView)).getAdapter().getItemCount());
        tapBlock(blocks, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Free for you", text(confirm, R.id.dialog_schedule_video_call_fees));
        assertEquals("Meera Iyer", text(confirm, R.id.dialog_schedule_video_call_doc_name));
        confirm(confirm, "Fever since two days");

        VideoCallSubmitResultActivity result = follow(VideoCallSubmitResultActivity.class);
        assertEquals("Meera Iyer", ((TextView) result.findViewById(R.id.doctorName)).getText().toString());
        assertEquals("Free for you", ((TextView) result.findViewById(R.id.hcp_fee)).getText().toString());
        // The first block runs from 09:00 AM to 09:30 AM, matching the 30-minute appointment
        // length.
        assertTrue(((TextView) result.findViewById(R.id.requestedtime)).getText().toString().contains("(09:00 AM to 09:30 AM)"));
        assertEquals(1, appointments().length());
        JSONObject booked = appointments().getJSONObject(0);
        assertEquals("Pending", booked.getString("status"));
        assertEquals("501", booked.getString("PatientId"));
        // The stored start time equals epoch(DAY, 9, 0), written as a string.
        assertEquals(String.valueOf(epoch(DAY, 9, 0)), booked.getString("preferred_from_time"));
        assertEquals("Fever since two days", booked.getString("reason"));
        assertEquals("120/80", booked.getJSONObject("vitalTest").getString("Bp"));
        assertEquals("Meera Iyer", booked.getJSONObject("HCP").getString("HCPName"));
        assertEquals("Subscription", booked.getJSONObject("Transaction").getString("Type"));

        result.findViewById(R.id.submit_labreport).performClick();
        Intent report = nextStarted();
        assertEquals(ReportSubmitionActivity.class.getName(), report.getComponent().getClassName());
        // The report screen receives the stored appointment's id.
        assertEquals(booked.getString("id"), report.getStringExtra("appointmentId"));
        result.findViewById(R.id.success_ok_btn).performClick();
        // OK on the result returns to the home search screen.
        assertEquals(VideoCallRequestActivity_New.class.getName(), nextStarted().getComponent().getClassName());

        // The booked block is no longer offered; a confirm left open on it is refused.
        NextSevenDaySchedualActivity again = openSchedule(fromCard);
        Dialog blocksAgain = openBlocks(again, 0, 0);
        tapBlock(blocksAgain, 0);
        // Tapping the booked block opens nothing, so the latest dialog is still the blocks dialog.
        assertSame(blocksAgain, ShadowDialog.getLatestDialog());
        // Calling onItemClick directly opens a confirm dialog for the taken block, as if one had
        // been left open; the server refuses it, and no second appointment is stored.
        again.onItemClick(null, 0, epoch(DAY, 9, 0), epoch(DAY, 9, 30), "");
        confirm(ShadowDialog.getLatestDialog(), "Fever");
        awaitProgress();
        assertEquals("This time slot is no longer available. Please choose another one.",
                message());
        assertEquals(1, appointments().length());
    }

    @Test
    public void aRescheduleMovesTheCallToAnotherFreeBlock() throws Exception {
        server.store.patientById("501").put("subscribed", true);
        // The call is first booked directly for 9:00 to 9:30; its data holds the Appointment_Id
        // that the screen needs for the reschedule.
        JSONObject data = book(epoch(DAY, 9, 0), epoch(DAY, 9, 30)).getJSONObject("data");
        JSONObject booked = appointments().getJSONObject(0);
        // Here preferDate is seconds since the epoch rather than a formatted date, and
        // appointmentId with callresone puts the screen in reschedule mode, as the title and
        // disabled reason below show.
        Intent intent = cardIntent().putExtra("preferDate", String.valueOf(System.currentTimeMillis() / 1000))
                .putExtra("appointmentId", data.getString("Appointment_Id")).putExtra("callresone", "Fever")
                .putExtra("paymentRequired", "0");
        NextSevenDaySchedualActivity schedule = openSchedule(intent);
        assertEquals("Select your preferred time slot", ((TextView) schedule.findViewById(R.id.schedule_call_days_title)).getText().toString());

        // Slot 1 on DAY is the 16:00 to 18:00 window, so its first block moves the call to 16:00.
        tapBlock(openBlocks(schedule, DAY_INDEX, 1), 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Reschedule request", text(confirm, R.id.dialog_schedule_video_call_title));
        assertFalse(confirm.findViewById(R.id.dialog_autocomplete_video_call_reason).isEnabled());
        confirm(confirm, null);
        awaitProgress();

        assertEquals("Your call has been rescheduled.", message());
        assertTrue(schedule.isFinishing());
        // The appointment object already read from the store is updated in place: new start time,
        // IsReschedule 1 and status Pending.
        assertEquals(String.valueOf(epoch(DAY, 16, 0)), booked.getString("preferred_from_time"));
        assertEquals("1", booked.getString("IsReschedule"));
        assertEquals("Pending", booked.getString("status"));
        // The old 9:00 block is reported as Available again.
        JSONObject freed = post("/mobileappointment/GetAvailableBlockOfAppointmentCheck", new JSONObject().put("HCP_Id", "201")
                .put("preferred_from_time", epoch(DAY, 9, 0)).put("preferred_to_time", epoch(DAY, 9, 30)));
        assertEquals("Available", freed.getJSONArray("data").getJSONObject(0).getString("BlockStatus"));
    }

    @Test
    public void inIndiaAnUnsubscribedBookingEndsUnpaidWhenTheCheckoutIsCancelled() throws Exception {
        // An unsubscribed patient in India pays through a Razorpay order before anything is
        // booked.
        prefs.setSubscription_type(false);
        NextSevenDaySchedualActivity schedule = openSchedule(cardIntent());
        tapBlock(openBlocks(schedule, DAY_INDEX, 0), 0);
        assertEquals("450 ₹", text(ShadowDialog.getLatestDialog(), R.id.dialog_schedule_video_call_fees));
        confirm(ShadowDialog.getLatestDialog(), "Fever");
        awaitProgress();
        JSONObject order = server.store.list("orders").getJSONObject(0);
        // The order amount is in the smallest currency unit: 450 × 100 = 45000.
        assertEquals(45000, order.getLong("amount"));
        // After settling, with no checkout result, no screen has opened, nothing is booked and the
        // order stays created.
        settle();
        assertFalse(schedule.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, appointments().length());
        assertEquals("created", order.getString("status"));

        // Only a test completes the payment.
        schedule.onPaymentSuccess("pay_1", payment("pay_1", order.getString("id")));
        VideoCallSubmitResultActivity result = follow(VideoCallSubmitResultActivity.class);
        assertEquals("450", ((TextView) result.findViewById(R.id.hcp_fee)).getText().toString());
        JSONObject paid = appointments().getJSONObject(0).getJSONObject("Transaction");
        assertEquals("Paid", paid.getString("TransactionStatus"));
        assertEquals("pay_1", paid.getString("MethodAccount"));
        // The booking request carries the device's default time zone id.
        assertEquals(java.util.TimeZone.getDefault().getID(), server.store.lastRequest("/mobileappointment/SaveAppointment").getString("Timezone"));
    }

    @Test
    public void aPaymentForABlockTakenMeanwhileIsKeptForTheNextBooking() throws Exception {
        prefs.setSubscription_type(false);
        NextSevenDaySchedualActivity schedule = openSchedule(cardIntent());
        tapBlock(openBlocks(schedule, DAY_INDEX, 0), 0);
        confirm(ShadowDialog.getLatestDialog(), "Fever");
        awaitProgress();
        String orderId = server.store.list("orders").getJSONObject(0).getString("id");
        // The same block is booked directly while the order is still open; subscribed is set only
        // for that request, so it needs no payment.
        server.store.patientById("501").put("subscribed", true);
        book(epoch(DAY, 9, 0), epoch(DAY, 9, 30));
        server.store.patientById("501").put("subscribed", false);

        // The payment then arrives for a block that is already taken: no appointment is added, and
        // the transaction id is kept in preferences.
        schedule.onPaymentSuccess("pay_2", payment("pay_2", orderId));
        awaitProgress();
        String kept = prefs.getTransactionId();
        assertFalse(kept.isEmpty());
        assertEquals(1, appointments().length());

        // The next block is booked with the kept payment, without a new order.
        tapBlock(openBlocks(schedule, DAY_INDEX, 0), 1);
        confirm(ShadowDialog.getLatestDialog(), "Fever");
        follow(VideoCallSubmitResultActivity.class);
        // The kept id is sent with the next booking, so no second order is created, and the kept
        // id is then cleared to an empty string.
        assertEquals(kept, server.store.lastRequest("/mobileappointment/SaveAppointment").getString("TransactionId"));
        assertEquals(1, server.store.list("orders").length());
        assertEquals("", prefs.getTransactionId());
        assertEquals(2, appointments().length());
    }

    @Test
    public void elsewhereTheFeeNoticeNeedsAPaymentMethodAndACompleteProfile() throws Exception {
        prefs.setSubscription_type(false);
        // Outside India a fee notice naming the doctor comes first, and OK on it leads to the
        // payment method and profile checks.
        prefs.setCountryStatus("US");
        NextSevenDaySchedualActivity schedule = openSchedule(cardIntent());
        tapBlock(openBlocks(schedule, DAY_INDEX, 0), 0);
        confirm(ShadowDialog.getLatestDialog(), "Fever");
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(text(notice, R.id.two_buttons_dialog_message).contains("Meera Iyer"));
        notice.findViewById(R.id.two_buttons_dialog_ok).performClick();
        awaitProgress();
        Dialog method = ShadowDialog.getLatestDialog();
        assertEquals("Add payment method", text(method, R.id.two_buttons_dialog_title));
        method.findViewById(R.id.two_buttons_dialog_ok).performClick();
        // With no stored method, the add-payment prompt opens PaymentMethodActivity.
        assertEquals(PaymentMethodActivity.class.getName(), nextStarted().getComponent().getClassName());

        // An empty email stops the flow at the profile prompt instead.
        server.store.patientById("501").put("email", "");
        tapBlock(openBlocks(schedule, DAY_INDEX, 0), 0);
        confirm(ShadowDialog.getLatestDialog(), "Fever");
        ShadowDialog.getLatestDialog().findViewById(R.id.two_buttons_dialog_ok).performClick();
        awaitProgress();
        Dialog profile = ShadowDialog.getLatestDialog();
        assertEquals("Edit profile", text(profile, R.id.two_buttons_dialog_ok));
        profile.findViewById(R.id.two_buttons_dialog_ok).performClick();
        assertEquals(ProfileManagerActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Neither refusal stores an appointment.
        assertEquals(0, appointments().length());

        // With a card on file the call is booked, to be charged once the doctor approves.
        server.store.patientById("501").put("email", "asha@mail.example").put("paymentMethod", new JSONObject().put("token", "card-1"));
        tapBlock(openBlocks(schedule, DAY_INDEX, 0), 1);
        confirm(ShadowDialog.getLatestDialog(), "Fever");
        ShadowDialog.getLatestDialog().findViewById(R.id.two_buttons_dialog_ok).performClick();
        VideoCallSubmitResultActivity result = follow(VideoCallSubmitResultActivity.class);
        // The fee is shown as 450 USD, and the transaction stays Pending rather than Paid.
        assertEquals("450 USD", ((TextView) result.findViewById(R.id.hcp_fee)).getText().toString());
        assertEquals("Pending", appointments().getJSONObject(0).getJSONObject("Transaction").getString("TransactionStatus"));
    }

    @Test
    public void theWeekButtonsMoveWithinThePublishedSchedule() throws Exception {
        NextSevenDaySchedualActivity schedule = openSchedule(cardIntent());
        // The Date sent for the opening week is kept to compare against after stepping back.
        String first = server.store.lastRequest("/mobilehcp/CheckHCPSchedule").getString("Date");
        schedule.findViewById(R.id.past_7day_schedule_button).performClick();
        // The opening week has nothing before it, so Previous only shows a toast.
        assertEquals("no previous available.", ShadowToast.getTextOfLatestToast());

        schedule.findViewById(R.id.next_7day_schedule_button).performClick();
        awaitProgress();
        LocalDate start = LocalDate.now(ZONE);
        // Next requests the week starting today plus 7 in displayDateFormatold, and labels the
        // range from day 7 to day 13 in the country's format.
        assertEquals(Utils.displayDateFormatold.format(java.sql.Date.valueOf(start.plusDays(7))),
                server.store.lastRequest("/mobilehcp/CheckHCPSchedule").getString("Date"));
        String country = prefs.getCountryStatus();
        assertEquals(Utils.getDateFormat(country).format(java.sql.Date.valueOf(start.plusDays(7))) + " to "
                + Utils.getDateFormat(country).format(java.sql.Date.valueOf(start.plusDays(13))),
                ((TextView) schedule.findViewById(R.id.nextdate)).getText().toString());
        schedule.findViewById(R.id.past_7day_schedule_button).performClick();
        awaitProgress();
        // Previous then requests the opening date again.
        assertEquals(first, server.store.lastRequest("/mobilehcp/CheckHCPSchedule").getString("Date"));

        // Past the published weeks the server says so and the screen steps back a week.
        for (int week = 1; week <= 5; week++) {
            // Five presses request days 7, 14, 21, 28 and 35; day 35 is past the published weeks.
            schedule.findViewById(R.id.next_7day_schedule_button).performClick();
            awaitProgress();
        }
        assertEquals("No schedule has been published for these dates yet.",
                message());
        awaitProgress();
        // After the message the screen requests day 28 again, one week back from the refused one.
        assertEquals(Utils.displayDateFormatold.format(java.sql.Date.valueOf(start.plusDays(28))),
                server.store.lastRequest("/mobilehcp/CheckHCPSchedule").getString("Date"));
    }

    @Test
    public void theWeekKeepsEachDayOnItsOwnCardWhenScrolledToItsEnd() throws Exception {
        NextSevenDaySchedualActivity schedule = openSchedule(cardIntent());
        // A list about one card high: scrolling to the end reuses the cards that left its top.
        RecyclerView days = schedule.findViewById(R.id.schedule_call_days_recyclerview);
        // Sized to 150 px high, the list holds about one card, so scrolling 10000 px reaches the
        // end and the cards shown are recycled ones.
        days.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        days.layout(0, 0, 1080, 150);
        days.scrollBy(0, 10000);
        String country = prefs.getCountryStatus();
        for (int i = 0; i < days.getChildCount(); i++) {
            View card = days.getChildAt(i);
            // Each visible card must show today plus its adapter position, so a recycled card
            // cannot keep an earlier day's date.
            LocalDate day = LocalDate.now(ZONE).plusDays(days.getChildAdapterPosition(card));
            assertEquals(Utils.getDateFormat(country).format(java.sql.Date.valueOf(day)),
                    ((TextView) card.findViewById(R.id.schedule_call_date_textview)).getText().toString());
        }
    }

    @Test
    public void failedRequestsShowTheirErrors() throws Exception {
        // The patient is subscribed, so confirming goes straight to the booking request.
        prefs.setSubscription_type(true);
        NextSevenDaySchedualActivity schedule = openSchedule(cardIntent());
        Dialog blocks = openBlocks(schedule, DAY_INDEX, 0);
        // Stopping the server after the blocks dialog has opened makes the booking, the next
        // blocks fetch and the next-week fetch fail, and each failure adds one message.
        server.stop();
        tapBlock(blocks, 0);
        confirm(ShadowDialog.getLatestDialog(), "Fever");
        await(() -> messages().size() == 1);
        openBlocks(schedule, DAY_INDEX, 0);
        await(() -> messages().size() == 2);
        schedule.findViewById(R.id.next_7day_schedule_button).performClick();
        await(() -> messages().size() == 3);
        // No progress indicator is left spinning after the failures.
        assertFalse(spinning());
        assertEquals(0, appointments().length());
    }

    /** The text of the last message dialog shown (progress dialogs aside). */
    static String message() {
        // Walks the shown dialogs from newest to oldest, skipping ProgressDialog, which is an
        // AlertDialog subclass, so a later spinner cannot hide the message.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) return shadowOf((AlertDialog) dialog).getMessage().toString();
        }
        // Returns null when no message dialog has been shown.
        return null;
    }

    /** The payment data that a completed Razorpay payment of the order hands back. */
    static PaymentData payment(String paymentId, String orderId) throws Exception {
        JSONObject data = new JSONObject().put("razorpay_payment_id", paymentId).put("razorpay_order_id", orderId)
                .put("razorpay_signature", "signed");
        // Only getData is overridden; it returns the payment id, order id and signature built
        // above.
        return new PaymentData() {
            @Override
            public JSONObject getData() {
                return data;
            }
        };
    }
}
