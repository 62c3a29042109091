/*
 * Shows the signed-in patient's diagnoses in a list and lets the patient add new ones. onCreate
 * posts the session and patient id to fetch the history, and the reply arrives in notifySuccess.
 * That method parses each row into a MedicalHistoryDataObject, turns server dates into the
 * country-dependent display format and fills the RecyclerView. The floating button reaches
 * addNewMedicalHistory through onClick, and the dialog it opens stores its views and the isCured
 * flag in activity fields. Save creates AddMedicalHistory, which reads those fields, posts them
 * and appends the saved row to the shared list in its own callback.
 */
package com.zaldabex.activities.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.activities.bottomview.BottomViewActivity;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;
import com.zaldabex.adapters.MedicalHistoryDataObject;
import com.zaldabex.adapters.MedicalHistoryRecyclerAdapter;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.views.views.DatePickerFix;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the VolleyInterface callback for the history fetch started in onCreate, while saves
 * report to the inner AddMedicalHistory instead.
 */
public class MedicalHistoryActivity extends BottomViewActivity implements VolleyInterface, View.OnClickListener {

    private static final String TAG = MedicalHistoryActivity.class.getSimpleName();
    Activity mActivity;
    public RecyclerView medicalHistoryRecyclerView;
    public RecyclerView.Adapter medicalHistoryAdapter;
    public RecyclerView.LayoutManager medicalHistoryLayoutManager;
    /**
     * Rows backing the list adapter. Each fetch response replaces this with a new empty list
     * before parsing, and each successful save appends to whatever list is current.
     */
    public ArrayList<MedicalHistoryDataObject> medicalHistoryDataObjectsList = new ArrayList<>();
    /**
     * Holds the most recently parsed fetch response.
     */
    public JSONObject medicalHistoryJSONObject;
    VolleyInterface mResultCallback;
    VolleyPostRequest mVolleyService;
    AppPreferences mPrefs;
    TextView tv_no_data;
    /**
     * True while the Resolved option is chosen in the open add dialog. It is reset to false when a
     * dialog opens and after a save, and AddMedicalHistory reads it to decide whether cure fields
     * are sent.
     */
    private boolean isCured = false;
    /**
     * Gates routing view inflation through DatePickerFix in both onCreateView overrides; it starts
     * true and this class never changes it.
     */
    private boolean fixOn = true;
    FloatingActionButton AddMedicalHistory;
    RadioGroup rGroup;

    /**
     * Views of the add dialog, rebound on every addNewMedicalHistory call. AddMedicalHistory reads
     * their text, so they must belong to the dialog being saved.
     */
    Button dialogDiagnosisCancel;
    Button dialogDiagnosisSave;
    EditText dialogDiagnosisName;
    EditText dialogDiagnosisDate;
    EditText dialogDiagnosisComment;
    EditText dialog_resolved_date;

    /**
     * Called when the activity is first created.
     */
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The screen layout is inflated without a parent and inserted at index 0 of mainview, a
        // container inherited from BottomViewActivity, so it sits before that container's other
        // children.
        View contentView = inflater.inflate(R.layout.medical_history, null, false);
        mainview.addView(contentView, 0);
        mActivity = this;
        mPrefs = new AppPreferences(this);
        setTitle(getString(R.string.currentdiagnosis));
        mResultCallback = this;
        mVolleyService = new VolleyPostRequest(this, mActivity);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        // The floating button's click is handled by this activity's onClick, which opens the add
        // dialog.
        findViewById(R.id.medical_history_fab).setOnClickListener(this);

        // The request body carries only the session id and patient id; the reply arrives
        // asynchronously in notifySuccess or notifyError.
        JSONObject medicalHistoryPostData = new JSONObject();
        try {
            medicalHistoryPostData.put("SessionId", mPrefs.getSessionId());
            medicalHistoryPostData.put("patient_id", mPrefs.getPatient().PatientId);
            // The progress dialog appears only when a request is actually sent. Offline, a message
            // dialog is shown and the list stays empty.
            if (Utils.isOnline(mActivity)) {
                mVolleyService.makePOSTRequest("https://service.example/mobilepatient/GetPatientMedicalHistory", medicalHistoryPostData, mActivity);
                Utils.showProgressDialog(mActivity);
            } else {
                Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
            }
        } catch (JSONException e) {
            // Reached only if building the JSON body fails, in which case no request is sent.
            e.printStackTrace();
        }
        FirebaseCrashlytics.getInstance().log("6MedicalHistoryActivityonCreate");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.homemenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item starts VideoCallRequestActivity_New with the clear-top and clear-task
        // flags; every other item falls through to the superclass.
        if (item.getItemId() == R.id.home) {
            Intent myIntent = new Intent(this, VideoCallRequestActivity_New.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(myIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @SuppressLint("NewApi")
    public void addNewMedicalHistory() {
        final Dialog addDiagnosisDialog = new Dialog(MedicalHistoryActivity.this, R.style.ThemeDialogCustom);
        addDiagnosisDialog.setContentView(R.layout.edit_medical_history_dialog);
        // Touches outside the dialog do not close it, so an entry is not lost by a stray tap.
        addDiagnosisDialog.setCanceledOnTouchOutside(false);
        addDiagnosisDialog.show();
        isCured = false;

        dialogDiagnosisName = addDiagnosisDialog.findViewById(R.id.dialog_diagnosis_name);
        dialogDiagnosisDate = addDiagnosisDialog.findViewById(R.id.dialog_diagnosis_date);
        dialog_resolved_date = addDiagnosisDialog.findViewById(R.id.dialog_resolved_date);
        dialogDiagnosisComment = addDiagnosisDialog.findViewById(R.id.dialog_diagnosis_comment);
        dialogDiagnosisSave = addDiagnosisDialog.findViewById(R.id.dialog_diagnosis_save);
        dialogDiagnosisCancel = addDiagnosisDialog.findViewById(R.id.dialog_diagnosis_cancel);
        rGroup = addDiagnosisDialog.findViewById(R.id.isCured);

        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked id picks the state: Current clears isCured and hides the
                // resolved-date field, Resolved sets isCured and shows it. Any other id leaves
                // both unchanged.
                switch (i) {
                    case R.id.radio_current:
                            isCured = false;
                            dialog_resolved_date.setVisibility(View.GONE);
                        break;
                    case R.id.radio_resolved:
                        isCured = true;
                        dialog_resolved_date.setVisibility(View.VISIBLE);
                        break;
                }
            }

        });


        dialogDiagnosisDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The calendar starts at now, so the picker opens on today's date. onDateSet
                // overwrites the year, month and day, and the field shows the result in the format
                // Utils.getDateFormat returns for the stored country status.
                final Calendar myCalendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, R.style.DobDatePickerStyle, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        dialogDiagnosisDate.setText(Utils.getDateFormat(mPrefs.getCountryStatus()).format(myCalendar.getTime()));
                    }
                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 24 * 60 * 1000L);
                datePickerDialog.show();
            }
        });

        dialog_resolved_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same picker as the diagnosis date, but the chosen date is written only after it
                // passes the checks below.
                final Calendar myCalendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, R.style.DobDatePickerStyle, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // A resolved date is accepted only once a diagnosis date exists and is not
                        // later than it. The chosen date is formatted and reparsed with the same
                        // display format as the diagnosis date, so both are compared at that
                        // format's precision, not with the calendar's current time of day. For
                        // example, a diagnosis on the 5th allows a resolved date of the 5th or
                        // later, while the 4th shows a toast.
                        if (dialogDiagnosisDate.length() > 0) {
                            try {
                                Date strDate = Utils.getDateFormat(mPrefs.getCountryStatus()).parse(dialogDiagnosisDate.getText().toString());
                                Date endDate = Utils.getDateFormat(mPrefs.getCountryStatus()).parse(Utils.getDateFormat(mPrefs.getCountryStatus()).format(myCalendar.getTime()));

                                if (strDate.getTime() <= endDate.getTime()) {
                                    dialog_resolved_date.setText(Utils.getDateFormat(mPrefs.getCountryStatus()).format(myCalendar.getTime()));
                                } else {
                                    Toast.makeText(MedicalHistoryActivity.this, getResources().getString(R.string.end_date_should_be_after_start_date_or_equal_to_start_date), Toast.LENGTH_LONG).show();
                                }
                            } catch (ParseException e) {
                                // If the diagnosis text fails to parse, the resolved field is left
                                // unchanged and no message is shown.
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(MedicalHistoryActivity.this, getResources().getString(R.string.please_select_start_date_first), Toast.LENGTH_LONG).show();
                        }
                    }
                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 24 * 60 * 1000L);
                datePickerDialog.show();
            }
        });

        dialogDiagnosisSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name and diagnosis date are always required, and the resolved date only when
                // isCured is set. On any failure a toast appears and the dialog stays open.
                if (dialogDiagnosisName.getText().toString().length() < 1) {
                    Toast.makeText(mActivity, getResources().getString(R.string.please_enter_all_required_detail), Toast.LENGTH_SHORT).show();
                } else if (dialogDiagnosisDate.getText().toString().length() < 1) {
                    Toast.makeText(mActivity, getResources().getString(R.string.please_enter_all_required_detail), Toast.LENGTH_SHORT).show();
                } else if (isCured == true) {
                    if(dialog_resolved_date.getText().toString().length() < 1) {
                        Toast.makeText(mActivity, getResources().getString(R.string.please_enter_all_required_detail), Toast.LENGTH_SHORT).show();
                    } else {
                        // AddMedicalHistory sends its request from the constructor, reading the
                        // dialog fields and isCured. It must therefore be created before the
                        // dialog is dismissed and isCured is reset.
                        new AddMedicalHistory();
                        addDiagnosisDialog.dismiss();
                        isCured = false;
                    }
                } else {
                    new AddMedicalHistory();
                    addDiagnosisDialog.dismiss();
                    isCured = false;
                }
            }
        });

        dialogDiagnosisCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDiagnosisDialog.dismiss();
            }
        });

    }


    @SuppressLint("NewApi")
    @Override
    public void notifySuccess(String response) {
        Utils.dismissProgressDialog();
        medicalHistoryDataObjectsList = new ArrayList<MedicalHistoryDataObject>();
        try {
            medicalHistoryJSONObject = new JSONObject(response);
            int medicalHistrySuccess = medicalHistoryJSONObject.getInt("success");
            String message = medicalHistoryJSONObject.getString("message");
            // getJSONArray throws if data is absent or not an array. The catch below then ends
            // handling for every success code, leaving the screen as it was.
            JSONArray medicalJsonArray = medicalHistoryJSONObject.getJSONArray("data");

            switch (medicalHistrySuccess) {
                case 0:
                    if (medicalJsonArray.length() > 0) {
                        for (int i = 0; i < medicalJsonArray.length(); i++) {
                            JSONObject currentDiagnosis = medicalJsonArray.getJSONObject(i);

                            MedicalHistoryDataObject dataObject = new MedicalHistoryDataObject();
                            dataObject.setId(currentDiagnosis.getString("id"));
                            dataObject.setPatientId(currentDiagnosis.getString("patient_id"));
                            dataObject.setDiagnoseName(currentDiagnosis.getString("disease_name"));
                            // Server dates are parsed with Utils.serverDateFormat and written out
                            // in the display format. A ParseException jumps to the catch, which
                            // stops the loop after the rows already added.
                            dataObject.setDiagnoseDate(Utils.getDateFormat(mPrefs.getCountryStatus()).format(Utils.serverDateFormat.parse(currentDiagnosis.getString("diagnose_date"))));
                            // iscured and cured_date are optional, and the text "null" counts as
                            // absent. Either way the object's own default is left in place.
                            if (currentDiagnosis.has("iscured") && !currentDiagnosis.getString("iscured").equals("null")) {
                                currentDiagnosis.getString("iscured");
                                dataObject.setIsCured(currentDiagnosis.getInt("iscured"));
                            }
                            if (currentDiagnosis.has("cured_date") && !currentDiagnosis.getString("cured_date").equals("null")) {
                                currentDiagnosis.getString("cured_date");
                                dataObject.setCuredDate(Utils.getDateFormat(mPrefs.getCountryStatus()).format(Utils.serverDateFormat.parse(currentDiagnosis.getString("cured_date"))));
                            }
                            dataObject.setDiagnoseComment(currentDiagnosis.getString("comment"));
                            medicalHistoryDataObjectsList.add(dataObject);

                            // Each pass installs a new layout manager and an adapter over the
                            // growing list, so after the last row the adapter covers every parsed
                            // row.
                            medicalHistoryRecyclerView = (RecyclerView) findViewById(R.id.medical_history_recycler);
                            medicalHistoryLayoutManager = new LinearLayoutManager(this);
                            medicalHistoryRecyclerView.setLayoutManager(medicalHistoryLayoutManager);
                            medicalHistoryAdapter = new MedicalHistoryRecyclerAdapter(this, medicalHistoryDataObjectsList);
                            medicalHistoryRecyclerView.setAdapter(medicalHistoryAdapter);
                        }
                    } else {
                        // An empty data array with success 0 shows the same empty-state text as
                        // code 2.
                        tv_no_data.setVisibility(View.VISIBLE);
                    }
                    break;

                case 1:
                    Utils.signOut(mActivity);
                    Utils.showMessageDialog(mActivity, message);
                    break;
                case 2:
                    tv_no_data.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void notifyError(String error) {
        Utils.dismissProgressDialog();
        Utils.showMessageDialog(mActivity, error);
    }

    /**
     * Handles one save: the constructor sends the POST with this instance as its callback, so a
     * save reply never reaches the activity's notifySuccess.
     */
    private class AddMedicalHistory implements VolleyInterface {
        VolleyInterface mResultCallback;
        VolleyPostRequest mVolleyService;

        AddMedicalHistory() {
            mResultCallback = this;
            mVolleyService = new VolleyPostRequest(this, mActivity);
            JSONObject params = new JSONObject();
            try {
                params.put("SessionId", mPrefs.getSessionId());
                params.put("patient_id", mPrefs.getPatient().PatientId);
                // The body always sends id 0 alongside the entered fields.
                params.put("id", 0);
                params.put("disease_name", dialogDiagnosisName.getText().toString());
                // An empty field sends JSON null. Text that fails to parse leaves diagnose_date
                // out of the body, and the request is still sent.
                if (dialogDiagnosisDate.getText().toString().length() > 0) {
                    try {
                        params.put("diagnose_date", Utils.serverDateFormat.format(Utils.getDateFormat(mPrefs.getCountryStatus()).parse(dialogDiagnosisDate.getText().toString())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    params.put("diagnose_date", (Object) null);
                }
                params.put("comment", dialogDiagnosisComment.getText().toString());
                // A resolved entry sends iscured 1 with the parsed date, and a parse failure
                // leaves cured_date out. A current entry sends both keys as the string "null".
                if (isCured == true) {
                    params.put("iscured", 1);
                    try {
                        params.put("cured_date", Utils.serverDateFormat.format(Utils.getDateFormat(mPrefs.getCountryStatus()).parse(dialog_resolved_date.getText().toString())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else{
                    params.put("iscured", "null");
                    params.put("cured_date", "null");
                }
                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makePOSTRequest("https://service.example/mobilepatient/SavePatientMedicalHistory", params, mActivity);
                    Utils.showProgressDialog(mActivity);
                } else {
                    Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int success = jsonObject.getInt("success");
                String Message = jsonObject.getString("message");

                switch (success) {
                    case 0:
                        JSONObject savedDiagnosis = new JSONObject(jsonObject.getString("data"));
                        MedicalHistoryDataObject dataObject = new MedicalHistoryDataObject();
                        dataObject.setDiagnoseName(savedDiagnosis.getString("disease_name"));
                        // The returned diagnosis date is converted from server to display format
                        // like the fetched rows; a ParseException skips the append entirely.
                        dataObject.setDiagnoseDate(Utils.getDateFormat(mPrefs.getCountryStatus()).format(Utils.serverDateFormat.parse(savedDiagnosis.getString("diagnose_date"))));
                        // A current (not resolved) diagnosis comes back without cure data
                        if (savedDiagnosis.has("iscured") && !savedDiagnosis.getString("iscured").equals("null")) {
                            dataObject.setIsCured(savedDiagnosis.getInt("iscured"));
                        }
                        if (savedDiagnosis.has("cured_date") && !savedDiagnosis.getString("cured_date").equals("null")) {
                            dataObject.setCuredDate(Utils.getDateFormat(mPrefs.getCountryStatus()).format(Utils.serverDateFormat.parse(savedDiagnosis.getString("cured_date"))));
                        }
                        dataObject.setDiagnoseComment(savedDiagnosis.getString("comment"));
                        dataObject.setId(savedDiagnosis.getString("id"));
                        dataObject.setPatientId(savedDiagnosis.getString("patient_id"));
                        // The new entry is appended to the list built by the last successful
                        // fetch, or to an empty one if none succeeded. The adapter is rebuilt over
                        // it, and the empty-state text is hidden because the list now has at
                        // least one row.
                        medicalHistoryDataObjectsList.add(dataObject);

                        medicalHistoryRecyclerView = findViewById(R.id.medical_history_recycler);
                        medicalHistoryLayoutManager = new LinearLayoutManager(mActivity);
                        medicalHistoryRecyclerView.setLayoutManager(medicalHistoryLayoutManager);
                        medicalHistoryAdapter = new MedicalHistoryRecyclerAdapter(mActivity, medicalHistoryDataObjectsList);
                        medicalHistoryRecyclerView.setAdapter(medicalHistoryAdapter);
                        medicalHistoryAdapter.notifyDataSetChanged();
                        tv_no_data.setVisibility(View.GONE);
                        Toast.makeText(mActivity, Message, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Utils.showMessageDialog(mActivity, Message);
                        Utils.signOut(mActivity);
                        break;
                    case 2:
                        Utils.showMessageDialog(mActivity, Message);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyError(String error) {
            // Clears the progress dialog shown when the save was sent and shows the error text.
            Utils.dismissProgressDialog();
            Utils.showMessageDialog(mActivity, error);
        }
    }
    @Override
    public void onClick(View v) {
        // Only the floating button's id is handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.medical_history_fab:
                addNewMedicalHistory();
                break;
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;
        if(fixOn) {
            view = DatePickerFix.fixDatePicker(parent, name, context, attrs);
        }
        return view == null ? super.onCreateView(parent, name, context, attrs) : view;
    }
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Parentless variant of the override above; it passes null as the parent to
        // DatePickerFix.fixDatePicker.
        View view = null ;
        if(fixOn) {
            view = DatePickerFix.fixDatePicker(null, name, context, attrs);
        }
        return view == null ? super.onCreateView(name, context, attrs) : view;
    }

}
