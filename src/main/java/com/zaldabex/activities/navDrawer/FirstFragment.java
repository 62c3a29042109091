/*
 * Loads a patient's prescription history from the getSureScriptDrugHistory endpoint and lists it
 * in a vertical RecyclerView. onCreateView captures the host activity, the list view and the
 * preferences, and onViewCreated then calls loaddata. loaddata either shows a no-internet dialog
 * or creates a DrugHistoryCounter, whose constructor posts the session and patient IDs at once.
 * The reply returns to DrugHistoryCounter.notifySuccess, which builds one PriscribeModel per
 * prescription, reverses the list and attaches a new PriscriptionAdapter. The request and the
 * reply both use mActivity and mPrefs, so onCreateView must have run before loaddata.
 */
package com.zaldabex.activities.navDrawer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.adapters.PriscriptionAdapter;
import com.zaldabex.model.PriscribeModel;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstFragment extends Fragment {

    PriscriptionAdapter adapter;
    private Activity mActivity;
    private AppPreferences mPrefs;
    private RecyclerView ssPriscrbedList;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Inflate the layout for this fragment
        View v =inflater.inflate(R.layout.fragment_first, container, false);
        // Host activity, used as the context for the request, dialogs, toasts and the layout
        // manager.
        mActivity=getActivity();
        ssPriscrbedList=v.findViewById(R.id.ssPriscrbedList);
        mPrefs = new AppPreferences(mActivity);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts only after the view exists, so ssPriscrbedList is already set when the
        // reply arrives.
        loaddata();
    }

    private void loaddata() {
        if (!Utils.isOnline(mActivity)) {
            Utils.showMessageDialog(mActivity,getResources().getString(R.string.nointernate_msg));
        }
        else {
            // The constructor sends the request; the instance is not stored and stays reachable
            // only as the Volley callback.
            new DrugHistoryCounter();
        }
    }

    /**
     * Input is parsed as "yyyy-MM-dd'T'HH:mm:ss" and output is "dd-MM-yyyy HH:mm:ss". Day and year
     * swap places and the "T" becomes a space.
     */
    private String changeDate(String writtenDate) {
        DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            date = inputFormat.parse(writtenDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputFormat.format(date);
    }

    /**
     * Builds the history request in its constructor and receives the reply as its own Volley
     * callback, writing straight into the fragment's adapter and list view.
     */
    private class DrugHistoryCounter implements VolleyInterface {
        JSONObject requestBody;

        public DrugHistoryCounter() {
            requestBody = new JSONObject();

            try {
                // The body carries two keys: SessionId and ssPatientId, both read from the stored
                // preferences.
                requestBody.put("SessionId", mPrefs.getSessionId());

                requestBody.put("ssPatientId", mPrefs.getPatientPatientId());
                new VolleyPostRequest(DrugHistoryCounter.this, mActivity)
                        .makePOSTRequest("https://api.example/mobileaccount/getSureScriptDrugHistory", requestBody, mActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {

            try {
                JSONObject object = new JSONObject(response);
                ArrayList<PriscribeModel> priscribeModelList=new ArrayList<>();
                String message = object.getString("message");
                int success = object.getInt("success");
                switch (success) {
                    // Success codes 0 and 1 both parse the list; any other code leaves the list
                    // view as it was.
                    case 0:
                    case 1: {
                        // "data" is read as a string and parsed again as an array, and each
                        // element is re-parsed from its string form in the same way.
                        String dataObject = object.getString("data");
                        //Major arrays
                        JSONArray prescriptionArray = new JSONArray(dataObject);
                        for (int j = 0; j < prescriptionArray.length(); j++) {
                            PriscribeModel priscribeModel=new PriscribeModel();
                            //Prescription Object
                            JSONObject prescription = new JSONObject(prescriptionArray.getString(j));
                            //Prescription drugs Array
                            String prescriptionDrugsObject = prescription.getString("PrescriptionDrugs");
                            JSONArray prescriptionDrugs = new JSONArray(prescriptionDrugsObject);
                            //Prescription drug
                            JSONObject prescriptionDrug = new JSONObject(prescriptionDrugs.getString(0));
                            //Prescription prescriptionSigs
                            String prescriptionSigsString = prescriptionDrug.getString("PrescriptionSigs");
                            JSONArray prescriptionPrescriptionSigs = new JSONArray(prescriptionSigsString);
                            JSONObject prescriptionSig = new JSONObject(prescriptionPrescriptionSigs.getString(0));

                            //Response data
                            priscribeModel.setWrittenDate(changeDate(prescription.getString("writtenDate")));
                            priscribeModel.setPharmacy(prescription.getString("pharmacy"));
                            priscribeModel.setDoctorName(prescription.getString("doctorName"));

                            priscribeModel.setDrugName(prescriptionDrug.getString("drugName"));
                            // The quantity gets " Bag" appended, so "2" is stored as "2 Bag".
                            priscribeModel.setDoseQuantity(prescriptionDrug.getString("quantity")+" Bag");
                            // The sig's "line3" field is what the list shows as the prescription
                            // instructions.
                            priscribeModel.setPrescriptionSigs(prescriptionSig.getString("line3"));

                            priscribeModelList.add(priscribeModel);

                        }
                        // The server's order is reversed, so an array [A, B, C] is listed as C, B,
                        // A.
                        Collections.reverse(priscribeModelList);
                        adapter = new PriscriptionAdapter(getActivity(),priscribeModelList);

                        // A new layout manager and adapter are set on every successful reply,
                        // replacing whatever the list showed before.
                        ssPriscrbedList.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
                        ssPriscrbedList.setAdapter(adapter);
                        break;
                    }
                }
            } catch (Exception e) {
                // Any parsing failure shows the exception's text as a toast, and no list is
                // attached.
                Toast.makeText(mActivity, e+" ", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void notifyError(String message) {
            // The error text is trimmed before it is shown in the message dialog.
            message = message.toString().trim();
            Utils.showMessageDialog(mActivity, message);
        }
    }
}
