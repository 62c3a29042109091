/*
 * Shows the patient's allergies in a list and lets them add new ones. onCreate inflates the layout
 * into mainview and posts the session id and patient id to GetPatientAllergy. The activity's
 * notifySuccess turns that reply into AppPreferences rows and attaches an AllergyRecyclerAdapter.
 * The floating button opens a dialog whose Save creates a SaveAllergy, which posts the typed name,
 * handles its own reply, appends the new row to the same list and rebuilds the adapter. Both reply
 * handlers branch on the "success" code: 0 fills the list, 1 signs out, 2 shows the server
 * message.
 */
package com.zaldabex.activities.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.activities.bottomview.BottomViewActivity;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;
import com.zaldabex.adapters.AllergyRecyclerAdapter;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the VolleyInterface for the list fetch only; saves reply to the inner SaveAllergy
 * instead, so the two kinds of reply never reach the same handler.
 */
public class AllergyActivity extends BottomViewActivity implements VolleyInterface {
    private static final String TAG = "AllergyActivity";
    /**
     * Assigned each time the add dialog opens; SaveAllergy reads it in its constructor, so a
     * dialog must have opened before any save starts.
     */
    EditText allergyName;
    public RecyclerView allergiesRecyclerView;
    public RecyclerView.Adapter allergiesAdapter;
    public RecyclerView.LayoutManager allergiesLayoutManager;
    /**
     * Rows shown in the list; the fetch and every save append to this one list, and it is handed
     * to each new adapter.
     */
    private ArrayList<AppPreferences> allergiesList;
    ActionBar actionBar;
    private VolleyPostRequest mVolleyService;
    private VolleyInterface mResultCallback;
    private Activity mActivity;
    private AppPreferences mPrefs;
    TextView tv_no_data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.vitals_allergies, null, false);
        // Inserts the inflated layout at index 0 of mainview, ahead of any children already there.
        mainview.addView(v, 0);
        mActivity = AllergyActivity.this;
        mPrefs = new AppPreferences(this);
        setTitle(getString(R.string.allergy));
        mResultCallback = this;
        tv_no_data=findViewById(R.id.tv_no_data);
        // Replies to requests made through this service arrive at this activity's notifySuccess
        // and notifyError.
        mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);

        // Click event on Floating Button
        View floatingActionButton = findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAllergyDialog(view);
            }
        });

        // Creating a Reference to the RecyclerView that will be displaying our list of allergies
        allergiesRecyclerView = findViewById(R.id.vitals_allergies_recycler);

        //create a list for adding allergies to our RecyclerView
        allergiesList = new ArrayList<>();

        //calling a simple API method to retrieve all the allergies for this user
        JSONObject dataobj = new JSONObject();
        // The list above must exist before this request, because notifySuccess appends to it; a
        // JSONException here is only printed, and the request below is still sent with whatever
        // fields were set.
        try {
            dataobj.put("SessionId", mPrefs.getSessionId());
            dataobj.put("patient_id", mPrefs.getPatient().PatientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When offline nothing is sent, so the list stays empty and the no-data text stays hidden.
        if (Utils.isOnline(mActivity)) {
            mVolleyService.makePOSTRequest("https://clinic-portal.example/mobilepatient/GetPatientAllergy", dataobj, mActivity);
            // The spinner appears after the request is queued; notifySuccess and notifyError both
            // close it.
            Utils.showProgressDialog(mActivity);
        } else {
            Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
        }

        FirebaseCrashlytics.getInstance().log("6AllergyActivityonCreate");
    }

    // Adding Menu to this Settings Activity
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.homemenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts VideoCallRequestActivity_New in a cleared task, so Back cannot return to this
        // screen.
        if (item.getItemId() == R.id.home) {
            Intent intent = new Intent(this, VideoCallRequestActivity_New.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //a method to open a Dialog Box for adding a new allergy
    public void addAllergyDialog(View view) {
        // A new dialog is built on every tap, and touches outside it do not close it.
        final Dialog addNewAllergyDialog = new Dialog(this, R.style.ThemeDialogCustom);
        addNewAllergyDialog.setContentView(R.layout.add_allergy_dialog);
        addNewAllergyDialog.setCanceledOnTouchOutside(false);
        addNewAllergyDialog.show();
        // Kept in the shared field so SaveAllergy can still read the text after the dialog is
        // dismissed.
        allergyName = addNewAllergyDialog.findViewById(R.id.dialog_allergy_name);
        Button save = addNewAllergyDialog.findViewById(R.id.dialog_save_allergy_button);
        Button cancel = addNewAllergyDialog.findViewById(R.id.dialog_cancel_allergy_button);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-empty text passes, including only spaces: " " has length 1 and is saved.
                if (allergyName.getText().toString().length() > 0) {
                    addNewAllergyDialog.dismiss();
                    // The constructor sends the save request itself; the instance is not stored
                    // and stays alive only as the request's callback.
                    new SaveAllergy();
                } else {
                    Toast.makeText(AllergyActivity.this, getResources().getString(R.string.please_enter_something), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewAllergyDialog.dismiss();
            }
        });
    }

    @Override
    public void notifySuccess(String response) {
        Log.e(getLocalClassName(), response);
        Utils.dismissProgressDialog();
        try {
            JSONObject responseObj = new JSONObject(response);
            int success = responseObj.getInt("success");
            String Data = responseObj.getString("data");
            String message = responseObj.getString("message");

            switch (success) {
                case 0:
                    //Success
                    JSONArray jsondata = new JSONArray(Data);
                    if (jsondata.length() > 0) {
                        for (int i = 0; i < jsondata.length(); i++) {
                            JSONObject obj = new JSONObject(jsondata.getString(i));
                            // Each AppPreferences instance serves only as a holder for one
                            // allergy's fields.
                            AppPreferences AllergiesData = new AppPreferences(mActivity);
                            AllergiesData.setAllergu_id(obj.getInt("id"));
                            AllergiesData.setAllergy_name(obj.getString("name"));
                            AllergiesData.setAllergy_comment(obj.getString("comment"));
                            allergiesList.add(AllergiesData);
                        }
                        // The layout manager and adapter are set once, after the loop; with 3
                        // items, one adapter is created over the full 3-row list.
                        allergiesLayoutManager = new LinearLayoutManager(this);
                        allergiesRecyclerView.setLayoutManager(allergiesLayoutManager);
                        allergiesAdapter = new AllergyRecyclerAdapter(mActivity, allergiesList);
                        allergiesRecyclerView.setAdapter(allergiesAdapter);
                    } else {
                        // An empty array shows the no-data text instead of attaching an adapter.
                        tv_no_data.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    //Session Expire
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    // An expired session shows the server message, then signs the user out.
                    Utils.signOut(mActivity);
                    break;
                case 2:
                    //Error
                    tv_no_data.setVisibility(View.VISIBLE);
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    break;
                // Any other code is ignored.
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String error) {
        // A network failure closes the spinner and shows the error text; the list stays as it was.
        Utils.dismissProgressDialog();
        Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts one new allergy and handles its own reply, apart from the activity's fetch handler.
     */
    private class SaveAllergy implements VolleyInterface {
        /**
         * Field initializers run before the constructor body, so the service below already calls
         * back into this instance when the request is sent.
         */
        private VolleyInterface mResultCallback = this;
        private VolleyPostRequest mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);

        SaveAllergy() {
            JSONObject dataobj = new JSONObject();
            try {
                dataobj.put("SessionId", mPrefs.getSessionId());
                dataobj.put("patient_id", mPrefs.getPatient().PatientId);
                dataobj.put("name", allergyName.getText().toString());
                // A new entry is sent with an empty comment and id 0.
                dataobj.put("comment", "");
                dataobj.put("id", 0);
                // When offline nothing is sent, and since the dialog is already dismissed, the
                // typed name is lost.
                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makePOSTRequest("https://clinic-portal.example/mobilepatient/SavePatientAllergy", dataobj, mActivity);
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
            try {
                JSONObject responseObj = new JSONObject(response);
                int success = responseObj.getInt("success");
                String message = responseObj.getString("message");
                switch (success) {
                    case 0:
                        //Success
                        JSONObject obj = new JSONObject(responseObj.getString("data"));
                        AppPreferences AllergiesData = new AppPreferences(mActivity);
                        // The new row gets only a name and an id; its comment is never set.
                        AllergiesData.setAllergy_name(obj.getString("name"));
                        AllergiesData.setAllergu_id(obj.getInt("id"));
                        allergiesList.add(AllergiesData);
                        // A new adapter over the whole list replaces the old one instead of
                        // reporting a single insert, so going from 2 rows to 3 rebinds all 3.
                        allergiesLayoutManager = new LinearLayoutManager(mActivity);
                        allergiesRecyclerView.setLayoutManager(allergiesLayoutManager);
                        allergiesAdapter = new AllergyRecyclerAdapter(mActivity, allergiesList);
                        allergiesRecyclerView.setAdapter(allergiesAdapter);
                        // Hides the no-data text that an empty or failed fetch may have shown.
                        tv_no_data.setVisibility(View.GONE);
                        break;
                    case 1:
                        //Session Expire
                        Utils.signOut(mActivity);
                        break;
                    case 2:
                        //Error
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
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
            // Only shows the error text; the list is unchanged.
            Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
        }
    }
}
