/*
 * Drives ReportSubmitionActivity end to end against the harness's in-process server. Each test
 * signs in and has appointment 9802 stored, then taps a report-type card. It answers the
 * ScanActivity the screen started with a generated JPEG page or with none, and checks the server's
 * "reports" list and the toast or dialog that follows. Stored reports are polled with await
 * because an upload's result is not there as soon as scan returns. scan must come after a card
 * click, since it takes the screen's next started-for-result activity.
 */
package com.zaldabex.activities.videocallActivities.reportsubmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scanlibrary.ScanActivity;
import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.activities.navDrawer.PrescriptionActivityTest;
import com.zaldabex.activities.setting.SettingsHarness;
import com.zaldabex.activities.videocallActivities.VideoCallSubmitResultActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

public class ReportSubmitionActivityTest extends AppHarness {

    /**
     * Runs before every test, so each one starts signed in with pending appointment 9802 in the
     * server's appointments list.
     */
    @Before
    public void pendingAppointment() throws Exception {
        signIn();
        server.store.list("appointments").put(PrescriptionActivityTest.appointment("9802", "Pending", 1715679000L, ""));
    }

    @Test
    public void aScannedPageIsStoredUnderItsAppointmentAndType() throws Exception {
        JSONObject booked = new JSONObject().put("HCP_Name", "Dr Meera Shah").put("Appointment_Id", "9802")
                .put("RequestedTimeSlot", "1715679000 TO 1715679900").put("Appointment_SlotTime", "15").put("Fees_Paid", "500");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCallSubmitResultActivity.class)
                .putExtra("successReport", booked.toString());
        // Reaches the screen through the submit-result screen's lab report button, so the
        // appointment id comes from the successReport JSON rather than from reportsFor.
        launch(VideoCallSubmitResultActivity.class, intent).findViewById(R.id.submit_labreport).performClick();
        ReportSubmitionActivity screen = follow(ReportSubmitionActivity.class);

        // Position 4 is the card whose upload carries ReportType "Radiology report", as asserted
        // below.
        card(screen, 4).performClick();
        scan(screen, page());
        await(() -> reports().length() == 1);
        JSONObject report = reports().getJSONObject(0);
        assertEquals("9802", report.getString("AppointmentId"));
        assertEquals("Radiology report", report.getString("ReportType"));
        assertEquals("image-type", report.getString("Description"));
        // Data is base64 text, and the first two decoded bytes 0xFF 0xD8 are the JPEG
        // start-of-image marker, which shows the image bytes themselves were sent.
        byte[] jpeg = Base64.getDecoder().decode(report.getString("Data"));
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Success"));

        Dialog morePages = ShadowDialog.getLatestDialog();
        assertEquals("More pages?", ((TextView) morePages.findViewById(R.id.two_buttons_dialog_title)).getText().toString());
        // Cancel must close the "More pages?" dialog, while its ok button starts another scan, as
        // the next test shows.
        morePages.findViewById(R.id.two_buttons_dialog_cancel).performClick();
        assertFalse(morePages.isShowing());
    }

    @Test
    public void anOtherReportNeedsANameAndMorePagesKeepIt() throws Exception {
        ReportSubmitionActivity screen = launch(ReportSubmitionActivity.class, reportsFor("9802"));
        card(screen, 7).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        EditText name = nameDialog.findViewById(R.id.dialog_report_name);
        // Saving with an empty name must set an error on the field and must not start the scanner,
        // so nothing is pending for result yet.
        nameDialog.findViewById(R.id.dialog_report_name_save_button).performClick();
        assertNotNull(name.getError());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        name.setText("Allergy test");
        nameDialog.findViewById(R.id.dialog_report_name_save_button).performClick();
        scan(screen, page());
        await(() -> reports().length() == 1);
        // Ok on "More pages?" starts a second scan of the same type, and both stored reports keep
        // the typed name.
        ShadowDialog.getLatestDialog().findViewById(R.id.two_buttons_dialog_ok).performClick();
        scan(screen, page());
        await(() -> reports().length() == 2);
        for (int i = 0; i < 2; i++) {
            assertEquals("9802", reports().getJSONObject(i).getString("AppointmentId"));
            assertEquals("Allergy test", reports().getJSONObject(i).getString("ReportType"));
        }
    }

    @Test
    public void aCancelledScanSendsNothingAndAnUnknownAppointmentStoresNothing() throws Exception {
        ReportSubmitionActivity screen = launch(ReportSubmitionActivity.class, reportsFor("9802"));
        card(screen, 0).performClick();
        Dialog before = ShadowDialog.getLatestDialog();
        // A null page makes ScanActivity answer without a page, so nothing is uploaded and no new
        // dialog is shown, checked by identity against the earlier dialog.
        scan(screen, null);
        settle();
        assertEquals(0, reports().length());
        assertTrue(ShadowDialog.getLatestDialog() == before);

        screen = launch(ReportSubmitionActivity.class, reportsFor("404"));
        card(screen, 0).performClick();
        scan(screen, page());
        // For the unknown appointment 404 the screen still toasts Success while the server stores
        // nothing, so only the stored list tells the two cases apart.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Success"));
        assertEquals(0, reports().length());
    }

    @Test
    public void aRejectedOrFailedUploadIsReportedAsSuch() throws Exception {
        // Every save throws inside the route, and the test expects the screen to surface this as
        // "Server error 500" and not as Success.
        server.route("/mobileappointment/SaveReports", request -> {
            throw new IllegalStateException("disk full");
        });
        ReportSubmitionActivity screen = launch(ReportSubmitionActivity.class, reportsFor("9802"));
        card(screen, 0).performClick();
        scan(screen, page());
        SettingsHarness.awaitMessage("Server error 500");
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Success"));

        // With the server stopped the request cannot connect, and the screen must show its
        // no-internet string instead.
        server.stop();
        card(screen, 1).performClick();
        scan(screen, page());
        SettingsHarness.awaitMessage(screen.getString(R.string.nointernate_msg));
    }

    /** The reports the stand-in stored, copied under its lock. */
    private JSONArray reports() {
        // Copying through toString under the store's lock gives the test a snapshot it can read
        // without racing later writes.
        synchronized (server.store) {
            try {
                return new JSONArray(server.store.list("reports").toString());
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Intent reportsFor(String appointmentId) {
        return new Intent(RuntimeEnvironment.getApplication(), ReportSubmitionActivity.class)
                .putExtra("appointmentId", appointmentId).putExtra("hcpName", "Dr Meera Shah");
    }

    private static View card(ReportSubmitionActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.report_submission_reports_recycler);
        // findViewHolderForAdapterPosition finds no holder for a child that is not laid out, so
        // the list is laid out first.
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.report_type_cardview);
    }

    /** Runs the scanner the screen started, handing it the page (or none), and returns its answer. */
    private static void scan(Activity screen, Uri page) {
        // Fails if the screen started nothing, which is why a scan must follow a card click or a
        // more-pages ok.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), started.getComponent().getClassName());
        ScanActivity.setNextPage(page);
        // setup runs the scanner's lifecycle, and its result code and intent are then fed to the
        // screen as if the scanner had finished.
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, started).setup().get();
        shadowOf(screen).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** A small photographed page, as the scanner leaves it. */
    private static Uri page() throws Exception {
        // nanoTime in the name gives each page its own file, so two scans in one test never share
        // one.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page" + System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFEEEEEE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A quality-90 JPEG of a 60 by 80 bitmap keeps the uploaded page small.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
