/*
 * Lets the user pick a report type, scan pages for it through the scan library, and upload each
 * page as a JPEG for the appointment passed in the launching intent. Tapping a card records
 * reportType and starts ScanActivity. onActivityResult saves the returned page into a scan folder
 * under internal storage, uploads it with Retrofit under the part name appointmentId_reportType,
 * then asks whether more pages follow, which restarts the scan with the same type. The last card
 * first asks for a custom report name. appointmentId and reportType are shared state that the
 * upload reads, so both must be set before a scan result arrives.
 */
package com.zaldabex.activities.videocallActivities.reportsubmit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Image;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.retrofit.NetworkClient;
import com.zaldabex.retrofit.UploadAPIs;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyImagePostRequest;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.scanlibrary.ScanActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen that drives the scan-and-upload loop. Its fields hold the current appointment, the chosen
 * type and the callback of the latest scan.
 */
public class ReportSubmitionActivity extends AppCompatActivity {

    private static final String TAG = "ReportSubmitionActivity";
    /**
     * Request code that ties ScanActivity results back to onActivityResult, which ignores results
     * carrying any other code.
     */
    private static final int REQUEST_CODE = 99;
    private Activity mActivity;
    /**
     * Static, so the value is shared across instances and overwritten by each onCreate. It is read
     * when naming the upload part.
     */
    static String appointmentId;
    static String hcpName;
    private ArrayList<String> reportTypesArrayList;
    public RecyclerView.LayoutManager reportSubmissionLayoutManager;
    public RecyclerView.Adapter reportSubmissionRecyclerAdapter;
    public TextView report_submission_reports_title;
    public RecyclerView report_submission_reporttypes_recycler;
    /**
     * Holds the label of the chosen card or the custom name typed in the dialog. More-pages scans
     * leave it unchanged, so extra pages share the same type.
     */
    public String reportType;
    Bundle bundle;
    Integer counter = 1;
    Image image;
    String filename;
    String path;
    File[] files;
    private AppPreferences mPrefs;
    /**
     * Both are replaced by every new ScanButtonClickListener, which sets itself as the callback
     * and builds a fresh request object bound to it.
     */
    VolleyInterface mResultCallback;
    VolleyImagePostRequest mVolleyService;

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_report_submition );
        mActivity = this;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(getString(R.string.submit_report));

        report_submission_reports_title = findViewById ( R.id.report_submission_reports_title );
        // The launching intent must carry extras. With none, bundle is null and the next line
        // throws.
        bundle = getIntent ().getExtras ();
        appointmentId = bundle.getString ( "appointmentId" );
        hcpName = bundle.getString ( "hcpName" );

        mPrefs = new AppPreferences(mActivity);

        reportTypesArrayList = new ArrayList<String> ();

        // A language of "hi" selects hard-coded Hindi labels, and any other language uses string
        // resources. Both lists hold eight entries with the free-form other type last, which the
        // click handler relies on.
        if (Utils.getLanguage(mActivity).equals("hi")) {
            reportTypesArrayList.add("पिछला रिकार्ड एवं शारीरिक(एच&पी)");
            reportTypesArrayList.add("परामर्श (परामर्श लें)");
            reportTypesArrayList.add("ऑपरेटिव रिपोर्ट (ओपी)");
            reportTypesArrayList.add("डिस्चार्ज सारांश (डीएस)");
            reportTypesArrayList.add("रेडियोलॉजी रिपोर्ट");
            reportTypesArrayList.add("पैथोलॉजी रिपोर्ट");
            reportTypesArrayList.add("प्रयोगशाला रिपोर्ट");
            reportTypesArrayList.add("अन्य रिपोर्ट");
            report_submission_reports_title.setText("स्कैन करने और कॉल के साथ सबमिट करने के लिए रिपोर्ट प्रकार का चयन करें " + hcpName);
        }
        else {
            reportTypesArrayList.add ( getString ( R.string.history_and_physical ) );
            reportTypesArrayList.add ( getString ( R.string.consultation ) );
            reportTypesArrayList.add ( getString ( R.string.operative_report ) );
            reportTypesArrayList.add ( getString ( R.string.discharge_summary ) );
            reportTypesArrayList.add ( getString ( R.string.radiology_report ) );
            reportTypesArrayList.add ( getString ( R.string.pathology_report ) );
            reportTypesArrayList.add ( getString ( R.string.laboratory_reports ) );
            reportTypesArrayList.add ( getString ( R.string.other_reports ) );

            report_submission_reports_title.setText ( getString ( R.string.select_report_type_to_scan_and_submit_for_call ) + " " + hcpName );
        }

        report_submission_reporttypes_recycler = findViewById ( R.id.report_submission_reports_recycler );
        reportSubmissionLayoutManager = new LinearLayoutManager ( mActivity );
        report_submission_reporttypes_recycler.setLayoutManager ( reportSubmissionLayoutManager );
        reportSubmissionRecyclerAdapter = new ReportSubmissionRecyclerAdapter ( reportTypesArrayList );
        report_submission_reporttypes_recycler.setAdapter ( reportSubmissionRecyclerAdapter );
        FirebaseCrashlytics.getInstance().log("6"+ TAG + "onCreate");
    }
    @Override
    public boolean onOptionsItemSelected ( MenuItem item ) {
        // Any selected menu item, including the action bar's up button, closes the screen.
        this.finish ();
        return true;
    }
    /**
     * Shows one card per report type. The activity passes in its list, and the handlers write the
     * chosen type back into the activity's reportType.
     */
    public class ReportSubmissionRecyclerAdapter extends RecyclerView.Adapter<ReportSubmissionRecyclerAdapter.ReportSubmissionViewHolder> {

        public ArrayList<String> reportTypesArrayList;

        public ReportSubmissionRecyclerAdapter ( ArrayList<String> reportTypesArrayList ) {
            this.reportTypesArrayList = reportTypesArrayList;
        }

        public class ReportSubmissionViewHolder extends RecyclerView.ViewHolder {
            CardView report_type_cardview;
            TextView report_type_card_text;

            public ReportSubmissionViewHolder ( View itemView ) {
                super ( itemView );

                report_type_cardview = ( CardView ) itemView.findViewById ( R.id.report_type_cardview );
                report_type_card_text = ( TextView ) itemView.findViewById ( R.id.report_type_card_text );
                report_type_cardview.setOnClickListener ( new View.OnClickListener () {
                    @Override
                    public void onClick ( View v ) {
                        //if user clicks on other reports card
                        if ( getAdapterPosition () == reportTypesArrayList.size () - 1 ) {
                            // Reached only for the last card, which is position 7 with eight
                            // entries. A dialog collects a custom report name before scanning.
                            Dialog getReportNameDialog = new Dialog ( mActivity, R.style.ThemeDialogCustom );
                            getReportNameDialog.setContentView ( R.layout.get_other_report_name_dialog );
                            getReportNameDialog.setCanceledOnTouchOutside ( false );
                            getReportNameDialog.show ();

                            EditText reportName = ( EditText ) getReportNameDialog.findViewById ( R.id.dialog_report_name );
                            Button saveButton = ( Button ) getReportNameDialog.findViewById ( R.id.dialog_report_name_save_button );
                            Button cancelButton = ( Button ) getReportNameDialog.findViewById ( R.id.dialog_report_name_cancel_button );
                            saveButton.setOnClickListener ( new View.OnClickListener () {
                                @Override
                                public void onClick ( View v ) {
                                    // An empty name keeps the dialog open with an error, and a
                                    // non-empty one closes it and starts the scan. Setting
                                    // reportType after the scanner launches still works, because
                                    // the result only arrives later through onActivityResult.
                                    if ( reportName.getText ().toString ().length () > 0 ) {
                                        getReportNameDialog.dismiss ();
                                        new ScanButtonClickListener ( 4 );
                                        reportType = reportName.getText ().toString ();
                                        Toast.makeText ( mActivity, reportName.getText ().toString (), Toast.LENGTH_SHORT ).show ();
                                    } else {
                                        reportName.setError ( getResources ().getString ( R.string.this_field_is_required ) );
                                    }
                                }
                            } );

                            cancelButton.setOnClickListener ( new View.OnClickListener () {
                                @Override
                                public void onClick ( View v ) {
                                    getReportNameDialog.dismiss ();
                                }
                            } );
                        } else {
                            //if user clicks on any of the report types mentioned above.
                            new ScanButtonClickListener ( 4 );
                            // The card's displayed label becomes the report type, with the same
                            // scan-then-assign order as the dialog path.
                            reportType = report_type_card_text.getText ().toString ();
                            Toast.makeText ( mActivity, report_type_card_text.getText ().toString (), Toast.LENGTH_SHORT ).show ();
                        }
                    }
                } );
            }
        }

        @Override
        public ReportSubmissionViewHolder onCreateViewHolder ( ViewGroup parent, int viewType ) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View view = LayoutInflater.from ( mActivity ).inflate ( R.layout.report_type_card, parent, false );
            return new ReportSubmissionViewHolder ( view );
        }

        @Override
        public void onBindViewHolder ( ReportSubmissionViewHolder holder, int position ) {
            holder.report_type_card_text.setText ( reportTypesArrayList.get ( position ) );
        }

        @Override
        public int getItemCount () {
            return reportTypesArrayList.size ();
        }
    }
    /**
     * Construction launches ScanActivity at once, so each new instance starts a scan. The instance
     * also registers itself as the Volley result callback.
     */
    private class ScanButtonClickListener implements VolleyInterface {
        private int preference;
        private String reportType;

        public ScanButtonClickListener ( int preference ) {
            this.preference = preference;
            startScan ( preference );
            mResultCallback = this;
            mVolleyService = new VolleyImagePostRequest( mResultCallback, mActivity);

        }
        @Override
        public void notifySuccess(String response) {
            // A null or empty response is ignored. A body missing message or success throws
            // JSONException, which skips the toast and the folder cleanup.
            if (response != null && !response.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    int success = jsonObject.getInt("success");
                    Utils.printLogs("response code " + message);
                    Toast.makeText(mActivity, "" + message, Toast.LENGTH_SHORT).show();


                    String path = mActivity.getFilesDir().toString();
                    File directory = new File(path, "easyVitalScan");
                    if (directory.exists()) {
                        try {
                            // Deletes every file in the scan folder, not just one page. Any
                            // exception during deletion is only printed.
                            File[] filenames = new File(path, "easyVitalScan").listFiles();

                            for (File tempFile : filenames) {
                                tempFile.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void notifyError(String error) {
            // Any non-empty error shows the no-connection dialog and clears the scan folder the
            // same way as on success.
            if (error != null && !error.equalsIgnoreCase("")) {
                Log.e("mvbv,bvcv", error);
                Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
                String path = mActivity.getFilesDir().toString();
                File directory = new File(path, "easyVitalScan");
                if (directory.exists()) {
                    try {
                        File[] filenames = new File(path, "easyVitalScan").listFiles();

                        for (File tempFile : filenames) {
                            tempFile.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }

        }
    }
    /**
     * Passes the preference code through unchanged as selectContent. The result returns to
     * onActivityResult under REQUEST_CODE.
     */
    protected void startScan(int preference) {
        Intent intent = new Intent(mActivity, ScanActivity.class);
        intent.putExtra("selectContent", preference);
        startActivityForResult(intent, REQUEST_CODE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results for other request codes are ignored, and then no
        // more-pages dialog appears.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getExtras().getParcelable("scannedResult");
            OutputStream fOutputStream = null;
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                        mActivity.getContentResolver(), uri);
                // The scanner's copy is deleted only after the bitmap has been read into memory.
                mActivity.getContentResolver().delete(uri, null, null);

                String path = mActivity.getFilesDir().toString();
                File directory = new File(path, "easyVitalScan");
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // Whole seconds since the epoch name the file. For example, 1,000,500 ms becomes
                // 1000 and the file 1000.jpeg.
                Long tsLong = System.currentTimeMillis() / 1000;

                String ts = tsLong.toString();

                File file = new File(path + "/easyVitalScan", ts + ".jpeg");
                fOutputStream = new FileOutputStream(file);
                // Quality 100 writes the page at maximum JPEG quality.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);

                // The part name joins appointment and type. For example, "A12" and "Radiology
                // Report" give "A12_Radiology Report".
                uploadToServer("https://clinic-portal.example/mobileappointment/SaveReports",appointmentId + "_" + reportType,file.getAbsolutePath());
                // The dialog is shown after enqueueing. Retrofit on Android delivers callbacks on
                // the main thread, where this method also runs, so the dismiss in the callback
                // cannot run before this show.
                Utils.showProgressDialog(mActivity);

                // The folder listings from here to the catch only feed log output.
                Log.d(" FOLDER CONTAINS", directory.listFiles().length + "");
                ArrayList<File[]> list = new ArrayList<File[]>();
                list.add(directory.listFiles());
                files = new File[directory.listFiles().length];
                files = directory.listFiles();

                Log.d("FOLDER", files.length + "");
                for (int i = 0; i < files.length; i++) {
                    Log.d("FOLDER   name", files[i].getAbsolutePath());
                    Log.d("FOLDER   path", files[i].getName());
                }

                for (int i = 0; i < list.size(); i++) {
                    Log.d("FOLDER name ", list.get(i).length + "");
                    Log.d("FOLDER path", list.get(i)[i].getAbsolutePath());
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fOutputStream != null) {
                        fOutputStream.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs after every OK scan result and asks whether to scan another page of the same
            // report type.
            createDialog();
        }
    }

    /**
     * Builds the more-pages prompt. Neither button can be bypassed by tapping outside, so the user
     * must choose to scan again or stop.
     */
    public void createDialog () {
        // Create custom dialog object
        final Dialog two_buttons_dialog = new Dialog ( mActivity, R.style.ThemeDialogCustom );
        two_buttons_dialog.setContentView ( R.layout.two_buttons_dialog );
        two_buttons_dialog.setCanceledOnTouchOutside ( false );
        two_buttons_dialog.show ();
        TextView title = ( TextView ) two_buttons_dialog.findViewById ( R.id.two_buttons_dialog_title );
        TextView message = ( TextView ) two_buttons_dialog.findViewById ( R.id.two_buttons_dialog_message );
        Button ok_Button = ( Button ) two_buttons_dialog.findViewById ( R.id.two_buttons_dialog_ok );
        Button cancel_Button = ( Button ) two_buttons_dialog.findViewById ( R.id.two_buttons_dialog_cancel );

        title.setText ( getResources ().getString ( R.string.more_pages ) );
        message.setText ( R.string.dialog_fire_missiles );
        ok_Button.setText ( R.string.fire );
        cancel_Button.setText ( getResources ().getString ( R.string.btn_no ) );

        ok_Button.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View v ) {
                // Starts another scan while reportType stays as it was, so the next page uploads
                // under the same part name.
                new ScanButtonClickListener( 4 );
                two_buttons_dialog.dismiss ();
            }
        } );

        // Declining only closes the prompt. Pages already uploaded stay submitted, and no further
        // scan starts.
        cancel_Button.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View v ) {
                two_buttons_dialog.dismiss ();
            }
        } );
    }

    /**
     * Uploads the file as one multipart part named fileName, together with a text part
     * "image-type". The progress dialog shown by the caller is closed, and the page's file deleted,
     * in both callbacks.
     */
    public void uploadToServer(String URL,String fileName,String filePath) {
        //Create Upload Server Client
        UploadAPIs service = NetworkClient.getRetrofitClient(this,"").create(UploadAPIs.class);

        //Create file from the given path
        File file = new File(filePath);

        //Create request body with file
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        //Create MultipartBody.Part using file request-body,file name and part name
        MultipartBody.Part part = MultipartBody.Part.createFormData(fileName, file.getName(), requestBody);
        //Create a plain text request body describing the upload
        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), "image-type");
        //Create a call and enqueue to upload the report image
        service.uploadImageSaveReport( part, name).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit calls onResponse for any HTTP status, including error codes, so only a
                // successful status reports the upload as done.
                Utils.dismissProgressDialog();
                file.delete();
                if (response.isSuccessful()) {
                    //Once uploaded show success-message
                    Toast.makeText(ReportSubmitionActivity.this, "Success " + response.message(), Toast.LENGTH_LONG).show();
                } else {
                    // A non-2xx status shows its code, for example a 500 response shows "Server
                    // error 500".
                    Utils.showMessageDialog(mActivity, "Server error " + response.code());
                }
            }

            // Retrofit calls this for network or request failures rather than HTTP error statuses.
            // The user sees the no-connection message for all of them.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Utils.dismissProgressDialog();
                file.delete();
                //If error occurred log the failure message
                Log.d(TAG, "Error " + t.getMessage());
                Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
            }
        });
    }
}
