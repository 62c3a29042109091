/*
 * Backs an expandable list of medications. Each group row shows a medication's name with edit and
 * delete icons, and its single child row shows that entry's dose, unit, frequency, dates and
 * comment. The edit icon opens a form dialog filled from the entry; Save posts the form through
 * SaveMedication, whose success callback copies the form values into the entry and refreshes the
 * list. The delete icon asks for confirmation, then DeleteMedication posts the entry's id and
 * removes the list element when the server reports success. The form's view fields and dataObject
 * are adapter fields shared by the open dialog and both request classes, so a request always reads
 * whichever dialog or entry was set last.
 */
package com.zaldabex.adapters;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zaldabex.R;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group positions index medicationsObjectList directly, so any change to that list must be
 * followed by notifyDataSetChanged, which rebinds the rows and gives their click listeners the
 * current positions.
 */
public class MedicationsExpandableListAdapter extends BaseExpandableListAdapter {

    private static final String TAG = MedicationsExpandableListAdapter.class.getSimpleName();
    /**
     * Entry being edited or deleted. The edit icon sets it when the form opens, DeleteMedication's
     * constructor sets it again, and SaveMedication reads it both when building the request and
     * when the response arrives.
     */
    MedicationsDataObject dataObject;
    /**
     * Views of the most recently opened edit dialog. Each tap on an edit icon rebinds them, and
     * SaveMedication reads them twice: when it sends the request and again in its success
     * callback.
     */
    EditText dialogMedicationName, dialogMedicationDoseQty, dialogMedicationFrequency, dialogMedicationStart, dialogMedicationEnd, dialogMedicationComment;
    Button dialogMedicationSave, dialogMedicationCancel;
    Spinner dialogMedicationDosageUnits;
    /**
     * Used to inflate rows, build every dialog, read string and array resources, and hand to the
     * request helpers.
     */
    private Context context;
    private ArrayList<MedicationsDataObject> medicationsObjectList;
    /**
     * Supplies the country status that picks the display date format for both the date pickers and
     * the save request.
     */
    private AppPreferences mPrefs;
    TextView medication_dialog_title;

    /**
     * The list is kept by reference, so when DeleteMedication removes an element, the caller's
     * list loses it too.
     */
    public MedicationsExpandableListAdapter(Context context, ArrayList<MedicationsDataObject> medicationsObjectList) {
        this.context = context;
        this.medicationsObjectList = medicationsObjectList;
        mPrefs = new AppPreferences(context);
    }

    @Override
    public int getGroupCount() {
        // One group per medication; an empty list shows no rows.
        return this.medicationsObjectList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every medication has exactly one child row, which holds all its details.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group object is the name string, which getGroupView casts back to String.
        return this.medicationsObjectList.get(groupPosition).getMedicationName();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the whole data object for any childPosition; getChildView casts it back.
        return this.medicationsObjectList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. Since hasStableIds returns false, they carry no identity across
        // data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // This cast holds only because getGroup returns the medication name.
        String group = (String) getGroup(groupPosition);
        // Rows are recycled: a new layout is inflated only when no old view is passed in.
        // Everything below runs on every bind, so a reused row gets this group's text and
        // listeners.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.medications_parent, null);
        }

        ImageView arrow = convertView.findViewById(R.id.expand_indicator);
        // Both branches set an image because a recycled row may still show the other state's
        // arrow.
        if (isExpanded) arrow.setImageResource(R.drawable.expand_up);
        else arrow.setImageResource(R.drawable.expand_down);

        TextView medicationName = convertView.findViewById(R.id.medication_parent_name);
        medicationName.setTypeface(null, Typeface.BOLD);
        medicationName.setText(group);
        ImageView edit = convertView.findViewById(R.id.medication_edit);
        // A new listener is attached on every bind, so it captures this bind's groupPosition and
        // not the one from the row's earlier use.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Touching outside does not close this form; only the Save and Cancel buttons
                // dismiss it.
                final Dialog editMedicationDialog = new Dialog(context, R.style.ThemeDialogCustom);
                editMedicationDialog.setContentView(R.layout.edit_medication_dialog);
                editMedicationDialog.setCanceledOnTouchOutside(false);
                editMedicationDialog.show();

                TextView title = editMedicationDialog.findViewById(R.id.new_edit_medication_dialog_title);
                title.setText(context.getResources().getString(R.string.edit_medication_dialog_title_string));

                dialogMedicationName = editMedicationDialog.findViewById(R.id.dialog_medication_name);
                dialogMedicationDoseQty = editMedicationDialog.findViewById(R.id.dialog_medication_dose_qty);
                dialogMedicationDosageUnits = editMedicationDialog.findViewById(R.id.dialog_medication_dosage_units_dropdown);
                dialogMedicationFrequency = editMedicationDialog.findViewById(R.id.dialog_medication_frequency_dropdown);
                dialogMedicationStart = editMedicationDialog.findViewById(R.id.dialog_medication_start);
                dialogMedicationEnd = editMedicationDialog.findViewById(R.id.dialog_medication_end);
                dialogMedicationComment = editMedicationDialog.findViewById(R.id.dialog_medication_comment);
                dialogMedicationSave = editMedicationDialog.findViewById(R.id.dialog_medication_save);
                dialogMedicationCancel = editMedicationDialog.findViewById(R.id.dialog_medication_cancel);

                // The entry is read at the position captured when this row was bound, and is
                // stored in the shared field so SaveMedication can send its id later.
                dataObject = medicationsObjectList.get(groupPosition);
                dialogMedicationName.setText(dataObject.getMedicationName());
                dialogMedicationDoseQty.setText(dataObject.getMedicationDoseQuantity());
                String dosageUnitValue = dataObject.getMedicationDosageUnit();
                // The stored unit is matched against the dosage_units array. If it equals the
                // third entry, strings.indexOf returns 2 and the spinner selects index 2. A unit
                // not in the array, or a null one, selects index 0.
                List<String> strings = Arrays.asList(context.getResources().getStringArray(R.array.dosage_units));
                if (strings.contains(dosageUnitValue))
                    dialogMedicationDosageUnits.setSelection(strings.indexOf(dosageUnitValue));
                else dialogMedicationDosageUnits.setSelection(0);

                String frequencyValue = dataObject.getMedicationFrequency();
                // Frequency is kept as free text, so any saved value is shown as is, even if it is
                // not in the frequency list.
                dialogMedicationFrequency.setText(frequencyValue);
                dialogMedicationStart.setText(dataObject.getMedicationStartDate());
                dialogMedicationEnd.setText(dataObject.getMedicationEndDate());
                dialogMedicationComment.setText(dataObject.getMedicationComment());
                dialogMedicationStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens on today's date, not on the date already in the field.
                        final Calendar myCalendar = Calendar.getInstance();

                        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                myCalendar.set(Calendar.YEAR, year);
                                myCalendar.set(Calendar.MONTH, monthOfYear);
                                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                // Formats with the same country-based pattern that SaveMedication
                                // later uses to parse the field, so a picked date parses back
                                // cleanly.
                                SimpleDateFormat sdf = Utils.getDateFormat(mPrefs.getCountryStatus());
                                dialogMedicationStart.setText(sdf.format(myCalendar.getTime()));
                            }
                        };
                        DatePickerDialog dpd = new DatePickerDialog(context, R.style.DobDatePickerStyle, date, myCalendar
                                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH));
                        // The limit is now plus 86,400,000 ms (1000 * 60 * 60 * 24, one day), so
                        // the latest start date that can be picked is tomorrow.
                        long currentTime = System.currentTimeMillis();
                        currentTime = currentTime + 1000 * 60 * 60 * 24;
                        dpd.getDatePicker().setMaxDate(currentTime);
                        dpd.show();
                    }
                });

                // Unlike the start date, the end date picker has no maximum, so future end dates
                // can be chosen.
                dialogMedicationEnd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Calendar myCalendar = Calendar.getInstance();

                        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                myCalendar.set(Calendar.YEAR, year);
                                myCalendar.set(Calendar.MONTH, monthOfYear);
                                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                SimpleDateFormat sdf = Utils.getDateFormat(mPrefs.getCountryStatus());
                                dialogMedicationEnd.setText(sdf.format(myCalendar.getTime()));
                            }
                        };
                        new DatePickerDialog(context, R.style.DobDatePickerStyle, date, myCalendar
                                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });

                dialogMedicationFrequency.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // Read on each tap, so the choices follow the current resources.
                        final String[] frequencies = context.getResources().getStringArray(R.array.medication_frequencies);
                        builder.setItems(frequencies, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Items 0 to 3 copy that item's text into the field. Item 4 leaves
                                // the field as it is. Any higher index returns without opening the
                                // text prompt. For example, tapping item 2 sets frequencies[2] and
                                // then opens the prompt already filled with it.
                                switch (which) {
                                    case 0: {
                                        dialogMedicationFrequency.setText(frequencies[which]);
                                        dialogMedicationFrequency.setText(frequencies[which]);
                                        dialogMedicationFrequency.setText(frequencies[which]);
                                        dialogMedicationFrequency.setText(frequencies[which]);
                                    }
                                    break;

                                    case 1: {
                                        dialogMedicationFrequency.setText(frequencies[which]);
                                        dialogMedicationFrequency.setText(frequencies[which]);
                                        dialogMedicationFrequency.setText(frequencies[which]);
                                    }
                                    break;

                                    case 2: {
                                        dialogMedicationFrequency.setText(frequencies[which]);
                                        dialogMedicationFrequency.setText(frequencies[which]);
                                    }
                                    break;

                                    case 3: {
                                        dialogMedicationFrequency.setText(frequencies[which]);
                                    }
                                    break;

                                    case 4: {
                                    }
                                    break;

                                    default:
                                        return;
                                }
                                // Let the user edit the chosen frequency as free text
                                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                final EditText edittext = new EditText(context);
                                // Not cancelable, so the prompt closes only through its OK or
                                // Cancel button.
                                alert.setCancelable(false);
                                alert.setTitle(context.getResources().getString(R.string.enter_dosage));
                                alert.setView(edittext);
                                // Filled with the field's current text, which is the chosen item
                                // for items 0 to 3 and the previous value for item 4.
                                edittext.setText(dialogMedicationFrequency.getText().toString());
                                alert.setPositiveButton(context.getResources().getString(R.string.ok), new
                                        DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                String inputFromDialog = edittext.getText().toString();
                                                // Clearing the text and pressing OK keeps the
                                                // previous frequency instead of blanking it.
                                                if (inputFromDialog.length() > 0) {
                                                    dialogMedicationFrequency.setText(inputFromDialog);
                                                }
                                            }
                                        });
                                alert.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                });
                                alert.show();
                            }
                        });
                        builder.create().show();
                    }
                });

                dialogMedicationSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the name is required, and the check is length only, so a name made
                        // of spaces passes. The other fields may be empty.
                        if (dialogMedicationName.getText().toString().length() > 0) {
                            // The constructor builds and sends the request itself; the instance is
                            // not stored here.
                            new SaveMedication();
                            // This runs before any response, so the list still shows the old
                            // values until the success callback updates dataObject and notifies
                            // again.
                            notifyDataSetChanged();
                            // Dismissing leaves the adapter's view fields pointing at this
                            // dialog's views, which the save callback reads when the response
                            // arrives.
                            editMedicationDialog.dismiss();
                        } else
                            Utils.showMessageDialog(context, context.getResources().getString(R.string.please_insert_medication_name));
                    }
                });
                dialogMedicationCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editMedicationDialog.dismiss();
                    }
                });
            }
        });
        ImageView delete = convertView.findViewById(R.id.medication_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation dialog. Touching outside does not close it; only its two buttons
                // do.
                final Dialog two_buttons_dialog = new Dialog(context, R.style.ThemeDialogCustom);
                two_buttons_dialog.setContentView(R.layout.two_buttons_dialog);
                two_buttons_dialog.setCanceledOnTouchOutside(false);
                two_buttons_dialog.show();

                TextView two_buttons_dialog_title = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_title);
                TextView two_buttons_dialog_message = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_message);
                Button two_buttons_dialog_ok = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_ok);
                Button two_buttons_dialog_cancel = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_cancel);

                two_buttons_dialog_title.setText(context.getResources().getString(R.string.btn_delete));
                two_buttons_dialog_message.setText(context.getResources().getString(R.string.Are_you_sure_you_want_to_delete_this_item));
                two_buttons_dialog_ok.setText(context.getResources().getString(R.string.delete));
                two_buttons_dialog_cancel.setText(context.getResources().getString(R.string.dialog_cancel));

                two_buttons_dialog_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the position captured at bind time; DeleteMedication looks up the
                        // entry at that index and removes that index on success.
                        new DeleteMedication(groupPosition);
                        two_buttons_dialog.dismiss();
                    }
                });
                two_buttons_dialog_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        two_buttons_dialog.dismiss();
                    }
                });
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows bind the same object as their group, so an edit that calls
        // notifyDataSetChanged refreshes both.
        MedicationsDataObject childObjectObject = (MedicationsDataObject) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.medications_child, null);
        }

        TextView medication_dose_qty = convertView.findViewById(R.id.medication_dose_qty);
        TextView medication_dosage_unit = convertView.findViewById(R.id.medication_dosage_unit);
        TextView medication_frequency = convertView.findViewById(R.id.medication_frequency);
        TextView medication_add_date = convertView.findViewById(R.id.medication_add_date);
        TextView medication_start = convertView.findViewById(R.id.medication_start);
        TextView medication_end = convertView.findViewById(R.id.medication_end);
        TextView medication_comment = convertView.findViewById(R.id.medication_comment);

        // Every text is set on every bind, because a recycled child row would otherwise keep
        // another medication's values.
        medication_dose_qty.setText(childObjectObject.getMedicationDoseQuantity());
        medication_dosage_unit.setText(childObjectObject.getMedicationDosageUnit());
        medication_frequency.setText(childObjectObject.getMedicationFrequency());
        medication_add_date.setText(childObjectObject.getMedicationCreatedDate());
        medication_start.setText(childObjectObject.getMedicationStartDate());
        medication_end.setText(childObjectObject.getMedicationEndDate());
        medication_comment.setText(childObjectObject.getMedicationComment());
        // Adds a Crashlytics breadcrumb each time a child row is bound.
        FirebaseCrashlytics.getInstance().log("6MedicationsExpandableListAdapteronCreate");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable, so taps on the detail row reach the list's child click
        // handling.
        return true;
    }

    /**
     * Save request for the shared dataObject. The constructor sends the request at once, and the
     * VolleyInterface callbacks then handle the response.
     */
    private class SaveMedication implements VolleyInterface {
        private VolleyInterface mResultCallback;
        private VolleyPostRequest mVolleyService;
        AppPreferences mPrefs;

        /**
         * The request body is built from the dialog fields as they are at the moment Save is
         * pressed. The session id and patient id come from preferences.
         */
        SaveMedication() {
            mResultCallback = this;
            mVolleyService = new VolleyPostRequest(mResultCallback, context);
            mPrefs = new AppPreferences(context);
            JSONObject sendObj = new JSONObject();
            try {
                sendObj.put("SessionId", mPrefs.getSessionId());
                sendObj.put("patient_id", mPrefs.getPatient().PatientId);
                sendObj.put("medicine_name", dialogMedicationName.getText().toString());
                sendObj.put("comment", dialogMedicationComment.getText().toString());
                // The entry's id tells the server which medication record is being updated.
                sendObj.put("id", dataObject.getId());
                sendObj.put("dose_qty", dialogMedicationDoseQty.getText().toString());
                // When no quantity is entered, an empty unit is sent instead of the spinner's
                // selection.
                if (dialogMedicationDoseQty.getText().toString().isEmpty())
                    sendObj.put("dose_unit", "");
                else sendObj.put("dose_unit", dialogMedicationDosageUnits.getSelectedItem().toString());
                sendObj.put("frequency", dialogMedicationFrequency.getText().toString());

                // A date that fails to parse, such as an empty field or one left as the list
                // shows it, is left out on its own and the request is still sent.
                try {
                    // Each date is parsed using the display format for the country status, then
                    // reformatted with Utils.serverDateFormat, so the server always gets its own
                    // format, whatever the device's country.
                    SimpleDateFormat dateFormat = Utils.getDateFormat(mPrefs.getCountryStatus());
                    sendObj.put("start_date", Utils.serverDateFormat.format(dateFormat.parse(dialogMedicationStart.getText().toString())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    SimpleDateFormat dateFormat = Utils.getDateFormat(mPrefs.getCountryStatus());
                    sendObj.put("end_date", Utils.serverDateFormat.format(dateFormat.parse(dialogMedicationEnd.getText().toString())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The progress dialog is shown after the request is queued. If a put above throws
                // JSONException, no request is sent and no progress dialog appears.
                mVolleyService.makePOSTRequest("https://medapp.example/mobilepatient/SavePatientMedication", sendObj, context);
                Utils.showProgressDialog(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            // The progress dialog is dismissed before parsing, so a response that is not valid
            // JSON still clears it.
            Utils.dismissProgressDialog();
            try {
                JSONObject jsonObj = new JSONObject(response);
                int status = jsonObj.getInt("success");
                String msg = jsonObj.getString("message");
                // A success value other than 0, 1 or 2 matches no case, so nothing further
                // happens.
                switch (status) {
                    //0 = success,1 = session expires,2 = error
                    case 0:
                        // The values are copied from the dialog fields as they are when the
                        // response arrives, not from the request body.
                        dataObject.setMedicationName(dialogMedicationName.getText().toString());
                        dataObject.setMedicationDoseQuantity(dialogMedicationDoseQty.getText().toString());
                        // The spinner selection is stored here even when the quantity was empty
                        // and the request sent an empty unit.
                        dataObject.setMedicationDosageUnit(dialogMedicationDosageUnits.getSelectedItem().toString());
                        dataObject.setMedicationFrequency(dialogMedicationFrequency.getText().toString());
                        dataObject.setMedicationStartDate(dialogMedicationStart.getText().toString());
                        dataObject.setMedicationEndDate(dialogMedicationEnd.getText().toString());
                        dataObject.setMedicationComment(dialogMedicationComment.getText().toString());
                        final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss", Locale.US);

                        // The row's added date is set to today in the display format, so the list
                        // shows the date of the last successful save.
                        SimpleDateFormat sdf = Utils.getDateFormat(mPrefs.getCountryStatus());
                        String currentDate = sdf.format(new Date());
                        dataObject.setMedicationCreatedDate(currentDate);
                        // Rebinds the rows so both the group name and the child details show the
                        // saved values.
                        notifyDataSetChanged();
                        Utils.showMessageDialog(context, msg);
                        break;
                    case 1:
                        // For an expired session, the message is shown first and then the user is
                        // signed out.
                        Utils.showMessageDialog(context, msg);
                        Utils.signOut(context);
                        break;
                    case 2:
                        Utils.showMessageDialog(context, msg);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyError(String error) {
            // A transport error shows the error text in a message dialog.
            Utils.showMessageDialog(context, error);
        }
    }

    /**
     * Delete request for one list position. The constructor sends the request, and a successful
     * response removes that position from the list.
     */
    private class DeleteMedication implements VolleyInterface {
        private VolleyInterface mResultCallback;
        private VolleyPostRequest mVolleyService;
        AppPreferences mPrefs;
        int position;

        /**
         * The position is kept so the success callback removes the same index that was looked up
         * here.
         */
        DeleteMedication(int adapterPosition) {
            position = adapterPosition;
            mResultCallback = this;
            mVolleyService = new VolleyPostRequest(mResultCallback, context);
            mPrefs = new AppPreferences(context);

            JSONObject sendObj = new JSONObject();
            try {
                // This overwrites the shared dataObject, so an edit dialog still open would save
                // against this entry.
                dataObject = medicationsObjectList.get(adapterPosition);

                sendObj.put("SessionId", mPrefs.getSessionId());
                // Only the session and the medication's id are sent.
                sendObj.put("idPatientMedication", dataObject.getId());
                mVolleyService.makePOSTRequest("https://medapp.example/mobilepatient/DeletePatientMedication", sendObj, context);
                Utils.showProgressDialog(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            // As in the save callback, the progress dialog is closed before the response is
            // parsed.
            Utils.dismissProgressDialog();
            try {
                JSONObject jsonObj = new JSONObject(response);
                int status = jsonObj.getInt("success");
                String msg = jsonObj.getString("message");
                switch (status) {
                    //0 = success,1 = session expires,2 = error
                    case 0:
                        // Removing shifts every later entry down one index. notifyDataSetChanged
                        // rebinds the rows, so their edit and delete listeners get the new
                        // positions.
                        medicationsObjectList.remove(position);
                        notifyDataSetChanged();
                        // On success, the server's message is shown as a short toast, not a
                        // dialog.
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        // Here the sign-out happens before the message is shown, the reverse of
                        // the save callback's order.
                        Utils.signOut(context);
                        Utils.showMessageDialog(context, msg);
                        break;
                    case 2:
                        Utils.showMessageDialog(context, msg);
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * As in SaveMedication, a transport error here closes the progress dialog and shows the
         * error text.
         */
        @Override
        public void notifyError(String error) {
            Utils.dismissProgressDialog();
            Utils.showMessageDialog(context, error);
        }
    }
}
