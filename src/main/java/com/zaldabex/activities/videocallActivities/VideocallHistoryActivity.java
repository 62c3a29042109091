/*
 * Shows a patient's video-call appointments for one status, and starts, cancels or, after payment,
 * approves calls. onCreate adds the layout to the inherited mainview and reads the required
 * "appointment_status" extra. onResume then sets the title, checks the matching item in bt's menu
 * and, for Pending or Approved, sends a GetAppointmentListForPatient POST through PendingCalls or
 * ApprovedCalls. For past calls, the options menu supplies a spinner whose selection sends the
 * same request through CompletedCalls with a mapped RequestType. Each request class is its own
 * VolleyInterface callback: success code 0 parses the "data" array into CallHistoryDataObject rows
 * for VideoCallHistoryRecyclerAdapter, 1 signs the user out, and 2 means no records. startCall,
 * cancelCall and the two payment callbacks send StartCall or ChangeStatusOfAppointment requests;
 * the payment path uses the static jsonObject held by CallsAvailableBlocksRecyclerAdapter.
 */
package com.zaldabex.activities.videocallActivities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.activities.bottomview.BottomViewActivity;
import com.zaldabex.adapters.CallsAvailableBlocksRecyclerAdapter;
import com.zaldabex.adapters.VideoCallHistoryRecyclerAdapter;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Constants;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;
import com.payumoney.sdkui.ui.utils.ResultModel;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Razorpay's PaymentResultWithDataListener, so Razorpay payment results for this
 * activity arrive in onPaymentSuccess and onPaymentError. PayUmoney results arrive instead through
 * onActivityResult.
 */
public class VideocallHistoryActivity extends BottomViewActivity implements Constants, PaymentResultWithDataListener {

    /**
     * Raw "appointment_status" extra from the launching intent. onCreate compares it
     * case-insensitively with "past", while the onResume switch needs exactly "Pending",
     * "Approved" or "Past"; any other value leaves the title unchanged and sends no request.
     */
    private String APPOINTMENT_STATUS;
    /**
     * Same object as this, kept so the inner request classes and listeners can pass the activity
     * as a Context without writing the outer-this form.
     */
    private Activity mActivity;
    private Toolbar toolbar;
    private static final String TAG = "VideocallHistoryActivity";
    Spinner videocallTypeSelector;
    ActionBar actionBar;
    private AppPreferences mPrefs;
    /**
     * Caption above the list naming the chosen past-call filter; the spinner listener sets its
     * text, and CompletedCalls makes it visible only when a result with code 0 arrives.
     */
    TextView detailForCall;
    /**
     * Set in onCreate, and again in onResume, when the status is "past" in any letter case;
     * onCreateOptionsMenu reads it to decide whether to add the filter spinner.
     */
    public Boolean videocallHistoryPast = false;
    private static final int REQUEST_CODE = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated with no parent, so its root's layout_ attributes produce no
        // layout params. It is inserted at index 0, so it comes before any children mainview
        // already holds.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate your custom layout
        View contentView = inflater.inflate(R.layout.activity_videocall_history_list, null, false);
        // Add the custom layout to the main view from BottomViewActivity
        mainview.addView(contentView, 0);

        // Set before any request class can be created, since all of them pass mActivity to
        // VolleyPostRequest and Utils.
        mActivity = this;
        mPrefs = new AppPreferences(this);
        detailForCall = findViewById(R.id.detailForCall);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Precondition: the intent must carry extras with a non-null "appointment_status". Without
        // extras, getExtras returns null and this line throws; a missing key makes the
        // equalsIgnoreCase call below throw.
        APPOINTMENT_STATUS = bundle.getString("appointment_status");
        if (APPOINTMENT_STATUS.equalsIgnoreCase("past")) {
            videocallHistoryPast = true;
        }

        // Assumes a support action bar exists by now; a null here throws on the next line, and
        // onResume also relies on it for the title.
        actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setIcon(R.drawable.report);

        // Leaves a breadcrumb in Crashlytics so crash reports show this screen was created.
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("6VideocallHistoryActivityonCreate");
        Utils.logfile();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the past-calls view gets the spinner menu; for Pending and Approved the superclass
        // result is returned without adding items.
        if (videocallHistoryPast) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.videocall_history_past_calls_actionbar, menu);
            MenuItem item = menu.findItem(R.id.videocall_history_past_calls_spinner);
            // The spinner is the menu item's action view, so it exists only after the menu
            // resource is inflated and must be looked up from the item.
            videocallTypeSelector = (Spinner) MenuItemCompat.getActionView(item);
            String[] arrVideocallHistoryPastCallsTypesList = getResources().getStringArray(R.array.videocall_history_past_calls_types_list);
            // The adapter set here is replaced at once by the one below. The labels the listener
            // reads come from that second adapter, which is built from the same string array with
            // the videocall_type_spinner_item row layout.
            videocallTypeSelector.setAdapter(Utils.getSpinnerAdapter(mActivity, arrVideocallHistoryPastCallsTypesList, "All calls*"));
            ArrayAdapter<CharSequence> videocall_history_past_calls_types_list_adapter = ArrayAdapter.createFromResource(this, R.array.videocall_history_past_calls_types_list, R.layout.videocall_type_spinner_item);
            videocallTypeSelector.setAdapter(videocall_history_past_calls_types_list_adapter);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // getDimension returns pixels as a float, and the cast truncates it, e.g. 16.5 px
            // becomes 16. The margin is applied to the left and right sides only.
            int margin = (int)getResources().getDimension(R.dimen.general_margin);
            layoutParams.setMargins(margin, 0, margin, 0);
            videocallTypeSelector.setLayoutParams(layoutParams);
            // Each selection builds a new CompletedCalls, which sends a fresh request and replaces
            // the list when the answer comes. This includes the initial selection the spinner
            // reports after layout.
            videocallTypeSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String tmpAppointmentStatusItemName = videocall_history_past_calls_types_list_adapter.getItem(i).toString();
                    // The caption defaults to all calls, so a label matching none of the branches
                    // still shows a caption; in that case the raw label text itself is sent as
                    // RequestType.
                    detailForCall.setText(getResources().getString(R.string.all_calls));
                    if (tmpAppointmentStatusItemName.equalsIgnoreCase(getResources().getString(R.string.all_calls))) {
                        detailForCall.setText(getResources().getString(R.string.all_calls));
                        // Maps the localized label to the RequestType sent to the server,
                        // comparing case-insensitively against the current string resources. For
                        // example, the completed_calls label sets the caption to that label and
                        // sends "Completed", while all_calls sends "Past".
                        tmpAppointmentStatusItemName = "Past";
                    } else if (tmpAppointmentStatusItemName.equalsIgnoreCase(getResources().getString(R.string.completed_calls))) {
                        detailForCall.setText(getResources().getString(R.string.completed_calls));
                        tmpAppointmentStatusItemName = "Completed";
                    } else if (tmpAppointmentStatusItemName.equalsIgnoreCase(getResources().getString(R.string.cancelled_calls))) {
                        detailForCall.setText(getResources().getString(R.string.cancelled_calls));
                        tmpAppointmentStatusItemName = "Cancelled";
                    } else if (tmpAppointmentStatusItemName.equalsIgnoreCase(getResources().getString(R.string.rejected_calls))) {
                        detailForCall.setText(getResources().getString(R.string.rejected_calls));
                        tmpAppointmentStatusItemName = "Rejected";
                    } else if (tmpAppointmentStatusItemName.equalsIgnoreCase(getResources().getString(R.string.expired_calls))) {
                        detailForCall.setText(getResources().getString(R.string.expired_calls));
                        tmpAppointmentStatusItemName = "Expired";
                    }else if (tmpAppointmentStatusItemName.equalsIgnoreCase(getResources().getString(R.string.approved_lapsed))) {
                        detailForCall.setText(getResources().getString(R.string.approved_lapsed));
                        tmpAppointmentStatusItemName = "Approved Lapsed";
                    }
                    // The object is not stored: its constructor sends the request, and the same
                    // instance receives the response.
                    new VideocallHistoryActivity.CompletedCalls(tmpAppointmentStatusItemName);
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Returning true makes the menu, with its spinner, appear.
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Runs after onCreate and on every return to the screen, so Pending and Approved lists are
     * fetched again each time the activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (APPOINTMENT_STATUS.equalsIgnoreCase("past")) {
            videocallHistoryPast = true;
        }
        // A switch on a String is case-sensitive, unlike the equalsIgnoreCase checks. A lower-case
        // "past" sets videocallHistoryPast but matches no case here, so the title and menu item
        // are left as they were.
        switch (APPOINTMENT_STATUS) {
            case "Pending":
                actionBar.setTitle(APPOINTMENT_STATUS + " " + getString(R.string.lbl_calls));
                bt.getMenu().findItem(R.id.bt_pendingappointment).setChecked(true);
                bt.getMenu().findItem(R.id.bt_pendingappointment).setIcon(R.drawable.icon_f_pending);
                // Sends "Pending" as RequestType; the list fills in when
                // PendingCalls.notifySuccess runs.
                new VideocallHistoryActivity.PendingCalls("Pending");
                break;
            case "Approved":
                actionBar.setTitle(APPOINTMENT_STATUS + " " + getString(R.string.lbl_calls));
                bt.getMenu().findItem(R.id.bt_approvedappointment).setChecked(true);
                bt.getMenu().findItem(R.id.bt_approvedappointment).setIcon(R.drawable.icon_f_approved);
                new VideocallHistoryActivity.ApprovedCalls("Approved");
                break;
            // No request is sent for past calls here; that list comes from the spinner listener
            // set up in onCreateOptionsMenu.
            case "Past":
                actionBar.setTitle(getString(R.string.call_logs));
                bt.getMenu().findItem(R.id.bt_calllogs).setChecked(true);
                bt.getMenu().findItem(R.id.bt_calllogs).setIcon(R.drawable.icon_f_calllogs);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*
     * api call for get appointment list data
     *  */
    private class PendingCalls implements VolleyInterface {
        VolleyInterface mRequestCallback;
        VolleyPostRequest mVolleyService;

        /**
         * Builds the body from the stored session id, patient id and the given RequestType, sends
         * it, then shows a progress dialog. A JSONException while building the body is only
         * printed, so no request goes out.
         */
        PendingCalls(String pending) {
            JSONObject object = new JSONObject();
            try {
                object.put("SessionId", mPrefs.getSessionId());
                object.put("PatientId", mPrefs.getPatient().PatientId);
                object.put("RequestType", pending);
                // Registers this instance as the callback, so the response comes back to this
                // object's notifySuccess or notifyError.
                mRequestCallback = this;
                mVolleyService = new VolleyPostRequest(mRequestCallback, mActivity);
                mVolleyService.makePOSTRequest("https://telehealth-api.example/mobileappointment/GetAppointmentListForPatient", object, mActivity);
                Utils.showProgressDialog(mActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject object = new JSONObject(response);
                RecyclerView recyclerView = findViewById(R.id.recyclerViewCallHistory);
                // "success" is a result code, not a flag: 0 carries rows in "data", 1 ends the
                // session, 2 means no records, and any other value changes nothing. A response
                // lacking "success" or "message" throws here, and the catch below skips
                // everything.
                int status = object.getInt("success");
                String message = object.getString("message");
                switch (status) {
                    case 0:
                        // Rows keep the order of the "data" array; an empty array yields an empty
                        // list that is still attached and shown.
                        JSONArray data = object.getJSONArray("data");
                        ArrayList<CallHistoryDataObject> callHistoryDataObjects = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            CallHistoryDataObject callHistoryDataObject = new CallHistoryDataObject();
                            JSONObject items = data.getJSONObject(i);
                            // Each getString requires its key. If one row lacks any of them, or
                            // lacks the HCP or Transaction object, the call throws, the outer
                            // catch drops the whole response, and the list stays as it was.
                            callHistoryDataObject.setId(items.getString("id"));
                            callHistoryDataObject.setHcp_id(items.getString("hcp_id"));
                            callHistoryDataObject.setPreferred_from_time(items.getString("preferred_from_time"));
                            callHistoryDataObject.setPreferred_to_time(items.getString("preferred_to_time"));
                            callHistoryDataObject.setApproved_start_time(items.getString("approved_start_time"));
                            callHistoryDataObject.setApproved_end_time(items.getString("approved_end_time"));
                            callHistoryDataObject.setReason(items.getString("reason"));
                            callHistoryDataObject.setStatus(items.getString("status"));
                            callHistoryDataObject.setTokbox_session_id(items.getString("tokbox_session_id"));
                            callHistoryDataObject.setRequested_time(items.getString("requested_time"));
                            callHistoryDataObject.setApproved_on_time(items.getString("approved_on_time"));
                            callHistoryDataObject.setPatient_status(items.getString("patient_status"));
                            callHistoryDataObject.setHcp_status(items.getString("hcp_status"));
                            callHistoryDataObject.setCancelled_reason(items.getString("cancelled_reason"));
                            callHistoryDataObject.setCancelled_by(items.getString("cancelled_by"));
                            callHistoryDataObject.setRejected_by(items.getString("rejected_by"));
                            callHistoryDataObject.setRequestedBy(items.getString("RequestedBy"));
                            callHistoryDataObject.setPaymentRequired(items.getString("paymentRequired"));
                            callHistoryDataObject.setIsReschedule(items.getString("IsReschedule"));

                            // Healthcare-provider fields come from the row's nested "HCP" object;
                            // its RoleName value is stored as hcpRole.
                            JSONObject HCP = items.getJSONObject("HCP");
                            callHistoryDataObject.setHCPName(HCP.getString("HCPName"));
                            callHistoryDataObject.setHCPImage(HCP.getString("HCPImage"));
                            callHistoryDataObject.setHCPType(HCP.getString("HCPType"));
                            callHistoryDataObject.setHCP_degree(HCP.getString("HCP_degree"));
                            callHistoryDataObject.setHCP_designation(HCP.getString("HCP_designation"));
                            callHistoryDataObject.setDescription(HCP.getString("description"));
                            callHistoryDataObject.setAppointment_minute(HCP.getString("appointment_minute"));
                            callHistoryDataObject.setAppointment_fee(HCP.getString("appointment_fee"));
                            callHistoryDataObject.setDiscounted_amount(HCP.getString("discounted_amount"));
                            callHistoryDataObject.setRating(HCP.getString("rating"));
                            callHistoryDataObject.setVerified(HCP.getString("verified"));
                            callHistoryDataObject.setNpi_no(HCP.getString("npi_no"));
                            callHistoryDataObject.setLicence_expiry_date(HCP.getString("licence_expiry_date"));
                            callHistoryDataObject.setHcpRole(HCP.getString("RoleName"));

                            // Payment fields come from the row's nested "Transaction" object.
                            JSONObject Transaction = items.getJSONObject("Transaction");
                            callHistoryDataObject.setTransactionId(Transaction.getString("TransactionId"));
                            callHistoryDataObject.setType(Transaction.getString("Type"));
                            callHistoryDataObject.setMethodType(Transaction.getString("MethodType"));
                            callHistoryDataObject.setMethodAccount(Transaction.getString("MethodAccount"));
                            callHistoryDataObject.setAmount(Transaction.getString("Amount"));
                            callHistoryDataObject.setTransactionStatus(Transaction.getString("TransactionStatus"));
                            callHistoryDataObject.setTimestamp(Transaction.getString("Timestamp"));
                            callHistoryDataObject.setPurpose(Transaction.getString("Purpose"));

                            // Vitals are optional. A missing, null or non-object "vitalTest"
                            // throws inside this try and is only printed, so the row is still
                            // added with its vital fields null.
                            try {
                                JSONObject vitalTest = items.getJSONObject("vitalTest");

                                    // Bp gates the other three values. If Bp is present but Pulse
                                    // is missing, Bp, Sugar and Temperature are already set when
                                    // getString throws, so that row keeps partial vitals.
                                    if (items.getJSONObject("vitalTest").has("Bp")) {
                                        callHistoryDataObject.setBp(vitalTest.getString("Bp"));
                                        callHistoryDataObject.setSugar(vitalTest.getString("Sugar"));
                                        callHistoryDataObject.setTemperature(vitalTest.getString("Temperature"));
                                        callHistoryDataObject.setPulse(vitalTest.getString("Pulse"));
                                    }
                            } catch (Exception exception) {
                                System.out.println("" + exception);
                            }
                            callHistoryDataObjects.add(callHistoryDataObject);

                        }
                        // A new layout manager and adapter replace any earlier list on each
                        // successful response.
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                        recyclerView.setAdapter(new VideoCallHistoryRecyclerAdapter(mActivity, callHistoryDataObjects));
                        break;

                    case 1:
                        // Code 1 ends the session through Utils.signOut, and nothing else on the
                        // screen is updated.
                        Utils.signOut(mActivity);
                        break;

                    case 2:
                        // Code 2 hides the list and shows the no-record text; any earlier adapter
                        // stays attached but hidden.
                        recyclerView.setVisibility(View.GONE);
                        TextView textNoRecordFound = findViewById(R.id.textNoRecordFound);
                        textNoRecordFound.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                // Parse failures are only printed; the screen keeps whatever it showed before.
                e.printStackTrace();
            }
        }

        /**
         * Errors reported through this callback leave the screen unchanged.
         */
        @Override
        public void notifyError(String error) {

        }
    }

    /**
     * Same request, parsing and result codes as PendingCalls; onResume uses it with "Approved".
     */
    private class ApprovedCalls implements VolleyInterface {
        VolleyInterface mRequestCallBack;
        VolleyPostRequest mVolleyService;

        /**
         * Body fields match PendingCalls: session id, patient id and the given RequestType.
         */
        ApprovedCalls(String approved) {
            JSONObject object = new JSONObject();
            try {
                object.put("SessionId", mPrefs.getSessionId());
                object.put("PatientId", mPrefs.getPatient().PatientId);
                object.put("RequestType", approved);
                mRequestCallBack = this;
                mVolleyService = new VolleyPostRequest(mRequestCallBack, mActivity);
                mVolleyService.makePOSTRequest("https://telehealth-api.example/mobileappointment/GetAppointmentListForPatient", object, mActivity);
                Utils.showProgressDialog(mActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject object = new JSONObject(response);
                RecyclerView recyclerView = findViewById(R.id.recyclerViewCallHistory);
                int status = object.getInt("success");
                String message = object.getString("message");

                // 0 renders rows, 1 signs out, and 2 hides the list and shows the no-record text;
                // other codes do nothing.
                switch (status) {
                    case 0:
                        JSONArray data = object.getJSONArray("data");
                        ArrayList<CallHistoryDataObject> callHistoryDataObjects = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            CallHistoryDataObject callHistoryDataObject = new CallHistoryDataObject();
                            JSONObject items = data.getJSONObject(i);
                            callHistoryDataObject.setId(items.getString("id"));
                            callHistoryDataObject.setHcp_id(items.getString("hcp_id"));
                            callHistoryDataObject.setPreferred_from_time(items.getString("preferred_from_time"));
                            callHistoryDataObject.setPreferred_to_time(items.getString("preferred_to_time"));
                            callHistoryDataObject.setApproved_start_time(items.getString("approved_start_time"));
                            callHistoryDataObject.setApproved_end_time(items.getString("approved_end_time"));
                            callHistoryDataObject.setReason(items.getString("reason"));
                            callHistoryDataObject.setStatus(items.getString("status"));
                            callHistoryDataObject.setTokbox_session_id(items.getString("tokbox_session_id"));
                            callHistoryDataObject.setRequested_time(items.getString("requested_time"));
                            callHistoryDataObject.setApproved_on_time(items.getString("approved_on_time"));
                            callHistoryDataObject.setPatient_status(items.getString("patient_status"));
                            callHistoryDataObject.setHcp_status(items.getString("hcp_status"));
                            callHistoryDataObject.setCancelled_reason(items.getString("cancelled_reason"));
                            callHistoryDataObject.setCancelled_by(items.getString("cancelled_by"));
                            callHistoryDataObject.setRejected_by(items.getString("rejected_by"));
                            callHistoryDataObject.setRequestedBy(items.getString("RequestedBy"));
                            callHistoryDataObject.setPaymentRequired(items.getString("paymentRequired"));
                            callHistoryDataObject.setIsReschedule(items.getString("IsReschedule"));
                            JSONObject HCP = items.getJSONObject("HCP");
                            callHistoryDataObject.setHCPName(HCP.getString("HCPName"));
                            callHistoryDataObject.setHCPImage(HCP.getString("HCPImage"));
                            callHistoryDataObject.setHCPType(HCP.getString("HCPType"));
                            callHistoryDataObject.setHCP_degree(HCP.getString("HCP_degree"));
                            callHistoryDataObject.setHCP_designation(HCP.getString("HCP_designation"));
                            callHistoryDataObject.setDescription(HCP.getString("description"));
                            callHistoryDataObject.setAppointment_minute(HCP.getString("appointment_minute"));
                            callHistoryDataObject.setAppointment_fee(HCP.getString("appointment_fee"));
                            callHistoryDataObject.setDiscounted_amount(HCP.getString("discounted_amount"));
                            callHistoryDataObject.setRating(HCP.getString("rating"));
                            callHistoryDataObject.setVerified(HCP.getString("verified"));
                            callHistoryDataObject.setNpi_no(HCP.getString("npi_no"));
                            callHistoryDataObject.setLicence_expiry_date(HCP.getString("licence_expiry_date"));
                            callHistoryDataObject.setHcpRole(HCP.getString("RoleName"));

                            JSONObject Transaction = items.getJSONObject("Transaction");
                            callHistoryDataObject.setTransactionId(Transaction.getString("TransactionId"));
                            callHistoryDataObject.setType(Transaction.getString("Type"));
                            callHistoryDataObject.setMethodType(Transaction.getString("MethodType"));
                            callHistoryDataObject.setMethodAccount(Transaction.getString("MethodAccount"));
                            callHistoryDataObject.setAmount(Transaction.getString("Amount"));
                            callHistoryDataObject.setTransactionStatus(Transaction.getString("TransactionStatus"));
                            callHistoryDataObject.setTimestamp(Transaction.getString("Timestamp"));
                            callHistoryDataObject.setPurpose(Transaction.getString("Purpose"));
                            // As in PendingCalls, a row lacking "vitalTest" or its Bp key is still
                            // added, just without vitals.
                            try {
                                JSONObject vitalTest = items.getJSONObject("vitalTest");
                                if (items.getJSONObject("vitalTest").has("Bp")) {
                                    callHistoryDataObject.setBp(vitalTest.getString("Bp"));
                                    callHistoryDataObject.setSugar(vitalTest.getString("Sugar"));
                                    callHistoryDataObject.setTemperature(vitalTest.getString("Temperature"));
                                    callHistoryDataObject.setPulse(vitalTest.getString("Pulse"));
                                }
                            } catch (Exception exception) {
                                System.out.println("" + exception);
                            }
                            callHistoryDataObjects.add(callHistoryDataObject);
                        }
                        // Every response with code 0 replaces the adapter, so an empty "data"
                        // array clears the visible rows.
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                        recyclerView.setAdapter(new VideoCallHistoryRecyclerAdapter(mActivity, callHistoryDataObjects));
                        break;

                    case 1:
                        Utils.signOut(mActivity);
                        break;

                    case 2:
                        recyclerView.setVisibility(View.GONE);
                        TextView textNoRecordFound = findViewById(R.id.textNoRecordFound);
                        textNoRecordFound.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;


                }

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        @Override
        public void notifyError(String error) {

        }
    }

    /**
     * Fetches past-call lists for the spinner filter. Unlike the other two classes, it reads
     * prescriptionPdf instead of IsReschedule, requires complete vitals whenever vitalTest is
     * present, and closes the progress dialog in its own handlers.
     */
    private class CompletedCalls implements VolleyInterface {
        VolleyInterface mRequestCallBack;
        VolleyPostRequest mVolleyService;

        /**
         * requestType is the mapped filter value, such as "Past" or "Completed", or the raw
         * spinner label when no mapping matched.
         */
        CompletedCalls(String requestType) {
            JSONObject object = new JSONObject();
            try {
                object.put("SessionId", mPrefs.getSessionId());
                object.put("PatientId", mPrefs.getPatient().PatientId);
                object.put("RequestType", requestType);
                mRequestCallBack = this;
                mVolleyService = new VolleyPostRequest(mRequestCallBack, mActivity);
                // Uses makePOSTRequestProgress rather than makePOSTRequest, and this class also
                // calls showProgressDialog itself.
                mVolleyService.makePOSTRequestProgress("https://telehealth-api.example/mobileappointment/GetAppointmentListForPatient", object, mActivity);
                Utils.showProgressDialog(mActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void notifySuccess(String response) {
            try {
                RecyclerView recyclerView;
                ArrayList<CallHistoryDataObject> callHistoryDataObjects;
                // The list is created before the switch so the code-2 branch can attach an empty
                // adapter and clear rows left from a previous filter.
                callHistoryDataObjects = new ArrayList<>();
                recyclerView = findViewById(R.id.recyclerViewCallHistory);
                JSONObject object;
                object = new JSONObject(response);
                int status = object.getInt("success");
                String message = object.getString("message");
                switch (status) {
                    case 0:
                        JSONArray data = object.getJSONArray("data");
                        
                        // The filter caption appears only once a code-0 result arrives, whether or
                        // not its "data" array holds rows.
                        detailForCall.setVisibility(View.VISIBLE);
                        
                        for (int i = 0; i < data.length(); i++) {
                            CallHistoryDataObject callHistoryDataObject = new CallHistoryDataObject();
                            JSONObject items = data.getJSONObject(i);
                            callHistoryDataObject.setId(items.getString("id"));
                            callHistoryDataObject.setHcp_id(items.getString("hcp_id"));
                            callHistoryDataObject.setPreferred_from_time(items.getString("preferred_from_time"));
                            callHistoryDataObject.setPreferred_to_time(items.getString("preferred_to_time"));
                            callHistoryDataObject.setApproved_start_time(items.getString("approved_start_time"));
                            callHistoryDataObject.setApproved_end_time(items.getString("approved_end_time"));
                            callHistoryDataObject.setReason(items.getString("reason"));
                            callHistoryDataObject.setStatus(items.getString("status"));
                            callHistoryDataObject.setTokbox_session_id(items.getString("tokbox_session_id"));
                            callHistoryDataObject.setRequested_time(items.getString("requested_time"));
                            callHistoryDataObject.setApproved_on_time(items.getString("approved_on_time"));
                            callHistoryDataObject.setPatient_status(items.getString("patient_status"));
                            callHistoryDataObject.setHcp_status(items.getString("hcp_status"));
                            callHistoryDataObject.setCancelled_reason(items.getString("cancelled_reason"));
                            callHistoryDataObject.setCancelled_by(items.getString("cancelled_by"));
                            callHistoryDataObject.setRejected_by(items.getString("rejected_by"));
                            callHistoryDataObject.setRequestedBy(items.getString("RequestedBy"));
                            callHistoryDataObject.setPaymentRequired(items.getString("paymentRequired"));
                            // prescriptionPdf is required in this response; a row without it
                            // throws, and the outer catch drops the whole response.
                            callHistoryDataObject.setPrescriptionPdf(items.getString("prescriptionPdf"));

                            JSONObject HCP = items.getJSONObject("HCP");
                            callHistoryDataObject.setHCPName(HCP.getString("HCPName"));
                            callHistoryDataObject.setHCPImage(HCP.getString("HCPImage"));
                            callHistoryDataObject.setHCPType(HCP.getString("HCPType"));
                            callHistoryDataObject.setHCP_degree(HCP.getString("HCP_degree"));
                            callHistoryDataObject.setHCP_designation(HCP.getString("HCP_designation"));
                            callHistoryDataObject.setDescription(HCP.getString("description"));
                            callHistoryDataObject.setAppointment_minute(HCP.getString("appointment_minute"));
                            callHistoryDataObject.setAppointment_fee(HCP.getString("appointment_fee"));
                            callHistoryDataObject.setDiscounted_amount(HCP.getString("discounted_amount"));
                            callHistoryDataObject.setRating(HCP.getString("rating"));
                            callHistoryDataObject.setVerified(HCP.getString("verified"));
                            callHistoryDataObject.setNpi_no(HCP.getString("npi_no"));
                            callHistoryDataObject.setLicence_expiry_date(HCP.getString("licence_expiry_date"));
                            callHistoryDataObject.setHcpRole(HCP.getString("RoleName"));

                            JSONObject Transaction = items.getJSONObject("Transaction");
                            callHistoryDataObject.setTransactionId(Transaction.getString("TransactionId"));
                            callHistoryDataObject.setType(Transaction.getString("Type"));
                            callHistoryDataObject.setMethodType(Transaction.getString("MethodType"));
                            callHistoryDataObject.setMethodAccount(Transaction.getString("MethodAccount"));
                            callHistoryDataObject.setAmount(Transaction.getString("Amount"));
                            callHistoryDataObject.setTransactionStatus(Transaction.getString("TransactionStatus"));
                            callHistoryDataObject.setTimestamp(Transaction.getString("Timestamp"));
                            callHistoryDataObject.setPurpose(Transaction.getString("Purpose"));

                            // has plus isNull lets rows without vitals through, but a present
                            // vitalTest must hold all four keys. A missing one throws outside any
                            // inner try, so the outer catch ends parsing and no list is shown for
                            // that response.
                            if(items.has("vitalTest") && !items.isNull("vitalTest")){
                                JSONObject vitalTest = items.getJSONObject("vitalTest");
                                callHistoryDataObject.setBp(vitalTest.getString("Bp"));
                                callHistoryDataObject.setSugar(vitalTest.getString("Sugar"));
                                callHistoryDataObject.setTemperature(vitalTest.getString("Temperature"));
                                callHistoryDataObject.setPulse(vitalTest.getString("Pulse"));
                            }

                            callHistoryDataObjects.add(callHistoryDataObject);
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                        recyclerView.setAdapter(new VideoCallHistoryRecyclerAdapter(mActivity, callHistoryDataObjects));
                        // The dialog is closed after the adapter is set; cases 0, 1 and 2, the
                        // parse catch and notifyError each close it, but the default branch does
                        // not.
                        Utils.dismissProgressDialog();
                        break;
                    case 1:
                        Utils.dismissProgressDialog();
                        Utils.signOut(mActivity);
                        break;
                    case 2:
                        Utils.dismissProgressDialog();
                        // Attaching an adapter over the still-empty list clears rows from an
                        // earlier filter. For example, switching from all calls to rejected calls
                        // with none rejected shows an empty list plus the no-record text.
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                        recyclerView.setAdapter(new VideoCallHistoryRecyclerAdapter(mActivity, callHistoryDataObjects));

                        TextView textNoRecordFound = findViewById(R.id.textNoRecordFound);
                        textNoRecordFound.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

            } catch (JSONException e) {
                // Closing the dialog here means a malformed response does not leave it on screen.
                Utils.dismissProgressDialog();
                e.printStackTrace();
            }
        }

        @Override
        public void notifyError(String error) {
            // Errors close the dialog but leave the list and caption unchanged.
            Utils.dismissProgressDialog();

        }
    }

    /**
     * Holds one appointment row as the raw strings from the response, with no parsing or checks;
     * fields never set, such as vitals when absent, stay null. As a non-static inner class, each
     * instance is tied to an instance of this activity.
     */
    public class CallHistoryDataObject {
        private String id;
        private String hcp_id;
        private String paymentRequired;
        private String IsReschedule;
        private String hcpRole;
        private String preferred_from_time;
        private String preferred_to_time;
        private String approved_start_time;
        private String approved_end_time;
        private String reason;
        private String status;
        private String tokbox_session_id;
        private String requested_time;
        private String approved_on_time;
        private String patient_status;
        private String hcp_status;
        private String cancelled_reason;
        private String cancelled_by;
        private String rejected_by;
        /**
         * Timestamp and Purpose are filled from the row's Transaction object, not from the row
         * itself.
         */
        private String Timestamp;
        private String Purpose;
        private String Transaction;
        private String requestedBy;

        private String prescriptionPdf;

        private String HCPName;
        private String HCP;
        private String HCPImage;

        private String discounted_amount;
        /**
         * Vital values, set only when the row carries usable vitalTest data; otherwise they stay
         * null.
         */
        private String sugar;
        private String pulse;
        private String Amount;

        private String TransactionStatus;
        private String description;
        private String appointment_minute;
        private String appointment_fee;
        private String rating;
        private String verified;
        private String npi_no;
        private String licence_expiry_date;
        private String TransactionId;
        private String HCPType;
        private String HCP_degree;
        private String HCP_designation;
        private String Type;
        private String MethodType;
        private String MethodAccount;
        private String bp;
        private String temperature;

        /**
         * All fields start null; the request classes fill them through the setters in parse order.
         */
        public CallHistoryDataObject() {

        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }


        public String getHcp_id() {
            return hcp_id;
        }
    
        /**
         * Returns the HCP object's RoleName value as filled by the parsers.
         */
        public String getHcpRole() {
            return hcpRole;
        }

        public void setHcpRole(String hcpRole) {
            this.hcpRole = hcpRole;
        }

        public void setHcp_id(String hcp_id) {
            this.hcp_id = hcp_id;
        }

        public String getPreferred_from_time() {
            return preferred_from_time;
        }

        public void setPreferred_from_time(String preferred_from_time) {
            this.preferred_from_time = preferred_from_time;
        }

        public String getPreferred_to_time() {
            return preferred_to_time;
        }

        public void setPreferred_to_time(String preferred_to_time) {
            this.preferred_to_time = preferred_to_time;
        }

        public String getApproved_start_time() {
            return approved_start_time;
        }

        public void setApproved_start_time(String approved_start_time) {
            this.approved_start_time = approved_start_time;
        }

        public String getApproved_end_time() {
            return approved_end_time;
        }

        public void setApproved_end_time(String approved_end_time) {
            this.approved_end_time = approved_end_time;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }



        public String getTimestamp() {
            return Timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.Timestamp = timestamp;
        }

        public String getPurpose() {
            return Purpose;
        }

        public void setPurpose(String purpose) {
            this.Purpose = purpose;
        }

        public String getTokbox_session_id() {
            return tokbox_session_id;
        }

        public void setTokbox_session_id(String tokbox_session_id) {
            this.tokbox_session_id = tokbox_session_id;
        }

        public String getRequested_time() {
            return requested_time;
        }

        public void setRequested_time(String requested_time) {
            this.requested_time = requested_time;
        }

        public String getApproved_on_time() {
            return approved_on_time;
        }

        public void setApproved_on_time(String approved_on_time) {
            this.approved_on_time = approved_on_time;
        }

        public String getPatient_status() {
            return patient_status;
        }

        public void setPatient_status(String patient_status) {
            this.patient_status = patient_status;
        }

        public String getHcp_status() {
            return hcp_status;
        }

        public void setHcp_status(String hcp_status) {
            this.hcp_status = hcp_status;
        }

        public String getCancelled_reason() {
            return cancelled_reason;
        }

        public void setCancelled_reason(String cancelled_reason) {
            this.cancelled_reason = cancelled_reason;
        }

        public String getCancelled_by() {
            return cancelled_by;
        }

        public void setCancelled_by(String cancelled_by) {
            this.cancelled_by = cancelled_by;
        }

        public String getRejected_by() {
            return rejected_by;
        }

        public void setRejected_by(String rejected_by) {
            this.rejected_by = rejected_by;
        }

        public String getHCP() {
            return HCP;
        }

        public void setHCP( String hcp) {
            this.HCP = hcp;
        }

        public String getTransaction() {
            return Transaction;
        }

        public void setTransaction(String transaction) {
            this.Transaction = transaction;
        }

        public String getHCPName() {
            return HCPName;
        }

        public void setHCPName(String HCPName) {
            this.HCPName = HCPName;
        }

        public String getHCPImage() {
            return HCPImage;
        }

        public void setHCPImage(String HCPImage) {
            this.HCPImage = HCPImage;
        }


        public String getHCPType() {
            return HCPType;
        }

        public void setHCPType(String HCPType) {
            this.HCPType = HCPType;
        }

        public String getHCP_degree() {
            return HCP_degree;
        }

        public void setHCP_degree(String HCP_degree) {
            this.HCP_degree = HCP_degree;
        }

        public String getHCP_designation() {
            return HCP_designation;
        }

        public void setHCP_designation(String HCP_designation) {
            this.HCP_designation = HCP_designation;
        }


        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getAppointment_minute() {
            return appointment_minute;
        }

        public void setAppointment_minute(String appointment_minute) {
            this.appointment_minute = appointment_minute;
        }

        public String getAppointment_fee() {
            return appointment_fee;
        }

        public void setAppointment_fee(String appointment_fee) {
            this.appointment_fee = appointment_fee;
        }

        public String getRating() {
            return rating;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }

        public String getVerified() {
            return verified;
        }

        public void setVerified(String verified) {
            this.verified = verified;
        }

        public String getNpi_no() {
            return npi_no;
        }

        public void setNpi_no(String npi_no) {
            this.npi_no = npi_no;
        }

        public String getLicence_expiry_date() {
            return licence_expiry_date;
        }

        public void setLicence_expiry_date(String licence_expiry_date) {
            this.licence_expiry_date = licence_expiry_date;
        }

        public String getTransactionId() {
            return TransactionId;
        }

        public void setTransactionId(String transactionId) {
            this.TransactionId = transactionId;
        }


        public String getType() {
            return Type;
        }

        public void setType(String type) {
            this.Type = type;
        }

        public String getMethodType() {
            return MethodType;
        }

        public void setMethodType(String methodType) {
            this.MethodType = methodType;
        }

        public String getMethodAccount() {
            return MethodAccount;
        }

        public void setMethodAccount(String methodAccount) {
            this.MethodAccount = methodAccount;
        }


        public String getAmount() {
            return Amount;
        }

        public void setAmount(String amount) {
            this.Amount = amount;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTransactionStatus() {
            return TransactionStatus;
        }

        public void setTransactionStatus(String transactionStatus) {
            this.TransactionStatus = transactionStatus;
        }   public String getRequestedBy() {
            return requestedBy;
        }

        public void setRequestedBy(String requestedBy) {
            this.requestedBy = requestedBy;
        }
        public String getPaymentRequired() {
            return paymentRequired;
        }

        public void setPaymentRequired(String paymentRequired) {
            this.paymentRequired = paymentRequired;
        }

        /**
         * Filled only by PendingCalls and ApprovedCalls, so it is null for past-call rows.
         */
        public String getIsReschedule() {
            return IsReschedule;
        }

        public void setIsReschedule(String isReschedule) {
            this.IsReschedule = isReschedule;
        }

        /**
         * Filled only by CompletedCalls, so it is null for Pending and Approved rows.
         */
        public String getPrescriptionPdf() {
            return prescriptionPdf;
        }

        public void setPrescriptionPdf(String prescriptionPdf) {
            this.prescriptionPdf = prescriptionPdf;
        }

        /**
         * Null when the row had no vitalTest or no Bp key.
         */
        public String getBp() {
            return bp;
        }

        public void setBp(String bp) {
            this.bp = bp;
        }

        public String getTemperature() {
            return temperature;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }

        public String getPulse() {
            return pulse;
        }

        public void setPulse(String pulse) {
            this.pulse = pulse;
        }

        public String getSugar() {
            return sugar;
        }

        public void setSugar(String sugar) {
            this.sugar = sugar;
        }
        public String getDiscounted_amount() {
            return discounted_amount;
        }

        public void setDiscounted_amount(String discounted_amount) {
            this.discounted_amount = discounted_amount;
        }
    }

    /*
     * api call for approve patient call
     * */
    private class ApproveCall implements VolleyInterface {
        /**
         * The field initializer runs before the constructor body, so this field already refers to
         * this object when it is handed to VolleyPostRequest.
         */
        VolleyInterface mRequestCallback = this;
        VolleyPostRequest mVolleyService;

        /**
         * Sends the given body to ChangeStatusOfAppointment and shows a progress dialog. The
         * payment callbacks pass the static body of CallsAvailableBlocksRecyclerAdapter after
         * adding PayUDetails.
         */
        public ApproveCall(JSONObject jsonObject) {
            mVolleyService = new VolleyPostRequest(mRequestCallback, mActivity);
            mVolleyService.makePOSTRequest("https://telehealth-api.example/mobileappointment/ChangeStatusOfAppointment", jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                String message = jsonResponse.getString("message");
                int status = jsonResponse.getInt("success");
                // The dialog is closed as soon as the response parses, before the result code is
                // checked, so every parsed response leaves it closed.
                Utils.dismissProgressDialog();
                switch (status) {
                    case 0:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        // On code 0, the server message is shown as a toast and this screen is
                        // started again with the Pending status. The flags ask to clear the
                        // activities above it and the task.
                        Intent intent = new Intent(mActivity, VideocallHistoryActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("appointment_status", "Pending");
                        mActivity.startActivity(intent);
                        Utils.printLogs("call success 0");
                        break;
                    case 1:
                        Utils.signOut(mActivity);
                        Utils.dismissProgressDialog();
                        break;
                    default:
                        break;

                }
            } catch (Exception e) {
                // Any failure while parsing or starting the next screen is only printed.
                e.printStackTrace();
            }
        }

        @Override
        public void notifyError(String error) {

        }

    }

    /*
     * api call for cancel patient call
     * */

    @SuppressLint("StaticFieldLeak")
    private class cancelCall implements VolleyInterface {
        /**
         * Same callback-field pattern as ApproveCall: the initializer sets it to this before the
         * constructor runs.
         */
        VolleyInterface mResultCallback = this;
        VolleyPostRequest mVolleyService;
        private JSONObject jsonObject;
        private String keyCallStatus;

        /**
         * Sends the given body to ChangeStatusOfAppointment and shows a progress dialog; the body
         * and keyCallStatus are stored on the instance.
         */
        public cancelCall(JSONObject jsonObject, String keyCallStatus) {
            mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
            this.jsonObject = jsonObject;
            this.keyCallStatus = keyCallStatus;
            mVolleyService.makePOSTRequest("https://telehealth-api.example/mobileappointment/ChangeStatusOfAppointment", jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            // A null or empty response is ignored without parsing.
            if (response != null && !response.equals("")) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String message = jsonResponse.getString("message");
                    int status = jsonResponse.getInt("success");
                    switch (status) {
                        case 0:
                            // recreate() rebuilds the activity with the same intent, so onCreate
                            // and onResume run again and the list for the current status is
                            // fetched afresh.
                            recreate();
                            Utils.printLogs("call success 0");
                            break;
                        case 1:
                            Utils.signOut(mActivity);
                            break;

                        // Code 2 and unknown codes are ignored; only code 1 leaves the screen, by
                        // signing out.
                        case 2:
                            break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void notifyError(String error) {

        }


    }

    /*
     * api call for start video call
     * */
    @SuppressLint("StaticFieldLeak")
    private class startCall implements VolleyInterface {
        /**
         * Asks the server to start the call for one appointment and, on success, opens
         * VideoCallingNewActivity.
         */
        VolleyInterface mResultCallback = this;
        VolleyPostRequest mVolleyService;
        private JSONObject jsonObject;
        private String HCPName;

        /**
         * HCPName is kept to pass as the caller name, and jsonObject is kept because its
         * AppointmentId is forwarded to the call screen.
         */
        public startCall(JSONObject jsonObject, String HCPName) {
            mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
            this.jsonObject = jsonObject;
            this.HCPName = HCPName;
            mVolleyService.makePOSTRequest("https://telehealth-api.example/mobilecall/StartCall", jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {

            // A null or empty response is skipped, so no call screen opens.
            if (response != null && !response.equals("")) {
                try {
                    JSONObject start_call = new JSONObject(response);
                    String message = start_call.getString("message");
                    int status = start_call.getInt("success");
                    JSONObject jsonData;
                    String TokboxSessionId;
                    String Token;
                    Intent intent;
                    switch (status) {
                        case 0:
                            Utils.printLogs("call success 0");
                            // Code 0 must include a "data" object holding TokboxSessionId and
                            // Token; if either is missing, getString throws and the call screen is
                            // not opened.
                            jsonData = start_call.getJSONObject("data");
                            TokboxSessionId = jsonData.getString("TokboxSessionId");
                            Token = jsonData.getString("Token");
                            intent = new Intent(mActivity, VideoCallingNewActivity.class);
                            intent.putExtra("TokboxSessionId", TokboxSessionId);
                            intent.putExtra("Token", Token);
                            intent.putExtra("CallerName", HCPName);
                            // The original request body must hold "AppointmentId"; otherwise
                            // getString throws here and no call starts.
                            intent.putExtra("AppointmentId", jsonObject.getString("AppointmentId"));
                            // Sets the shared Utils.callStatus to the connecting label before the
                            // call screen starts.
                            Utils.callStatus = getApplicationContext().getResources().getString(R.string.lbl_connecting);
                            startActivity(intent);
                            break;
                        case 1:
                            Utils.signOut(mActivity);
                            break;

                        case 2:
                            // Code 2 shows the server's message in a dialog instead of starting a
                            // call.
                            Utils.showMessageDialog(mActivity, message);
                            break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        public void notifyError(String error) {

        }
    }

    /*
     * starts the video call for the given appointment
     * */
    public void startCall(JSONObject jsonObject, String HCPName) {
        // Creating the object is enough: its constructor sends the request, and the object
        // receives the response.
        new VideocallHistoryActivity.startCall(jsonObject, HCPName);
    }

    /*
     * cancels the given appointment
     * */
    public void cancelCall(JSONObject jsonObject, String keyCallStatus) {
        // Same pattern for cancellation; on success the activity recreates itself and reloads its
        // list.
        new VideocallHistoryActivity.cancelCall(jsonObject, keyCallStatus);
    }

    /*
     * handles the PayUmoney payment result and approves the call
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a completed PayUmoney payment. The request code must be
        // PayUmoneyFlowManager.REQUEST_CODE_PAYMENT, the result RESULT_OK and data non-null; any
        // other result is only logged.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MainActivity", "request code " + requestCode + " resultcode " + resultCode);

        if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK && data != null) {
            TransactionResponse transactionResponse = data.getParcelableExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE);
            ResultModel resultModel = data.getParcelableExtra("result");

            String payuResponse = transactionResponse.getPayuResponse();
            String responseData = "";
            try {
                // Parses the raw PayU response and keeps only its "result" object as JSON text.
                // For example, {"result":{"status":"success"}} gives responseData
                // {"status":"success"}. If parsing fails, the exception is printed and
                // responseData keeps its initial value.
                JSONObject jsonObject = new JSONObject(payuResponse);
                JSONObject jsonResponseObject = jsonObject.getJSONObject("result");
                responseData = jsonResponseObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            transactionResponse.getTransactionDetails();

            try {
                // Approval is sent only when the PayU response text is non-null and non-empty.
                if (transactionResponse.getPayuResponse() != null && !transactionResponse.getPayuResponse().equals("")) {
                    // The approval body is the static jsonObject of
                    // CallsAvailableBlocksRecyclerAdapter, which must already hold the appointment
                    // fields. put adds or overwrites its PayUDetails key, so that shared object
                    // keeps the value afterwards.
                    CallsAvailableBlocksRecyclerAdapter.jsonObject.put("PayUDetails", responseData);
                    new ApproveCall(CallsAvailableBlocksRecyclerAdapter.jsonObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            // Razorpay results reuse the same shared body and the same PayUDetails key before
            // ApproveCall is sent.
            CallsAvailableBlocksRecyclerAdapter.jsonObject.put("PayUDetails", paymentData.getData());
            new ApproveCall(CallsAvailableBlocksRecyclerAdapter.jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed Razorpay payment leaves the shared body unchanged and sends no approval.
     */
    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
    }


}
