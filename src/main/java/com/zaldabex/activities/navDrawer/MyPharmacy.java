/*
 * Shows the patient's preferred pharmacies inside the BottomViewActivity frame and lets a tapped
 * entry be saved as preferred. onCreate inflates this screen into the inherited mainview and calls
 * loaddata. loaddata shows an offline dialog or creates GetPharmacy, whose reply becomes
 * PharmacyModel rows in a new MyPharmacyAdapter. A row tap reaches onItemClick, which creates
 * SetPharmacy to post that pharmacy's ncpdpId. Both inner classes send their request from the
 * constructor, so creating one is the call.
 */
package com.zaldabex.activities.navDrawer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.activities.bottomview.BottomViewActivity;
import com.zaldabex.adapters.MyPharmacyAdapter;
import com.zaldabex.model.PharmacyModel;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the adapter's click listener so row taps arrive in onItemClick.
 */
public class MyPharmacy extends BottomViewActivity implements MyPharmacyAdapter.ItemClickListener {
    private Activity mActivity;
    private RecyclerView pharmacyList;
    MyPharmacyAdapter adapter;
    /**
     * Replaced with a new list by each reply handler, including SetPharmacy's, so it only matches
     * the adapter right after a load.
     */
    ArrayList<PharmacyModel> arrayList;
    private AppPreferences mPrefs;
    @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

       View contentView = inflater.inflate(R.layout.activity_my_pharmacy, null, false);
       // Index 0 puts this content ahead of the views mainview already holds.
       mainview.addView(contentView, 0);

       mActivity = MyPharmacy.this;
       setTitle("My Pharmacy");
       mPrefs = new AppPreferences(mActivity);
       // The list is looked up only after the content is added, since it lives in the inflated
       // layout.
       pharmacyList =findViewById(R.id.mypharmacyList);
       loaddata();
   }

    private void loaddata() {
       if (!Utils.isOnline(mActivity))
           Utils.showMessageDialog(mActivity, getResources().getString(R.string.nointernate_msg));
       else {
           new GetPharmacy();

       }
    }

    // Loads the patient's preferred pharmacies into the list
    private class GetPharmacy implements VolleyInterface {
        JSONObject requestBody = new JSONObject();

        /**
         * The body carries the session id and the stored patient's PatientId.
         */
        public GetPharmacy() {
            try {
                requestBody.put("SessionId", mPrefs.getSessionId());
                requestBody.put("patientId", mPrefs.getPatient().PatientId);
                VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);
                mVolleyService.makePOSTRequest("https://clinic.example/mobilepatient/getPreferredPharmacy", requestBody, mActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        /**
         * Codes 0 and 1 both read "data" as a JSON array string and turn each element into one
         * row; for example, a two-element array gives two rows. Code 2 does nothing, and any other
         * code toasts the message. Every one of the eleven fields must be present; one missing key
         * throws, no list is bound, and the exception text is toasted.
         */
        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject jObjData = new JSONObject(response);
                arrayList = new ArrayList<>();
                String message = jObjData.getString("message");
                int success = jObjData.getInt("success");
                arrayList.clear();

                switch (success) {
                    case 0:
                    case 1:
                        String jData = jObjData.getString("data");
                        JSONArray jsonArray = new JSONArray(jData);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PharmacyModel pharmacyModel = new PharmacyModel();
                            // Each element is read as a string and parsed again into an object.
                            JSONObject pharmacyObject = new JSONObject(jsonArray.getString(i));
                            pharmacyModel.setNcpdpId(pharmacyObject.getString("ncpdpId"));
                            pharmacyModel.setAddressLine1(pharmacyObject.getString("addressLine1"));
                            pharmacyModel.setAddressLine2(pharmacyObject.getString("addressLine2"));
                            pharmacyModel.setCity(pharmacyObject.getString("city"));
                            pharmacyModel.setStateProvince(pharmacyObject.getString("stateProvince"));
                            pharmacyModel.setPostalCode(pharmacyObject.getString("postalCode"));
                            pharmacyModel.setCountryCode(pharmacyObject.getString("countryCode"));
                            pharmacyModel.setPrimaryTelephone(pharmacyObject.getString("primaryTelephone"));
                            pharmacyModel.setFax(pharmacyObject.getString("fax"));
                            pharmacyModel.setServiceLevel(pharmacyObject.getString("serviceLevel"));
                            pharmacyModel.setBusinessName(pharmacyObject.getString("businessName"));

                            arrayList.add(pharmacyModel);
                        }
                        // A new adapter and layout manager are set on every reply, replacing
                        // whatever the list showed before.
                        adapter = new MyPharmacyAdapter(mActivity, arrayList);
                        adapter.setClickListener(MyPharmacy.this);
                        pharmacyList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                        pharmacyList.setAdapter(adapter);
                        break;
                    case 2:

                        break;
                    default:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        break;
                }


            } catch (Exception e) {
                Toast.makeText(mActivity, e + " ", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void notifyError(String error) {
            String msg = error.toString().trim();
            Utils.showMessageDialog(mActivity, msg);
        }
    }

    // Saves the chosen pharmacy as the patient's preferred one
    private class SetPharmacy implements VolleyInterface {
        JSONObject requestBody = new JSONObject();

        /**
         * A non-empty id is sent as a one-element "pharmacies" array, for example "123" becomes
         * ["123"]; an empty id sends an empty array.
         */
        public SetPharmacy(String pharmacy) {
            try {
                requestBody.put("SessionId", mPrefs.getSessionId());
                requestBody.put("patientId", mPrefs.getPatient().PatientId);

                List<String> list = new ArrayList<String>();
                if(pharmacy.length()>0){
                    list.add(pharmacy);
                }

                JSONArray ja = new JSONArray(list.toArray());
                requestBody.put("pharmacies", ja);
                VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);
                mVolleyService.makePOSTRequest("https://clinic.example/mobilepatient/addPreferredPharmacy", requestBody, mActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * For codes 0 and 1 the "data" field must parse as a JSON array before the message dialog
         * appears; otherwise the exception text is toasted. The list on screen is not reloaded
         * after saving.
         */
        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject jObjData = new JSONObject(response);
                arrayList = new ArrayList<>();
                String message = jObjData.getString("message");
                int success = jObjData.getInt("success");
                arrayList.clear();

                switch (success) {
                    case 0:
                    case 1:
                        String jData = jObjData.getString("data");
                        JSONArray jsonArray = new JSONArray(jData);
                        Utils.showMessageDialog(mActivity, message);
                        break;
                    case 2:
                        Utils.showMessageDialog(mActivity, message);
                        break;
                    default:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        break;
                }


            } catch (Exception e) {
                Toast.makeText(mActivity, e + " ", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void notifyError(String error) {
            String msg = error.toString().trim();
            Utils.showMessageDialog(mActivity, msg);
        }
    }

    /**
     * Only the ncpdpId is used, and each tap sends one save request.
     */
    @Override
    public void onItemClick(View view, int position, String ncpdpId) {
        new SetPharmacy(ncpdpId);
    }
}
