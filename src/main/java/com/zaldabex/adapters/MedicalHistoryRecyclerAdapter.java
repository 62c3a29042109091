/*
 * Shows a patient's medical-history entries as cards in a RecyclerView and lets the user edit or
 * delete each one through dialogs backed by POST requests. onBindViewHolder fills a card from the
 * list passed to the constructor, showing the cured date only when the entry is marked cured. The
 * edit icon opens a form dialog whose views, selected entry and cured flag are kept in adapter
 * fields; Save constructs EditMedicalHistiry, which reads those fields to build and send the
 * request and, on success, writes the server's values back into the entry and refreshes its row.
 * The delete icon asks for confirmation and constructs DeletMedicalHistory, which removes the
 * entry once the server reports success. Both request classes show a progress dialog while waiting
 * and act on a "success" flag of 0 (done), 1 (session expired, sign out) or 2 (error message).
 */
package com.zaldabex.adapters;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import static com.zaldabex.utils.Utils.getDateFormat;
import static com.zaldabex.utils.Utils.serverDateFormat;

public class MedicalHistoryRecyclerAdapter extends RecyclerView.Adapter<MedicalHistoryRecyclerAdapter.MedicalHistoryObjectHolder> {
    private static final String TAG = "MedicalHistoryRecyclerAdapter";
    private Context context;
    private ArrayList<MedicalHistoryDataObject> medicalHistoryDataList;
    /**
     * Supplies the country status that picks the display date format used when showing, parsing
     * and comparing dates.
     */
    private AppPreferences mPrefs;
    /**
     * Views of the edit dialog opened most recently; they are reassigned on every edit tap and
     * read later by EditMedicalHistiry's constructor, so they must still point at the dialog being
     * saved.
     */
    private EditText dialogDiagnosisName;
    private EditText dialogDiagnosisDate;
    private EditText dialogDiagnosisComment;
    private Button dialogDiagnosisSave;
    private Button dialogDiagnosisCancel;
    /**
     * The entry the last edit or delete acted on; the edit response handler writes the server's
     * values into this object.
     */
    private MedicalHistoryDataObject dataObject;
    /**
     * Set only by the radio group listener, then read by the Save check, by the request body and
     * again when the response arrives.
     */
    boolean isCured = false;
    RadioGroup rGroup;
    private EditText dialog_resolved_date;

    public MedicalHistoryRecyclerAdapter(Context context, ArrayList<MedicalHistoryDataObject> medicalHistoryDataList) {
        this.context = context;
        this.medicalHistoryDataList = medicalHistoryDataList;
        // Holds the list itself rather than a copy, so removals made by DeletMedicalHistory change
        // what getItemCount reports.
        this.mPrefs = new AppPreferences(context);
    }

    @Override
    public MedicalHistoryObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the card itself when it lays it
        // out.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.medical_history_cardview, parent, false);
        return new MedicalHistoryObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(MedicalHistoryObjectHolder holder, int position) {
        MedicalHistoryDataObject object = medicalHistoryDataList.get(position);
        holder.diagnosisName.setText(object.getDiagnoseName());
        holder.diagnosisDate.setText(object.getDiagnoseDate());
        // Only a value of 1 counts as cured; any other value shows "N/A" in place of the cured
        // date.
        if (object.getIsCured() == 1) {
            holder.resolved_date.setText(object.getCuredDate());
        } else {
            holder.resolved_date.setText("N/A");
           }
        // Adds a breadcrumb line to the Crashlytics log on every bind, not only when a holder is
        // created.
        FirebaseCrashlytics.getInstance().log( "6"+TAG +"onCreate");
        holder.diagnosisComment.setText(object.getDiagnoseComment());

    }

    @Override
    public int getItemCount() {
        return medicalHistoryDataList.size();
    }

    /**
     * Binds one card's views once at creation and serves as the click listener for both its edit
     * and delete icons, branching on the tapped view's id.
     */
    public class MedicalHistoryObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView diagnosisName, diagnosisDate, diagnosisComment, resolved_date;
        ImageView diagnosisEdit, diagnosisDelete;

        private MedicalHistoryObjectHolder(View diagnosisCard) {
            super(diagnosisCard);
            this.diagnosisName = (TextView) diagnosisCard.findViewById(R.id.diagnosis_name);
            this.diagnosisDate = (TextView) diagnosisCard.findViewById(R.id.diagnosis_date);
            this.resolved_date = (TextView) diagnosisCard.findViewById(R.id.resolved_date);
            this.diagnosisComment = (TextView) diagnosisCard.findViewById(R.id.diagnosis_comment);
            this.diagnosisEdit = (ImageView) diagnosisCard.findViewById(R.id.diagnosis_edit);
            this.diagnosisDelete = (ImageView) diagnosisCard.findViewById(R.id.diagnosis_delete);
            diagnosisEdit.setOnClickListener(this);
            diagnosisDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.diagnosis_edit) {
                // Touching outside does not close the form, so unsaved edits are not lost by a
                // stray tap; Save and Cancel dismiss it.
                final Dialog addDiagnosisDialog = new Dialog(context, R.style.ThemeDialogCustom);
                addDiagnosisDialog.setContentView(R.layout.edit_medical_history_dialog);
                addDiagnosisDialog.setCanceledOnTouchOutside(false);
                addDiagnosisDialog.show();
                TextView title = addDiagnosisDialog.findViewById(R.id.medical_history_dialog_title);
                title.setText(context.getResources().getString(R.string.editmedicalhistory));
                dialogDiagnosisName = addDiagnosisDialog.findViewById(R.id.dialog_diagnosis_name);
                dialogDiagnosisDate = addDiagnosisDialog.findViewById(R.id.dialog_diagnosis_date);
                dialog_resolved_date = addDiagnosisDialog.findViewById(R.id.dialog_resolved_date);
                dialogDiagnosisComment = addDiagnosisDialog.findViewById(R.id.dialog_diagnosis_comment);
                dialogDiagnosisSave = addDiagnosisDialog.findViewById(R.id.dialog_diagnosis_save);
                dialogDiagnosisCancel = addDiagnosisDialog.findViewById(R.id.dialog_diagnosis_cancel);
                rGroup = addDiagnosisDialog.findViewById(R.id.isCured);
                RadioButton radioCurrent = addDiagnosisDialog.findViewById(R.id.radio_current);
                RadioButton radioResolved = addDiagnosisDialog.findViewById(R.id.radio_resolved);
                // The listener is attached before the radios are checked below, so that checking
                // them fires it and sets isCured and the resolved-date visibility to match the
                // entry; any id other than the two buttons changes nothing.
                rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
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
                // The entry is read through getAdapterPosition at tap time, so it reflects the
                // row's current place after earlier insertions or removals.
                dataObject = medicalHistoryDataList.get(getAdapterPosition());
                if (dataObject.getIsCured() == 1) {
                    radioCurrent.setChecked(false);
                    radioResolved.setChecked(true);
                       try {
                           // The stored cured date is parsed and re-formatted with the same
                           // display format; a ParseException leaves the field with the layout's
                           // text and is only printed.
                           dialog_resolved_date.setText(getDateFormat(mPrefs.getCountryStatus()).format(getDateFormat(mPrefs.getCountryStatus()).parse(dataObject.getCuredDate())));
                       } catch (ParseException e) {
                           e.printStackTrace();
                       }
                } else {

                    radioResolved.setChecked(false);
                    radioCurrent.setChecked(true);
                    // The "N/A" placeholder is the text the Save check treats as no resolved date
                    // chosen.
                    dialog_resolved_date.setText("N/A");
                }
                dialogDiagnosisName.setText(dataObject.getDiagnoseName());
                dialogDiagnosisDate.setText(dataObject.getDiagnoseDate());
                dialogDiagnosisComment.setText(dataObject.getDiagnoseComment());
                dialogDiagnosisSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name is required, and whitespace alone passes; so is a resolved
                        // date once "resolved" is chosen. An empty diagnosis date is not blocked
                        // here; it makes the parse in the request fail, so "diagnose_date" is
                        // left out.
                        if (dialogDiagnosisName.getText().toString().length() > 0 && !(isCured && dialog_resolved_date.getText().toString().equals("N/A"))) {
                            // The constructor itself builds and sends the request, using this
                            // object as the callback; the dialog closes at once, before any
                            // response arrives.
                            new EditMedicalHistiry(getAdapterPosition());
                            addDiagnosisDialog.dismiss();
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.this_field_is_required), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialogDiagnosisDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The calendar starts at the current moment, so the picker opens on today;
                        // the same instance then takes the chosen day for formatting.
                        final Calendar myCalendar = Calendar.getInstance();

                        final DatePickerDialog dialog = new DatePickerDialog(context, R.style.DobDatePickerStyle, new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                myCalendar.set(Calendar.YEAR, year);
                                myCalendar.set(Calendar.MONTH, monthOfYear);
                                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                dialogDiagnosisDate.setText(getDateFormat(mPrefs.getCountryStatus()).format(myCalendar.getTime()));
                            }
                        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                        // Caps selectable dates at the current time plus 1,440,000 ms; this picker
                        // does not check the chosen day against the resolved date.
                        dialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 1440000);
                        dialog.show();
                    }
                });
                dialog_resolved_date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Calendar myCalendar = Calendar.getInstance();
                        final DatePickerDialog dialog = new DatePickerDialog(context, R.style.DobDatePickerStyle, new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                myCalendar.set(Calendar.YEAR, year);
                                myCalendar.set(Calendar.MONTH, monthOfYear);
                                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                // A resolved date can only be compared once a diagnosis date
                                // exists; with an empty diagnosis field the pick is rejected with
                                // a toast and the field keeps its text.
                                if (dialogDiagnosisDate.length() > 0) {
                                    try {
                                        Date diagnosisDate = getDateFormat(mPrefs.getCountryStatus()).parse(dialogDiagnosisDate.getText().toString());
                                        // The chosen day goes through the display format and back,
                                        // so both dates are compared at the same precision as the
                                        // diagnosis date parsed from text.
                                        Date resolvedDate = getDateFormat(mPrefs.getCountryStatus()).parse(getDateFormat(mPrefs.getCountryStatus()).format(myCalendar.getTime()));
                                        // The resolved date is accepted when it is the same day or
                                        // later: diagnosis on the 10th accepts the 10th or 11th
                                        // and rejects the 9th.
                                        if (diagnosisDate.getTime() <= resolvedDate.getTime()) {
                                            dialog_resolved_date.setText(getDateFormat(mPrefs.getCountryStatus()).format(myCalendar.getTime()));
                                        } else {
                                            Toast.makeText(context, context.getResources().getString(R.string.end_date_should_be_after_start_date_or_equal_to_start_date), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (ParseException e) {
                                        // If either date fails to parse, the pick is dropped
                                        // silently and the field is unchanged.
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.please_select_start_date_first), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                        dialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 1440000);
                        dialog.show();
                    }
                });
                dialogDiagnosisCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addDiagnosisDialog.dismiss();
                    }
                });
            }
            // A separate check rather than an else; the two ids differ, so only one branch runs
            // per tap.
            if (view.getId() == R.id.diagnosis_delete) {
                final Dialog two_buttons_dialog = new Dialog(context, R.style.ThemeDialogCustom);
                two_buttons_dialog.setContentView(R.layout.two_buttons_dialog);
                two_buttons_dialog.setCanceledOnTouchOutside(false);
                two_buttons_dialog.show();
                TextView dialog_title = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_title);
                TextView dialog_message = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_message);
                Button dialogOk = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_ok);
                Button dialogCancel = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_cancel);
                dialog_title.setText(context.getResources().getString(R.string.btn_delete));
                dialog_message.setText(context.getResources().getString(R.string.Are_you_sure_you_want_to_delete_this_item));
                dialogOk.setText(context.getResources().getString(R.string.delete));
                dialogCancel.setText(context.getResources().getString(R.string.dialog_cancel));
                dialogOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Like the edit case, the constructor sends the request; the position is
                        // taken when OK is tapped and kept for the response.
                        new DeletMedicalHistory(getAdapterPosition());
                        two_buttons_dialog.dismiss();
                    }
                });
                dialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        two_buttons_dialog.dismiss();
                    }
                });
            }
        }

        /**
         * Sends the edited entry to SavePatientMedicalHistory and, on success, copies the saved
         * values back into dataObject and refreshes that row.
         */
        private class EditMedicalHistiry implements VolleyInterface {
            private VolleyInterface mResultCallback;
            private VolleyPostRequest mVolleyService;
            int position;

            /**
             * Reads the adapter's dialog fields synchronously from the Save click, while they
             * still refer to the dialog being saved.
             */
            EditMedicalHistiry(int adapterPosition) {
                this.position = adapterPosition;
                this.mResultCallback = this;
                this.mVolleyService = new VolleyPostRequest(this, context);
                JSONObject sendObj = new JSONObject();
                AppPreferences preferences = new AppPreferences(context);
                try {
                    sendObj.put("SessionId", preferences.getSessionId());
                    sendObj.put("patient_id", preferences.getPatient().PatientId);
                    sendObj.put("id", dataObject.getId());
                    sendObj.put("disease_name", dialogDiagnosisName.getText().toString());
                    try {
                        // The diagnosis date is converted from the display format to
                        // serverDateFormat for the server.
                        sendObj.put("diagnose_date", serverDateFormat.format(getDateFormat(mPrefs.getCountryStatus()).parse(dialogDiagnosisDate.getText().toString())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    sendObj.put("comment", dialogDiagnosisComment.getText().toString());
                    if (isCured) {
                        sendObj.put("iscured", 1);
                        try {
                            // A cured_date that fails to parse is left out of the body, while
                            // "iscured" is still sent as 1.
                            sendObj.put("cured_date", serverDateFormat.format(getDateFormat(mPrefs.getCountryStatus()).parse(dialog_resolved_date.getText().toString())));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // When not cured, both keys carry the string "null" rather than a JSON
                        // null.
                        sendObj.put("iscured", "null");
                        sendObj.put("cured_date", "null");
                    }
                    // The progress dialog is shown after the request is submitted; both
                    // notifySuccess and notifyError dismiss it. A JSONException while filling the
                    // body skips both the request and the dialog.
                    mVolleyService.makePOSTRequest("https://telehealth.example/mobilepatient/SavePatientMedicalHistory", sendObj, context);
                    Utils.showProgressDialog(context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifySuccess(String response) {
                Utils.dismissProgressDialog();
                try {
                    final JSONObject jsonObj = new JSONObject(response);
                    int flag = jsonObj.getInt("success");
                    String msgString = jsonObj.getString("message");
                    // Flags other than 0, 1 and 2 fall through with no message and no change to
                    // the entry.
                    switch (flag) {
                        case 0: // success
                            // "data" is read as a string and parsed again, so the server must send
                            // the saved entry as a JSON object or its string form.
                            JSONObject objData = new JSONObject(jsonObj.getString("data"));
                            dataObject.setDiagnoseName(objData.getString("disease_name"));
                            // The server date is converted back to the display format so the card
                            // shows the same format as locally picked dates.
                            dataObject.setDiagnoseDate(getDateFormat(mPrefs.getCountryStatus()).format(serverDateFormat.parse(objData.getString("diagnose_date"))));
                            dataObject.setDiagnoseComment(objData.getString("comment"));
                            // isCured is read when the response arrives, not when the request was
                            // sent, so it reflects the radio state at that moment.
                            if (isCured) {
                                dataObject.setIsCured(1);
                                dataObject.setCuredDate(getDateFormat(mPrefs.getCountryStatus()).format(serverDateFormat.parse(objData.getString("cured_date"))));
                            } else {
                                dataObject.setIsCured(0);
                                dataObject.setCuredDate("N/A");
                            }
                            // Rebinds only this row; an exception earlier in this block can leave
                            // dataObject partly updated with no refresh.
                            notifyItemChanged(position);
                            Toast.makeText(context, msgString, Toast.LENGTH_SHORT).show();
                            break;
                        case 2: // error
                            Utils.showMessageDialog(context, msgString);
                            break;
                        // Shows the server's message before signing out; the delete handler does
                        // these two steps in the opposite order.
                        case 1: // session expired
                            Utils.showMessageDialog(context, msgString);
                            Utils.signOut(context);
                            break;
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String error) {
                Utils.dismissProgressDialog();
                Utils.showMessageDialog(context, error);
            }
        }

        /**
         * Deletes one entry through DeletePatientMedicalHistory and removes its row once the
         * server confirms.
         */
        private class DeletMedicalHistory implements VolleyInterface {
            private VolleyInterface mResultCallback;
            private VolleyPostRequest mVolleyService;
            int position;

            public DeletMedicalHistory(int adapterPosition) {
                this.position = adapterPosition;
                this.mResultCallback = this;
                this.mVolleyService = new VolleyPostRequest(this, context);
                AppPreferences mPrefs = new AppPreferences(context);
                // Reloads the shared dataObject from the list at the confirmed position, replacing
                // whatever an earlier edit left there.
                dataObject = medicalHistoryDataList.get(position);
                JSONObject sendObj = new JSONObject();
                try {
                    sendObj.put("SessionId", mPrefs.getSessionId());
                    // Only the session id and the entry's id are sent; no patient id is included
                    // in the delete body.
                    sendObj.put("idPatientMedicalHistory", dataObject.getId());
                    mVolleyService.makePOSTRequest("https://telehealth.example/mobilepatient/DeletePatientMedicalHistory", sendObj, context);
                    Utils.showProgressDialog(context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifySuccess(String response) {
                Utils.dismissProgressDialog();
                try {
                    final JSONObject jsonObj = new JSONObject(response);
                    int flag = jsonObj.getInt("success");
                    String msgString = jsonObj.getString("message");
                    switch (flag) {
                        case 0: // success
                            // The list is changed only after the server reports success, so a
                            // failed delete leaves the row in place; notifyItemRemoved shifts
                            // later rows up without rebinding the whole list.
                            medicalHistoryDataList.remove(position);
                            notifyItemRemoved(position);
                            break;
                        case 2: // error
                            Utils.showMessageDialog(context, msgString);
                            break;
                        case 1: // session expired
                            Utils.signOut(context);
                            Utils.showMessageDialog(context, msgString);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String error) {
                Utils.dismissProgressDialog();
                Utils.showMessageDialog(context, error);
            }
        }
    }
}
