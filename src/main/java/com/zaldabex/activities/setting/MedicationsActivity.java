/*
 * Shows the signed-in patient's current medications in an expandable list and lets the user add
 * one through a custom dialog. On creation the screen sends a list request whose reply arrives in
 * the activity's own notifySuccess, which rebuilds the list and adapter from the JSON data array.
 * The add button opens the dialog, whose frequency, start and end fields are filled through
 * pickers. Save checks the required fields and creates a SaveMedication, which posts the entry
 * with its own callback and, on success, appends the returned record and triggers a fresh list
 * request. Both paths share the medication list, the adapter and the dialog widget fields held by
 * the activity, and dates move between the country display format, the server format and a
 * month-name display format.
 */
package com.zaldabex.activities.setting;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.zaldabex.R;
import com.zaldabex.activities.bottomview.BottomViewActivity;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;
import com.zaldabex.adapters.MedicationsDataObject;
import com.zaldabex.adapters.MedicationsExpandableListAdapter;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.views.views.DatePickerFix;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the add button and as the volley callback for list requests. Save
 * requests use the inner SaveMedication callback instead, so the two kinds of reply never reach
 * the same handler.
 */
public class MedicationsActivity extends BottomViewActivity implements View.OnClickListener, VolleyInterface {

    private static final String TAG = "MedicationsActivity";

    private AppPreferences mPrefs;
    /**
     * Built with mResultCallback, which onCreate sets to this activity, so every reply to loaddata
     * lands in the notifySuccess and notifyError methods of this class.
     */
    VolleyPostRequest mVolleyService;
    VolleyInterface mResultCallback;
    Activity mActivity;
    /**
     * Holds the rows shown in the list. notifySuccess replaces it with a new list on each list
     * reply, while SaveMedication appends to whichever list is current at that moment.
     */
    ArrayList<MedicationsDataObject> medicationsDataObjectsList = new ArrayList<>();
    /**
     * Created by notifySuccess when a list reply has rows, or by SaveMedication if no such reply
     * has set it yet.
     */
    MedicationsExpandableListAdapter medicationsAdapter;
    ExpandableListView medicationsListView;
    TextView tv_no_data;
    ExtendedFloatingActionButton AddButton;
    /**
     * The dialog widgets are looked up again each time the add dialog opens, so they always refer
     * to the most recently opened dialog, which is the one SaveMedication reads.
     */
    Spinner dialogMedicationtype, dialogMedicationDosageUnits;
    EditText dialogMedicationName, dialogMedicationDoseQty, dialogMedicationFrequency, dialogMedicationStart, dialogMedicationEnd, dialogMedicationComment;
    Button dialogMedicationSave, dialogMedicationCancel;

    /**
     * Gates the DatePickerFix substitution in both onCreateView overrides; it starts true and no
     * code in this class changes it.
     */
    private boolean fixOn = true;

    /**
     * Order matters here. The layout must be added to mainview before findViewById can see the
     * list, the no-data label and the add button, and mVolleyService must exist before loaddata
     * sends the first request.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(R.layout.vitals_medications, null, false);
        // Index 0 places the medications layout ahead of any children mainview already holds.
        mainview.addView(child, 0);
        mActivity = MedicationsActivity.this;
        mPrefs = new AppPreferences(this);
        mResultCallback = this;
        setTitle(getString(R.string.currentmedication));
        ActionBar bar = getSupportActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        bar.setTitle(getString(R.string.currentmedication));

        mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
        medicationsListView = findViewById(R.id.vitals_medications_expandable);
        medicationsListView = findViewById(R.id.vitals_medications_expandable);
        tv_no_data = findViewById(R.id.tv_no_data);

        AddButton = findViewById(R.id.medication_add_button);
        AddButton.setOnClickListener(this);
        // Fetches the list right away; if the device is offline, a message dialog is shown instead
        // and the list stays empty.
        loaddata();
        FirebaseCrashlytics.getInstance().log("6MedicationsActivityonCreate");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the homemenu resource; returning true makes the menu visible.
        getMenuInflater().inflate(R.menu.homemenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The home item restarts the flow at VideoCallRequestActivity_New with flags that clear
        // the activities above it; any other item is passed to the base class.
        if (id == R.id.home) {
            Intent intent = new Intent(this, VideoCallRequestActivity_New.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    ///[------------------------------          UI Initialization For main Dialog          --------------------------------------------]
    private void initialization() {
        final Dialog addMedicationDialog = new Dialog(this, R.style.ThemeDialogCustom);
        addMedicationDialog.setContentView(R.layout.edit_medication_dialog);
        // Touches outside the dialog do not close it, so it ends only through Save, Cancel or
        // back.
        addMedicationDialog.setCanceledOnTouchOutside(false);
        addMedicationDialog.show();

        // These assignments overwrite the activity fields, so the listeners and SaveMedication
        // always act on this dialog's widgets.
        dialogMedicationName = addMedicationDialog.findViewById(R.id.dialog_medication_name);
        dialogMedicationDoseQty = addMedicationDialog.findViewById(R.id.dialog_medication_dose_qty);
        dialogMedicationtype = addMedicationDialog.findViewById(R.id.medication_type_dosage_units_dropdown);
        dialogMedicationDosageUnits = addMedicationDialog.findViewById(R.id.dialog_medication_dosage_units_dropdown);
        dialogMedicationFrequency = addMedicationDialog.findViewById(R.id.dialog_medication_frequency_dropdown);
        dialogMedicationStart = addMedicationDialog.findViewById(R.id.dialog_medication_start);
        dialogMedicationEnd = addMedicationDialog.findViewById(R.id.dialog_medication_end);
        dialogMedicationComment = addMedicationDialog.findViewById(R.id.dialog_medication_comment);
        dialogMedicationSave = addMedicationDialog.findViewById(R.id.dialog_medication_save);
        dialogMedicationCancel = addMedicationDialog.findViewById(R.id.dialog_medication_cancel);

        //----------------------------------------------------------------- Frequency Picker Listener -------------------------------------------------------------------------------------------------------------------------
        dialogMedicationFrequency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the preset frequencies from the medication_frequencies array as a tappable
                // list.
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(mActivity);
                final String[] frequencies = getResources().getStringArray(R.array.medication_frequencies);
                builderSingle.setItems(frequencies, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Items 0 to 3 write the chosen label into the field and carry on into the
                        // text prompt below. Item 4 reaches the prompt without writing anything.
                        // Any other index returns and leaves the field unchanged.
                        switch (which) {
                            case 0:
                                dialogMedicationFrequency.setText(frequencies[which]);
                            case 1:
                                dialogMedicationFrequency.setText(frequencies[which]);
                                dialogMedicationFrequency.setText(frequencies[which]);
                            case 2:
                                dialogMedicationFrequency.setText(frequencies[which]);
                                dialogMedicationFrequency.setText(frequencies[which]);
                            case 3:
                                dialogMedicationFrequency.setText(frequencies[which]);
                            case 4:
                                break;
                            default:
                                return;
                        }
                        // A second, non-cancelable prompt, prefilled with the current field text,
                        // lets the user edit the chosen frequency before it is kept.
                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(mActivity);
                        final EditText edittext = new EditText(mActivity);

                        builderSingle.setCancelable(false);
                        builderSingle.setTitle(getString(R.string.enter_dosage));
                        builderSingle.setView(edittext);

                        edittext.setText(dialogMedicationFrequency.getText().toString());

                        builderSingle.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String enteredFrequency = edittext.getText().toString();
                                // An empty entry keeps the field as it was, so pressing OK on a
                                // blank box does not clear a chosen frequency.
                                if (enteredFrequency.length() > 0) {
                                    dialogMedicationFrequency.setText(enteredFrequency);

                                }
                            }
                        });

                        builderSingle.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builderSingle.show();
                    }
                });
                builderSingle.create().show();
            }

        });

        //---------------------------------------------------------------------------- Start Date Pick Date Listener ---------------------------------------------------------------------------------------------------------------------------
        dialogMedicationStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date, because the Calendar starts at the current
                // time and is not seeded from the field's text.
                final Calendar myCalendar = Calendar.getInstance();
                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // The chosen day is shown in the format Utils.getDateFormat returns for
                        // the stored country status. The end picker and SaveMedication parse the
                        // text back with that same format.
                        dialogMedicationStart.setText(Utils.getDateFormat(mPrefs.getCountryStatus()).format(myCalendar.getTime()));

                    }
                };

                new DatePickerDialog(mActivity, R.style.DobDatePickerStyle, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        //------------------------------------------------------------------------- End Date Pick Date Listener ---------------------------------------------------------------------------------------------------------------------------
        dialogMedicationEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar myCalendar = Calendar.getInstance();
                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // An end date can only be set once a start date exists; otherwise a toast
                        // asks for the start first and the field stays unchanged.
                        if (dialogMedicationStart.length() > 0) {
                            Date startDate;
                            try {
                                startDate = Utils.getDateFormat(mPrefs.getCountryStatus()).parse(dialogMedicationStart.getText().toString());
                                // Formatting and then re-parsing gives the end value only the
                                // fields the display format keeps, the same as the parsed start,
                                // so the two compare on equal terms. An end earlier than the start
                                // shows a toast and leaves the field as it was.
                                Date endDate = Utils.getDateFormat(mPrefs.getCountryStatus()).parse(Utils.getDateFormat(mPrefs.getCountryStatus()).format(myCalendar.getTime()));
                                if (startDate.getTime() <= endDate.getTime()) {
                                    dialogMedicationEnd.setText(Utils.getDateFormat(mPrefs.getCountryStatus()).format(myCalendar.getTime()));
                                } else {
                                    Toast.makeText(MedicationsActivity.this, getResources().getString(R.string.end_date_should_be_after_start_date_or_equal_to_start_date), Toast.LENGTH_LONG).show();
                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(MedicationsActivity.this, getResources().getString(R.string.please_select_start_date_first), Toast.LENGTH_LONG).show();
                        }

                    }
                };

                new DatePickerDialog(mActivity, R.style.DobDatePickerStyle, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        //------------------------------------------------------------------------- Save Medications after Validation ---------------------------------------------------------------------------------------------------------------------------
        dialogMedicationSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Name, dose quantity and start date are required. The first one found missing
                // shows the same required-details toast and keeps the dialog open.
                if (dialogMedicationName.getText().toString().length() > 0) {
                    if (dialogMedicationDoseQty.length() <= 0) {
                        Toast.makeText(MedicationsActivity.this, getResources().getString(R.string.please_enter_all_required_detail), Toast.LENGTH_LONG).show();
                    } else if (dialogMedicationStart.length() <= 0) {
                        Toast.makeText(MedicationsActivity.this, getResources().getString(R.string.please_enter_all_required_detail), Toast.LENGTH_LONG).show();
                    } else {
                        // SaveMedication reads the widgets and sends the request inside its
                        // constructor, so the instance is not kept. The dialog is dismissed only
                        // after that read has happened.
                        new SaveMedication();
                        addMedicationDialog.dismiss();
                    }
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.please_enter_all_required_detail), Toast.LENGTH_SHORT).show();
                }
            }
        });


        dialogMedicationCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addMedicationDialog.dismiss();
            }
        });
    }


    //------------------------------------------------------------- Private Class to Save Medications ----------------------------------------------------
    private class SaveMedication implements VolleyInterface {

        private VolleyPostRequest mVolleyService;
        /**
         * Initialized before the constructor body runs, so the VolleyPostRequest created there
         * reports back to this instance.
         */
        private VolleyInterface mResultCallback = this;

        SaveMedication() {
            mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
            JSONObject sendObj = new JSONObject();
            try {
                sendObj.put("SessionId", mPrefs.getSessionId());
                sendObj.put("patient_id", mPrefs.getPatient().PatientId);
                // The name sent is the selected type label, a space, then the typed name; type A
                // and name B give "A B".
                sendObj.put("medicine_name", dialogMedicationtype.getSelectedItem().toString() + " " + dialogMedicationName.getText().toString());
                sendObj.put("comment", dialogMedicationComment.getText().toString());
                // This path only creates entries, so id is sent as 0.
                sendObj.put("id", 0);
                sendObj.put("dose_qty", dialogMedicationDoseQty.getText().toString());
                // The dose unit comes from the spinner only when a quantity was typed, which
                // Save's check already requires; otherwise an empty unit is sent.
                if (!dialogMedicationDoseQty.getText().toString().isEmpty()) {
                    sendObj.put("dose_unit", dialogMedicationDosageUnits.getSelectedItem().toString());
                } else {
                    sendObj.put("dose_unit", "");
                }
                sendObj.put("frequency", dialogMedicationFrequency.getText().toString());
                if (dialogMedicationStart.getText().toString().length() > 0) {
                    try {
                        // Display-format text is converted to Utils.serverDateFormat for the
                        // request. If it cannot be parsed, the key is left out and the request is
                        // still sent.
                        Date startdt = Utils.getDateFormat(mPrefs.getCountryStatus()).parse(dialogMedicationStart.getText().toString());
                        sendObj.put("start_date", Utils.serverDateFormat.format(startdt));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // In org.json, putting null removes the key, so no start_date is sent in this
                    // branch; end_date below behaves the same.
                    sendObj.put("start_date", null);
                }
                if (dialogMedicationEnd.getText().toString().length() > 0) {
                    try {
                        Date enddt = Utils.getDateFormat(mPrefs.getCountryStatus()).parse(dialogMedicationEnd.getText().toString());
                        sendObj.put("end_date", Utils.serverDateFormat.format(enddt));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    sendObj.put("end_date", null);
                }
                // When offline, a message dialog replaces the request and nothing is sent. When
                // online, the progress dialog stays up until notifySuccess dismisses it.
                if (Utils.isOnline(mActivity)) {
                    String url = "https://clinic-app.example/mobilepatient/SavePatientMedication";
                    mVolleyService.makePOSTRequest(url, sendObj, mActivity);
                    Utils.showProgressDialog(mActivity);

                } else {
                    Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            Utils.dismissProgressDialog();
            JSONObject responseObj;
            try {
                responseObj = new JSONObject(response);
                int success = responseObj.getInt("success");
                String responseMessage = responseObj.getString("message");

                switch (success) {
                    case 0:
                        // The data field is read as a string and parsed again as its own JSON
                        // object. Each optional key is copied into the new row only when present,
                        // while id is required.
                        JSONObject responseData = new JSONObject(responseObj.getString("data"));
                        MedicationsDataObject obj = new MedicationsDataObject();
                        obj.setId(responseData.getString("id"));
                        if (responseData.has("medicine_name")) {
                            obj.setMedicationName(responseData.getString("medicine_name"));
                        }
                        if (responseData.has("dose_qty")) {
                            obj.setMedicationDoseQuantity(responseData.getString("dose_qty"));
                        }
                        if (responseData.has("dose_unit")) {
                            obj.setMedicationDosageUnit(responseData.getString("dose_unit"));
                        }
                        if (responseData.has("frequency")) {
                            obj.setMedicationFrequency(responseData.getString("frequency"));
                        }
                        // Server dates in year-month-day form are shown as an abbreviated month
                        // name, day and year. A parse failure on start_date also skips end_date,
                        // because both sit in one try.
                        SimpleDateFormat mytime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        SimpleDateFormat showtime = new SimpleDateFormat("MMM-dd-yyyy", Locale.getDefault());
                        try {
                            if (responseData.has("start_date")) {
                                obj.setMedicationStartDate(showtime.format(mytime.parse(responseData.getString("start_date"))));
                            }
                            if (responseData.has("end_date")) {
                                obj.setMedicationEndDate(showtime.format(mytime.parse(responseData.getString("end_date"))));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        if (responseData.has("comment")) {
                            obj.setMedicationComment(responseData.getString("comment"));
                        }
                        SimpleDateFormat createdTime = new SimpleDateFormat("dd-MM-yyyy hh:mm aa", Locale.US);
                        // The created date is set to the current time in the country display
                        // format rather than read from the reply.
                        obj.setMedicationCreatedDate(Utils.getDateFormat(mPrefs.getCountryStatus()).format(new Date()));

                        medicationsDataObjectsList.add(obj);

                        // The adapter is created here only if no list reply with rows has made one
                        // yet. It is then told of the added row, and the empty label is hidden.
                        if (medicationsAdapter == null) {
                            medicationsAdapter = new MedicationsExpandableListAdapter(mActivity, medicationsDataObjectsList);
                            medicationsListView.setAdapter(medicationsAdapter);
                        }
                        medicationsAdapter.notifyDataSetChanged();
                        tv_no_data.setVisibility(View.GONE);
                        // A fresh list request follows. Its reply, handled by the activity's
                        // notifySuccess, rebuilds the list and adapter from the server and
                        // replaces the row just appended.
                        loaddata();
                        Toast.makeText(mActivity, responseMessage, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Utils.showMessageDialog(mActivity, responseMessage);
                        Utils.signOut(mActivity);
                        break;
                    case 2:
                        Utils.showMessageDialog(mActivity, responseMessage);
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyError(String error) {
            Utils.showMessageDialog(mActivity, error);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the add button is handled; each tap opens a new add dialog.
        switch (view.getId()) {
            case R.id.medication_add_button:
                initialization();
                break;
            default:
                break;
        }
    }

    //------------------------------------------ Get All Medications Data ---------------------------------------
    private void loaddata() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SessionId", mPrefs.getSessionId());
            jsonObject.put("patient_id", mPrefs.getPatient().PatientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Utils.isOnline(mActivity)) {
            String requestUrl = "https://clinic-app.example/mobilepatient/GetPatientMedication";
            mVolleyService.makePOSTRequest(requestUrl, jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        } else {
            Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
        }
    }

    @Override
    public void notifySuccess(String response) {
        Log.e(getLocalClassName(), response);
        // A new list is created for every reply, so rows appended earlier by SaveMedication give
        // way to the server's copy.
        medicationsDataObjectsList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray allMedications = jsonObject.getJSONArray("data");
            // With rows, each one is copied into a MedicationsDataObject and a new adapter is set.
            // With an empty array, only the no-data label is shown and the current adapter is left
            // as it is.
            if (allMedications.length() > 0) {
                for (int i = 0; i < allMedications.length(); i++) {
                    JSONObject eachMedication = allMedications.getJSONObject(i);
                    MedicationsDataObject obj = new MedicationsDataObject();
                    // id and patient_id are read unconditionally. If either is missing, getString
                    // throws, the catch below ends the whole rebuild, and no new adapter is set.
                    obj.setId(eachMedication.getString("id"));
                    obj.setPatientId(eachMedication.getString("patient_id"));

                    if (eachMedication.has("medicine_name")) {
                        obj.setMedicationName(eachMedication.getString("medicine_name"));
                    }
                    if (eachMedication.has("dose_qty")) {
                        obj.setMedicationDoseQuantity(eachMedication.getString("dose_qty"));
                    }
                    if (eachMedication.has("dose_unit")) {
                        obj.setMedicationDosageUnit(eachMedication.getString("dose_unit"));
                    }
                    if (eachMedication.has("frequency")) {
                        obj.setMedicationFrequency(eachMedication.getString("frequency"));
                    }
                    if (eachMedication.has("created_date")) {
                        // created_date is parsed with Utils.dateTimeFormat and shown in the
                        // country display format. A parse failure here is caught by the outer
                        // catch, which ends the loop.
                        obj.setMedicationCreatedDate(Utils.getDateFormat(mPrefs.getCountryStatus()).format(Utils.dateTimeFormat.parse(eachMedication.getString("created_date"))));
                    }
                    // Start and end dates use the same year-month-day to month-name conversion as
                    // SaveMedication. A failure on the start date skips the end date but keeps the
                    // row.
                    SimpleDateFormat mytime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    SimpleDateFormat showtime = new SimpleDateFormat("MMM-dd-yyyy", Locale.getDefault());
                    try {
                        if (eachMedication.has("start_date")) {
                            obj.setMedicationStartDate(showtime.format(mytime.parse(eachMedication.getString("start_date"))));
                        }
                        if (eachMedication.has("end_date")) {
                            obj.setMedicationEndDate(showtime.format(mytime.parse(eachMedication.getString("end_date"))));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (eachMedication.has("comment")) {
                        obj.setMedicationComment(eachMedication.getString("comment"));
                    }
                    medicationsDataObjectsList.add(obj);
                }
                medicationsAdapter = new MedicationsExpandableListAdapter(mActivity, medicationsDataObjectsList);
                medicationsListView.setAdapter(medicationsAdapter);
            } else {
                tv_no_data.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String error) {
        // Errors from list requests are shown as a message dialog with the error text.
        Utils.showMessageDialog(mActivity, error);
    }

    ///[------------------------------          Date picker workaround          -----------------------------------------]

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Lets DatePickerFix supply the view for the given tag while fixOn is set. A null result
        // falls back to the normal inflation path.
        View view = null;
        if (fixOn)
            view = DatePickerFix.fixDatePicker(parent, name, context, attrs);

        return view != null ? view : super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Applies the same substitution for the overload without a parent, passing null as the
        // parent.
        View view = null;
        if (fixOn)
            view = DatePickerFix.fixDatePicker(null, name, context, attrs);

        return view != null ? view : super.onCreateView(name, context, attrs);
    }

}
