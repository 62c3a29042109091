/*
 * Tests for the home screen, where a signed-in patient searches for doctors who are free in a
 * chosen day and time window, opens their profiles and books. openHome comes in through the
 * welcome screen and waits for the first search to finish. search drives the date picker and the
 * two time pickers, then waits for the progress dialog to close. names and card lay out the window
 * before reading RecyclerView cards, because Robolectric lays nothing out by itself. The setup
 * moves every fake doctor into the device's zone, so the local windows used here and the epoch
 * values built by epoch compare directly with the doctors' hours and the request fields.
 */
package com.zaldabex.activities.videocallActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.activities.WelcomeActivity;
import com.zaldabex.activities.homehealth.DoctorFilterActivity;
import com.zaldabex.activities.navDrawer.HCPProfileActivity;
import com.zaldabex.activities.setting.ProfileManagerActivity;
import com.zaldabex.views.views.CustomTimePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoCallRequestActivity_NewTest extends AppHarness {

    static final ZoneId ZONE = ZoneId.systemDefault();
    /**
     * TemporalAdjusters.next always moves strictly forward, so this is the Tuesday after today,
     * even when today is a Tuesday, and never a date in the past.
     */
    static final LocalDate TUESDAY = LocalDate.now(ZONE).with(TemporalAdjusters.next(DayOfWeek.TUESDAY));

    /** The clinic's hours in the device's zone, so the windows below read as the doctors' hours. */
    @Before
    public void signedInWithTheClinicInDeviceZone() throws Exception {
        signIn();
        // Done before any screen launches, so every search sees the doctors in the device's zone.
        clinicIn(server.store.list("doctors"));
    }

    static void clinicIn(JSONArray doctors) throws Exception {
        // Writes the device zone id under "timezone" for each doctor in the array, overwriting any
        // zone already there.
        for (int i = 0; i < doctors.length(); i++) doctors.getJSONObject(i).put("timezone", ZONE.getId());
    }

    /** From the welcome screen a login leads to, to home with its first search answered. */
    static ActivityController<VideoCallRequestActivity_New> openHome() {
        launch(WelcomeActivity.class);
        // The welcome screen moves on after a delay, so five seconds of main-looper time are run
        // before its next intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = nextStarted();
        assertEquals(VideoCallRequestActivity_New.class.getName(), next.getComponent().getClassName());
        // Built from the forwarded intent so that the extras from login reach the home screen.
        ActivityController<VideoCallRequestActivity_New> home = Robolectric.buildActivity(VideoCallRequestActivity_New.class, next).setup();
        TextView heading = home.get().findViewById(R.id.availabledoctortext);
        // The first search is done when the heading ends with the date shown in the date field.
        await(() -> heading.getText().toString().endsWith(((TextView) home.get().findViewById(R.id.video_call_req_preferred_date)).getText().toString()));
        return home;
    }

    /** Picks the day and times with the screen's pickers, then searches and waits for the answer. */
    static void search(VideoCallRequestActivity_New home, LocalDate day, int fromHour, int fromMinute, int toHour, int toMinute) {
        // Each confirmed picker opens the next one, date then from time then to time, so every
        // picker is taken as the latest dialog after the previous one is confirmed.
        home.findViewById(R.id.video_call_req_preferred_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, hence the minus one.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        pick(date);
        CustomTimePickerDialog from = (CustomTimePickerDialog) ShadowDialog.getLatestDialog();
        from.updateTime(fromHour, fromMinute);
        pick(from);
        CustomTimePickerDialog to = (CustomTimePickerDialog) ShadowDialog.getLatestDialog();
        to.updateTime(toHour, toMinute);
        pick(to);
        home.findViewById(R.id.video_call_req_filter_search_button).performClick();
        awaitProgress();
    }

    static void pick(Dialog dialog) {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the picker's callback show the next dialog before it is
        // looked up.
        settleMain();
    }

    static void settleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the progress dialog shown for the last request is gone. */
    static void awaitProgress() {
        Dialog progress = ShadowDialog.getLatestDialog();
        // The latest dialog must be the progress dialog; otherwise the wait below could pass on
        // some other dialog that is already hidden.
        assertTrue(progress instanceof ProgressDialog);
        await(() -> !progress.isShowing());
    }

    /** The doctor names shown in a list of cards. */
    static List<String> names(VideoCallRequestActivity_New home, int recyclerId) {
        // Without layout the RecyclerView binds no view holders, and card would find none.
        layOut(home.getWindow().getDecorView());
        RecyclerView list = home.findViewById(recyclerId);
        List<String> names = new ArrayList<>();
        // A hidden list counts as empty, so it returns no names even when its adapter still holds
        // items.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) card(home, recyclerId, i).findViewById(R.id.textHCPName)).getText().toString());
        }
        return names;
    }

    static View card(VideoCallRequestActivity_New home, int recyclerId, int position) {
        layOut(home.getWindow().getDecorView());
        // findViewHolderForAdapterPosition returns null for a position with no bound view, so
        // callers must only ask for cards that fit on the laid-out screen.
        return ((RecyclerView) home.findViewById(recyclerId)).findViewHolderForAdapterPosition(position).itemView;
    }

    static long epoch(LocalDate day, int hour, int minute) {
        // Local day and time in the device zone, converted to epoch seconds, which is the unit of
        // the request's time fields.
        return day.atTime(hour, minute).atZone(ZONE).toEpochSecond();
    }

    @Test
    public void homeSearchesTheChosenWindowForFreeDoctors() throws Exception {
        VideoCallRequestActivity_New home = openHome().get();
        assertEquals("Hi Asha, let's find your doctor", ((TextView) home.findViewById(R.id.headingtext)).getText().toString());

        // 9:07 on the 15-minute picker is 9:00; Meera works weekday mornings, the others not then.
        search(home, TUESDAY, 9, 7, 11, 0);
        JSONObject sent = server.store.lastRequest("/mobilehcp/GetAvailableHCPList");
        // Asked for 9:07 and 11:00, the request must carry 9:00, because the picker snaps to
        // 15-minute steps.
        assertEquals(epoch(TUESDAY, 9, 0), sent.getLong("PreferredFromTime"));
        assertEquals(epoch(TUESDAY, 11, 0), sent.getLong("PreferredToTime"));
        // No speciality is chosen, so the type id goes out empty.
        assertEquals("", sent.getString("HCPTypeId"));
        assertEquals(Arrays.asList("Meera Iyer"), names(home, R.id.video_call_available_hcp_recycler));
        assertEquals(Arrays.asList("Arjun Mehta", "Kavya Nair"), names(home, R.id.video_call_unavailable_hcp_recycler));
        View meera = card(home, R.id.video_call_available_hcp_recycler, 0);
        assertEquals("500₹", ((TextView) meera.findViewById(R.id.textHCPFee)).getText().toString());
        assertEquals("450₹", ((TextView) meera.findViewById(R.id.textdiscountHCPFee)).getText().toString());

        ((Switch) home.findViewById(R.id.showdrswitch)).setChecked(true);
        // The switch hides the unavailable list and leaves the available one.
        assertEquals(View.GONE, home.findViewById(R.id.video_call_unavailable_hcp_recycler).getVisibility());
        ((Switch) home.findViewById(R.id.showdrswitch)).setChecked(false);

        // Nobody works on Sundays.
        search(home, TUESDAY.with(TemporalAdjusters.next(DayOfWeek.SUNDAY)), 9, 0, 11, 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.video_call_available_hcp_no_record_text).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.video_call_available_hcp_recycler).getVisibility());
        // The Sunday search finds nobody free, so all three doctors must appear as unavailable and
        // the no-record text replaces the available list.
        assertEquals(3, names(home, R.id.video_call_unavailable_hcp_recycler).size());
    }

    @Test
    public void theToTimeCannotBeSetBeforeTheFromTime() throws Exception {
        VideoCallRequestActivity_New home = openHome().get();
        // Asks for 10:00 to 9:00; the to field must end up showing the from time and not the
        // earlier value.
        search(home, TUESDAY, 10, 0, 9, 0);
        assertEquals("10:00 AM", ((TextView) home.findViewById(R.id.video_call_req_preferred_to_time)).getText().toString());
    }

    @Test
    public void theSpecialityFilterNarrowsTheSearch() throws Exception {
        ActivityController<VideoCallRequestActivity_New> home = openHome();
        home.get().findViewById(R.id.phisiciantype).performClick();
        DoctorFilterActivity filter = follow(DoctorFilterActivity.class);
        filter.findViewById(R.id.cardiologist).performClick();
        assertTrue(filter.isFinishing());
        // The filter returns nothing by itself, so home is paused and resumed to read the chosen
        // speciality again.
        home.pause().resume();
        assertEquals("Speciality - Cardiologist", ((TextView) home.get().findViewById(R.id.phisiciantype)).getText().toString());

        // Arjun works Monday mornings; Meera does too but is no cardiologist.
        search(home.get(), TUESDAY.with(TemporalAdjusters.next(DayOfWeek.MONDAY)), 10, 0, 12, 0);
        // The cardiologist choice goes out as type id "2", and the empty list of unavailable
        // doctors hides its heading.
        assertEquals("2", server.store.lastRequest("/mobilehcp/GetAvailableHCPList").getString("HCPTypeId"));
        assertEquals(Arrays.asList("Arjun Mehta"), names(home.get(), R.id.video_call_available_hcp_recycler));
        assertEquals(View.GONE, home.get().findViewById(R.id.notavailabledoctortext).getVisibility());
    }

    @Test
    public void aDoctorsProfileShowsTheServersDetailsAndBooksFromThere() throws Exception {
        VideoCallRequestActivity_New home = openHome().get();
        search(home, TUESDAY, 9, 0, 11, 0);

        // Tapping a card's title opens that doctor's profile, which loads its details from the
        // server behind a progress dialog.
        card(home, R.id.video_call_available_hcp_recycler, 0).findViewById(R.id.video_call_req_card_title_container).performClick();
        HCPProfileActivity profile = follow(HCPProfileActivity.class);
        awaitProgress();
        assertEquals("Meera Iyer", ((TextView) profile.findViewById(R.id.textHCPName)).getText().toString());
        assertEquals("Family Physician", ((TextView) profile.findViewById(R.id.textHCPSpeciality)).getText().toString());
        assertEquals(" 500 ₹ / 30 minutes", ((TextView) profile.findViewById(R.id.fee)).getText().toString());
        assertEquals("300 ₹ / 30 minutes", ((TextView) profile.findViewById(R.id.followupfee)).getText().toString());
        profile.findViewById(R.id.addappointment).performClick();
        Intent schedule = nextStarted();
        assertEquals(NextSevenDaySchedualActivity.class.getName(), schedule.getComponent().getClassName());
        // Booking from the profile passes the doctor's id, the discounted fee written with a
        // space, and the doctor's type id to the seven-day schedule.
        assertEquals("201", schedule.getStringExtra("hcp_id"));
        assertEquals("450 ₹", schedule.getStringExtra("appointment_fee"));
        assertEquals("1", schedule.getStringExtra("HCPTypeId"));

        // An unavailable doctor's profile offers no booking.
        card(home, R.id.video_call_unavailable_hcp_recycler, 0).findViewById(R.id.video_call_req_card_title_container).performClick();
        HCPProfileActivity other = follow(HCPProfileActivity.class);
        awaitProgress();
        assertEquals("Arjun Mehta", ((TextView) other.findViewById(R.id.textHCPName)).getText().toString());
        // A doctor opened from the unavailable list gets no booking button, and the verified box
        // stays unchecked.
        assertEquals(View.GONE, other.findViewById(R.id.addappointment).getVisibility());
        assertFalse(((android.widget.CheckBox) other.findViewById(R.id.isverified)).isChecked());
    }

    @Test
    public void aProfileWhoseDetailsTheServerRefusesBooksNothing() throws Exception {
        // The id is unknown to the fake server and the doctor is marked available, so only the
        // server's refusal can stop the booking.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HCPProfileActivity.class)
                .putExtra("hcpId", "999").putExtra("available", true);
        HCPProfileActivity profile = launch(HCPProfileActivity.class, intent);
        await(() -> "Doctor not found".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        profile.findViewById(R.id.addappointment).performClick();
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void aSearchWithAnIncompleteProfileOffersToEditIt() throws Exception {
        // A blank date of birth makes the profile incomplete, so the first search stops with the
        // two-button dialog.
        server.store.patientById("501").put("dob", "");
        openHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please complete your profile (email and date of birth) first.",
                ((TextView) dialog.findViewById(R.id.two_buttons_dialog_message)).getText().toString());
        dialog.findViewById(R.id.two_buttons_dialog_ok).performClick();
        assertEquals(ProfileManagerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aDoctorWithoutADiscountIsBookedAtTheFullFee() throws Exception {
        // With a null discount, the card hides the discounted fee and both booking paths must
        // charge the full fee.
        server.store.list("doctors").getJSONObject(0).put("discounted_amount", JSONObject.NULL);
        VideoCallRequestActivity_New home = openHome().get();
        search(home, TUESDAY, 9, 0, 11, 0);
        View meera = card(home, R.id.video_call_available_hcp_recycler, 0);
        assertEquals(View.GONE, meera.findViewById(R.id.textdiscountHCPFee).getVisibility());
        meera.findViewById(R.id.video_call_card_request_call_btn).performClick();
        assertEquals("500 ₹", nextStarted().getStringExtra("appointment_fee"));

        meera.findViewById(R.id.video_call_req_card_title_container).performClick();
        HCPProfileActivity profile = follow(HCPProfileActivity.class);
        await(() -> ((TextView) profile.findViewById(R.id.textHCPName)).getText().toString().startsWith("Meera"));
        profile.findViewById(R.id.addappointment).performClick();
        assertEquals("500 ₹", nextStarted().getStringExtra("appointment_fee"));
    }

    @Test
    public void theUnavailableListShowsTheLatestSearchWhenShownAgain() throws Exception {
        // Gives the doctor at index 1 a discount, so a struck-through fee could be left behind on
        // a reused card.
        server.store.list("doctors").getJSONObject(1).put("discounted_amount", "700");
        VideoCallRequestActivity_New home = openHome().get();
        Switch onlyAvailable = home.findViewById(R.id.showdrswitch);
        search(home, TUESDAY, 9, 0, 11, 0);
        assertEquals(Arrays.asList("Arjun Mehta", "Kavya Nair"), names(home, R.id.video_call_unavailable_hcp_recycler));

        // Searched while hidden: on Monday mornings Arjun is free, so only Kavya is unavailable.
        onlyAvailable.setChecked(true);
        search(home, TUESDAY.with(TemporalAdjusters.next(DayOfWeek.MONDAY)), 10, 0, 12, 0);
        onlyAvailable.setChecked(false);
        assertEquals(Arrays.asList("Kavya Nair"), names(home, R.id.video_call_unavailable_hcp_recycler));
        TextView fee = card(home, R.id.video_call_unavailable_hcp_recycler, 0).findViewById(R.id.textHCPFee);
        assertEquals("400₹", fee.getText().toString());
        // The card must show this doctor's plain fee, with no strike-through flag left from a
        // discount display.
        assertEquals(0, fee.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Test
    public void oneTapOnTheSpecialityPickerOpensTheFilterOnce() throws Exception {
        VideoCallRequestActivity_New home = openHome().get();
        Spinner type = home.findViewById(R.id.video_call_req_doc_type);
        // Choosing "Doctor" as the type shows the speciality container, which must be visible
        // before it can be tapped.
        for (int i = 0; i < type.getCount(); i++) if (type.getItemAtPosition(i).equals("Doctor")) type.setSelection(i);
        settleMain();
        Spinner speciality = home.findViewById(R.id.video_call_req_doc_speciality);
        assertEquals(View.VISIBLE, home.findViewById(R.id.video_call_req_speciality_container).getVisibility());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point make one tap, which must start the filter screen
        // exactly once.
        speciality.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        speciality.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        int filters = 0;
        // Drains all started intents and counts only the filter screen, so a second launch from
        // the same tap is caught.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(DoctorFilterActivity.class.getName())) filters++;
        }
        assertEquals(1, filters);
    }

    @Test
    public void aFailedRequestClearsTheSpinnerAndShowsTheError() throws Exception {
        // The route throws, so the fake server answers with status 500, and the screen must show
        // that error as its only message.
        server.route("/mobilehcp/GetAllHCPType", request -> {
            throw new IllegalStateException("types down");
        });
        VideoCallRequestActivity_New home = launch(VideoCallRequestActivity_New.class);
        await(() -> messages().size() == 1);
        assertEquals("Server error 500", messages().get(0));
        assertFalse(spinning());

        // Offline: the search fails, and so does the next home's subscription check.
        server.stop();
        home.findViewById(R.id.video_call_req_filter_search_button).performClick();
        await(() -> messages().size() == 2);
        launch(VideoCallRequestActivity_New.class);
        await(() -> messages().size() == 3);
        assertNotEquals("", messages().get(2));
        assertFalse(spinning());
    }

    /** The messages of the message dialogs shown so far (progress dialogs aside), oldest first. */
    static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it has to be left out by name for only the
            // message dialogs to be counted.
            if (dialog instanceof android.app.AlertDialog && !(dialog instanceof ProgressDialog)) {
                messages.add(String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage()));
            }
        }
        return messages;
    }

    static boolean spinning() {
        // True while any progress dialog that has been shown is still on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
        return false;
    }
}
