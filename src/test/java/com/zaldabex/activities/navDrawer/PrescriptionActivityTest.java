/*
 * Drives the prescription flow against the test server. A past completed appointment, built by
 * appointment, is served to the call history. Its download button writes a PDF into a per-patient
 * folder on external storage, and the prescription list and PDF viewer then read that folder back.
 * The step before each test sets up writable storage for this. The other tests cover an empty
 * folder, a viewer pointed at a file that is not there, and files created straight on disk while
 * the device is offline.
 */
package com.zaldabex.activities.navDrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.zaldabex.AppHarness;
import com.zaldabex.R;
import com.zaldabex.activities.videocallActivities.VideocallHistoryActivity;
import com.zaldabex.utils.Utils;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

public class PrescriptionActivityTest extends AppHarness {

    /** Patient 501's appointment with Dr Meera Shah, in the shape of the call lists. */
    public static JSONObject appointment(String id, String status, long from, String prescriptionPdf) throws JSONException {
        // Every HCP field is put as a string, including the numeric ones such as minutes, fee and
        // rating.
        JSONObject hcp = new JSONObject().put("HCPName", "Dr Meera Shah").put("HCPImage", "").put("HCPType", "General Physician")
                .put("HCP_degree", "MBBS").put("HCP_designation", "Consultant").put("description", "")
                .put("appointment_minute", "15").put("appointment_fee", "500").put("discounted_amount", "500")
                .put("rating", "4").put("verified", "1").put("npi_no", "").put("licence_expiry_date", "").put("RoleName", "Doctor");
        // The transaction and vitals blocks hold the four-letter text "null" rather than JSON
        // null, so each key stays present in the serialized object instead of being dropped by
        // put.
        JSONObject transaction = new JSONObject().put("TransactionId", "null").put("Type", "null").put("MethodType", "null")
                .put("MethodAccount", "null").put("Amount", "0").put("TransactionStatus", "null").put("Timestamp", "null").put("Purpose", "null");
        JSONObject vitals = new JSONObject().put("Bp", "null").put("Sugar", "null").put("Temperature", "null").put("Pulse", "null");
        // Times are epoch seconds held as strings. Both the preferred and approved windows run
        // from `from` to from + 900, a 15-minute slot matching appointment_minute. The request is
        // one day (86400 s) earlier, and approval is 80000 s earlier. PatientId 501 matches the
        // storage folder name used below.
        return new JSONObject().put("id", id).put("PatientId", "501").put("hcp_id", "301")
                .put("preferred_from_time", "" + from).put("preferred_to_time", "" + (from + 900))
                .put("approved_start_time", "" + from).put("approved_end_time", "" + (from + 900))
                .put("reason", "Fever").put("status", status).put("tokbox_session_id", "null")
                .put("requested_time", "" + (from - 86400)).put("approved_on_time", "" + (from - 80000))
                .put("patient_status", "").put("hcp_status", "").put("cancelled_reason", "").put("cancelled_by", "")
                .put("rejected_by", "").put("RequestedBy", "Patient").put("paymentRequired", "0").put("IsReschedule", "0")
                .put("prescriptionPdf", prescriptionPdf).put("HCP", hcp).put("Transaction", transaction).put("vitalTest", vitals);
    }

    /**
     * The tests expect the app to save this patient's prescriptions in a folder named after the
     * patient id at the external storage root. They read this folder and seed it directly.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "501");

    /**
     * Mounted storage state plus the granted write permission let the code under test see writable
     * external storage in every test.
     */
    @Before
    public void deviceWithStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aCompletedCallsPrescriptionDownloadsOnceIsListedAndOpens() throws Exception {
        signIn();
        // Epoch seconds; multiplied by 1000 below because Date takes milliseconds.
        long from = 1715679000L;
        server.store.data.put("appointments", new JSONArray().put(appointment("9801", "Completed", from, "MediaUploads/Prescriptions/9801.pdf")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideocallHistoryActivity.class)
                .putExtra("appointment_status", "Past");
        VideocallHistoryActivity calls = launch(VideocallHistoryActivity.class, intent);
        RecyclerView list = calls.findViewById(R.id.recyclerViewCallHistory);
        // The adapter appears only after the fetch, so the wait checks for a non-null adapter
        // before counting exactly one row.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View download = row(list).findViewById(R.id.video_call_card_request_call_btn);
        assertEquals(View.VISIBLE, download.getVisibility());

        download.performClick();
        // The file counts as complete only once it ends with the PDF end-of-file marker, so the
        // wait never accepts a partly written download.
        await(() -> folder.list() != null && folder.list().length == 1 && read(folder.listFiles()[0]).endsWith("%%EOF\n"));
        // The expected file name is the doctor name, an underscore, and the appointment start in
        // the app's India date-time format. Slashes become dashes because a slash would split the
        // name into a path.
        String date = Utils.getDateTimeFormat("IN").format(new Date(from * 1000)).replace("/", "-");
        assertEquals("Dr Meera Shah_" + date + ".pdf", folder.list()[0]);
        // The served PDF names the signed-in patient, which shows the bytes came from the server
        // rather than being an empty placeholder.
        assertTrue(read(folder.listFiles()[0]).contains("(Patient: Asha Rao)"));
        // A second click on a file already on disk only shows a toast.
        download.performClick();
        assertEquals("This prescription is already downloaded.", ShadowToast.getTextOfLatestToast());

        PrescriptionActivity prescriptions = launch(PrescriptionActivity.class);
        // The row's name and date equal the two halves of the file name around the underscore.
        View prescription = row(prescriptions.findViewById(R.id.ssPriscrbedList));
        assertEquals("Dr Meera Shah", ((TextView) prescription.findViewById(R.id.ssPriscriberName)).getText().toString());
        assertEquals(date, ((TextView) prescription.findViewById(R.id.ssdatePriscribed)).getText().toString());
        prescription.findViewById(R.id.btn_view).performClick();
        // The view button opens PdfViewer, and its PDFView must have loaded the single page of the
        // downloaded file.
        PdfViewer viewer = follow(PdfViewer.class);
        assertEquals(1, ((PDFView) viewer.findViewById(R.id.pdfView)).getPageCount());
    }

    @Test
    public void withNothingDownloadedTheListIsEmptyAndAMissingFileCannotBeOpened() throws Exception {
        signIn();
        PrescriptionActivity prescriptions = launch(PrescriptionActivity.class);
        assertEquals(View.VISIBLE, prescriptions.findViewById(R.id.tv_no_data).getVisibility());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfViewer.class)
                .putExtra("path", folder + "/Dr Meera Shah_14-05-2024 03-00 PM.pdf");
        PdfViewer viewer = launch(PdfViewer.class, intent);
        assertEquals(0, ((PDFView) viewer.findViewById(R.id.pdfView)).getPageCount());
        assertEquals("Cannot open Dr Meera Shah_14-05-2024 03-00 PM.pdf", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheDownloadedPrescriptionsAreListedEachInItsOwnRow() throws Exception {
        signIn();
        // The files are created empty, straight on disk, with no download. So the list can only
        // come from the folder contents.
        folder.mkdirs();
        for (String doctor : new String[]{"Dr Meera Shah", "Dr Arjun Mehta", "Dr Sara Iyer", "Dr Vikram Rao"}) {
            assertTrue(new File(folder, doctor + "_14-05-2024 03-00 PM.pdf").createNewFile());
        }
        // A null active network makes the device appear offline while the list is built.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        PrescriptionActivity prescriptions = launch(PrescriptionActivity.class);
        RecyclerView list = prescriptions.findViewById(R.id.ssPriscrbedList);
        assertEquals(4, list.getAdapter().getItemCount());
        // Scrolling down, up and down again recycles row views. Checking position 3 afterwards
        // catches a recycled row still showing another item's name.
        scrollDownUpAndDown(list);
        assertEquals(prescriptions.arrayList.get(3).getPriscriberName(),
                ((TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ssPriscriberName)).getText().toString());
    }

    /**
     * Lays the list out first because findViewHolderForAdapterPosition returns null for rows that
     * have not been laid out.
     */
    private static View row(RecyclerView list) {
        layOut(list);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * ISO-8859-1 maps each byte to one char, so binary PDF bytes survive for the endsWith and
     * contains checks. Any read failure returns an empty string, so an await condition keeps
     * failing instead of throwing.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            return "";
        }
    }
}
