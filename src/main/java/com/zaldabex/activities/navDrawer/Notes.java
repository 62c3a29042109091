/*
 * Shows the patient's clinician notes: the first note in the server's list goes into a single
 * card, and any later notes go into a list that stays out of view until the user asks for it.
 * onCreate binds the views, writes the patient's name into both headers, and calls loaddata. If
 * the device is online, loaddata builds a DrugHistoryCounter, which posts the request in its
 * constructor and fills the card, noteSignature and arrayList in notifySuccess. A tap on the card
 * and a tap on a list row both open NotesDetails with the same extra keys; the card reads its
 * values back from its TextViews, and a row reads them from arrayList.
 */
package com.zaldabex.activities.navDrawer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.activities.bottomview.BottomViewActivity;
import com.zaldabex.activities.setting.NotesDetails;
import com.zaldabex.adapters.NotesAdapter;
import com.zaldabex.model.NotesModel;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notes extends BottomViewActivity implements NotesAdapter.ItemClickListener {
    /**
     * Set to this activity in onCreate and used as the Context for preferences, requests, dialogs
     * and toasts, including from the inner request class.
     */
    Activity mActivity;
    private AppPreferences mPrefs;
    NotesAdapter adapter;
    private RecyclerView ssPriscrbedList;
    /**
     * Replaced on each successful response and given to the adapter, so an adapter position is
     * also an index into this list. It never holds the response's first note, which goes to the
     * card instead.
     */
    ArrayList<NotesModel> arrayList;
    TextView notesHeader, ssdesignation, ssPriscriberName, ssdocComment,
            ssdatePriscribed, noteVal, secondnotesHeader;
    CardView cardVi, activeCardView;
    RelativeLayout secondheaderlayout;
    /**
     * The first note's signatureImage has no view of its own, so the card's click handler reads it
     * from here. It stays null until a response with at least one note has arrived.
     */
    private String noteSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.activity_notes, null, false);
        // Inserts the inflated notes layout as the first child of the inherited mainview
        // container, instead of calling setContentView.
        mainview.addView(contentView, 0);
        mActivity = Notes.this;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(mActivity.getString(R.string.notes));
        ssPriscrbedList = findViewById(R.id.ssPriscrbedList);
        cardVi = findViewById(R.id.btnactiveCardView);
        secondheaderlayout = findViewById(R.id.secondheaderlayout);
        activeCardView = findViewById(R.id.activeCardView);
        notesHeader = (TextView) findViewById(R.id.notesHeader);
        secondnotesHeader = (TextView) findViewById(R.id.secondnotesHeader);
        noteVal = (TextView) findViewById(R.id.noteVal);
        ssdocComment = (TextView) findViewById(R.id.ssdocComment);
        ssdatePriscribed = (TextView) findViewById(R.id.ssdatePriscribed);
        ssPriscriberName = (TextView) findViewById(R.id.ssPriscriberName);
        ssdesignation = (TextView) findViewById(R.id.ssdesignationval);

        mPrefs = new AppPreferences(mActivity);
        // Each header is the stored patient's first and last name plus a string resource; the
        // first header is replaced with the no-data text if the response holds no notes.
        notesHeader.setText(mPrefs.getPatient().FirstName + " " + mPrefs.getPatient().LastName + " " + mActivity.getString(R.string.currentnoteheading));
        secondnotesHeader.setText(mPrefs.getPatient().FirstName + " " + mPrefs.getPatient().LastName + " " + mActivity.getString(R.string.lbl_oldnotes));

        activeCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // noteVal is filled only from a response that has at least one note, so empty text
                // means there is no current note and the tap is ignored.
                if (noteVal.getText().length() < 1) {
                    return;
                }
                Intent in = new Intent(Notes.this, NotesDetails.class);
                // These are the same keys onItemClick sends. Here the values come from the card's
                // TextViews, so "date" is the already formatted display text and "appointmentId"
                // is whatever noteVal shows.
                in.putExtra("appointmentId", noteVal.getText().toString());
                in.putExtra("designation", ssdesignation.getText().toString());
                in.putExtra("full_name", ssPriscriberName.getText().toString());
                in.putExtra("noteDescription", ssdocComment.getText().toString());
                in.putExtra("noteSignature", noteSignature);

                in.putExtra("date", ssdatePriscribed.getText().toString());
                startActivity(in);
            }
        });
        cardVi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reveals the older-notes header, layout and list, and hides the button that
                // was tapped. The button itself is made visible only when the response has a
                // second note.
                secondnotesHeader.setVisibility(View.VISIBLE);
                ssPriscrbedList.setVisibility(View.VISIBLE);
                secondheaderlayout.setVisibility(View.VISIBLE);
                cardVi.setVisibility(View.GONE);
            }
        });
        // The notes load once per onCreate; nothing here reloads them later.
        loaddata();
    }

    private void loaddata() {
        // When offline, only a dialog is shown and no request is made, so the card and list keep
        // their layout defaults.
        if (!Utils.isOnline(mActivity)) {
            Utils.showMessageDialog(mActivity, getResources().getString(R.string.nointernate_msg));
        } else
            new DrugHistoryCounter();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes arrayList, which skips the response's first note; position 0 is
        // therefore the second note returned by the server.
        Intent in = new Intent(Notes.this, NotesDetails.class);
        in.putExtra("appointmentId", arrayList.get(position).getAppointmentId());
        in.putExtra("designation", arrayList.get(position).getDesignation());
        in.putExtra("full_name", arrayList.get(position).getFull_name());
        in.putExtra("noteDescription", arrayList.get(position).getNoteDescription());
        in.putExtra("date", arrayList.get(position).getCreatedDate());
        in.putExtra("noteSignature", arrayList.get(position).getSignatureImage());
        startActivity(in);
    }

    /**
     * Each instance sends exactly one request, from its constructor, and VolleyPostRequest reports
     * the result back through notifySuccess or notifyError on that same instance.
     */
    private class DrugHistoryCounter implements VolleyInterface {
        JSONObject requestBody;

        public DrugHistoryCounter() {
            requestBody = new JSONObject();
            try {
                // The body carries the stored session id and the current patient's id.
                requestBody.put("SessionId", mPrefs.getSessionId());
                requestBody.put("patientId", mPrefs.getPatient().PatientId);
                new VolleyPostRequest(DrugHistoryCounter.this,
                        mActivity).makePOSTRequest("https://api.example/mobilepatient/getHcpNoteAppointmentwise", requestBody, mActivity);
            } catch (JSONException e) {
                // If building the body fails, no request is sent and the screen stays unfilled.
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject jsonObject_ = new JSONObject(response);
                arrayList = new ArrayList<>();
                String message = jsonObject_.getString("message");
                int success = jsonObject_.getInt("success");
                arrayList.clear();
                // Codes 0 and 1 are handled the same way and both read "data". Code 2 does
                // nothing, and any other code shows the server's message in a toast.
                switch (success) {
                    case 0:
                    case 1:
                        String data = jsonObject_.getString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        // An empty array replaces the first header with the no-data text and shows
                        // a toast, and no adapter is attached.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                activeCardView.setVisibility(View.VISIBLE);
                                NotesModel notesModel = new NotesModel();
                                // Each element is read as a string and parsed again, and the
                                // clinician object tbl_hcp and its nested tbl_user are pulled out
                                // the same way. If a key is missing, a JSONException jumps to the
                                // catch block, which ends the loop before the adapter is set.
                                JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                                JSONObject tbl_hcp = new JSONObject(jsonObject.getString("tbl_hcp"));
                                JSONObject tbl_user = new JSONObject(tbl_hcp.getString("tbl_user"));
                                // The newest note fills the header card, the rest go into the list
                                if (i == 0) {
                                    noteVal.setText(jsonObject.getString("appointmentId"));
                                    ssdesignation.setText(tbl_hcp.getString("designation"));
                                    ssPriscriberName.setText(tbl_user.getString("first_name") + " " + tbl_user.getString("last_name"));

                                    ssdocComment.setText(jsonObject.getString("noteDescription"));
                                    ssdatePriscribed.setText(changeDate(jsonObject.getString("createdDate")));
                                    noteSignature = tbl_hcp.getString("signatureImage");
                                } else {
                                    // Setting this on every later note is harmless; it means the
                                    // button appears only when at least two notes exist.
                                    cardVi.setVisibility(View.VISIBLE);

                                    notesModel.setDegree(tbl_hcp.getString("degree"));
                                    notesModel.setDesignation(tbl_hcp.getString("designation"));
                                    notesModel.setAppointment_minute(tbl_hcp.getString("appointment_minute"));
                                    notesModel.setAppointment_fee(tbl_hcp.getString("appointment_fee"));
                                    notesModel.setRating(tbl_hcp.getString("rating"));
                                    // The middle name and its trailing space are added only when
                                    // the middle name is not empty: first "A", middle "B", last
                                    // "C" gives "A B C", and an empty middle gives "A C". The card
                                    // at the top shows first and last name only.
                                    notesModel.setFull_name(tbl_user.getString("first_name") + " "
                                            + (tbl_user.getString("middle_name").isEmpty() ? "" : tbl_user.getString("middle_name") + " ")
                                            + tbl_user.getString("last_name"));


                                    notesModel.setNoteId(jsonObject.getString("noteId"));
                                    notesModel.setPatientId(jsonObject.getString("patientId"));
                                    notesModel.setHcpId(jsonObject.getString("hcpId"));
                                    notesModel.setNoteDescription(jsonObject.getString("noteDescription"));
                                    notesModel.setAppointmentId(jsonObject.getString("appointmentId"));
                                    // Timestamps are passed through changeDate before they are
                                    // stored, so the model holds display strings and not raw
                                    // server values.
                                    notesModel.setCreatedDate(changeDate(jsonObject.getString("createdDate")));
                                    notesModel.setUpdatedDate(changeDate(jsonObject.getString("updatedDate")));
                                    notesModel.setStatus(jsonObject.getString("status"));

                                    notesModel.setSignatureImage(tbl_hcp.getString("signatureImage"));

                                    arrayList.add(notesModel);
                                }

                            }
                            // The adapter is built once, after the loop. If there is a single note
                            // the list is empty, so the adapter has no rows.
                            adapter = new NotesAdapter(Notes.this, arrayList);
                            adapter.setClickListener(Notes.this);
                            ssPriscrbedList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                            ssPriscrbedList.setAdapter(adapter);


                        } else {
                            notesHeader.setText(mActivity.getString(R.string.lbl_nodata));

                            Toast.makeText(mActivity, mActivity.getString(R.string.lbl_nodata), Toast.LENGTH_SHORT).show();
                        }


                        break;

                    case 2:
                        break;
                    default:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception ex) {
                // Any failure while parsing or binding is shown to the user as the exception's
                // text in a toast.
                Toast.makeText(mActivity, ex + " ", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void notifyError(String error) {
            // Request errors are only printed; the views keep whatever they showed before.
            System.out.println(error);
        }

    }

    /**
     * Parses a server timestamp with milliseconds and a literal trailing Z, then formats it with
     * the date-time format that Utils picks for the stored country status. If parsing fails, the
     * stack trace is printed and date is still null when the format call runs.
     */
    private String changeDate(String timestamp) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        Date date = null;
        try {
            // The pattern reads Z as plain text, not as a zone, so this line is what makes the
            // parsed time UTC instead of the device's time zone.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = dateFormat.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Utils.getDateTimeFormat(mPrefs.getCountryStatus()).format(date);

    }


}
