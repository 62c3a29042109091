/*
 * Lets the user search for pharmacies and pick one as preferred. The Search button checks
 * connectivity and then builds a SearchPharmacy, which posts the form values with the stored
 * session id as soon as it is constructed. Its success callback parses the results into arrayList
 * and attaches a new PharmacyAdapter to the RecyclerView. A row click reaches onItemClick, which
 * builds a SetPharmacy that posts the chosen pharmacy id with the session and patient ids. Both
 * request classes share the form fields, mPrefs and mActivity from the enclosing activity.
 */
package com.zaldabex.activities.navDrawer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.activities.bottomview.BottomViewActivity;
import com.zaldabex.adapters.PharmacyAdapter;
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

public class Pharmacy extends BottomViewActivity implements PharmacyAdapter.ItemClickListener {
    private Activity mActivity;
    private AppPreferences mPrefs;
    private RecyclerView pharmacyList;
    /**
     * Form inputs are read only when a SearchPharmacy is constructed, so each search uses whatever
     * the fields hold at the moment Search is pressed.
     */
    EditText pharmacyname, pharmacycity, pharmacyzip, pharmacyaddress;
    Button btnSearch, btnClear;
    Spinner pharmacystate;
    /**
     * Reassigned to a fresh list by each request's success handler before any parsing happens.
     */
    ArrayList<PharmacyModel> arrayList;
    PharmacyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_pharmacy, null, false);
        // The inflated layout goes in at index 0 of the container inherited from
        // BottomViewActivity, so it comes before any views the base class already placed there.
        mainview.addView(contentView, 0);
        // Kept as a field so the inner request classes can use the activity as their Context for
        // requests, dialogs and toasts.
        mActivity = this;
        setTitle(getResources().getString(R.string.menu_pharmacy));
        mPrefs = new AppPreferences(mActivity);
        pharmacyList = findViewById(R.id.pharmacyList);
        pharmacyname = findViewById(R.id.pharmacyname);
        pharmacyaddress = findViewById(R.id.pharmacyaddress);
        pharmacycity = findViewById(R.id.pharmacycity);
        pharmacystate = findViewById(R.id.pharmacystate);
        pharmacyzip = findViewById(R.id.pharmacyzip);
        btnSearch = findViewById(R.id.btnSearch);
        btnClear = findViewById(R.id.btnClear);
        // Clears only the four text fields; the state spinner keeps its selection, so the next
        // search still filters by state.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pharmacyname.getText().clear();
                pharmacyaddress.getText().clear();
                pharmacycity.getText().clear();
                pharmacyzip.getText().clear();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loaddata();
            }
        });
    }

    /**
     * When offline, a dialog is shown and no request is made. When online, the SearchPharmacy
     * constructor sends the request itself, so the new object does not need to be stored.
     */
    private void loaddata() {
        if (!Utils.isOnline(mActivity)) {
            Utils.showMessageDialog(mActivity, getResources().getString(R.string.nointernate_msg));
        } else {
           new SearchPharmacy();


        }
    }

    /**
     * Only the pharmacy id supplied by the adapter is used; position is ignored.
     */
    @Override
    public void onItemClick(View view, int position,String id) {
        new SetPharmacy(id);
    }

    /**
     * Passed as the VolleyInterface callback for its own POST, so the response comes back to
     * notifySuccess or notifyError on this instance.
     */
    private class SearchPharmacy implements VolleyInterface {
        JSONObject requestBody;

        public SearchPharmacy() {
            requestBody = new JSONObject();
            try {
                requestBody.put("SessionId", mPrefs.getSessionId());
                requestBody.put("ncpdpId", "");
                // Sent as the literal string "[]", not as a JSON array.
                requestBody.put("services", "[]");
                requestBody.put("storeName", pharmacyname.getText().toString().trim());
                requestBody.put("addressLine1", pharmacyaddress.getText().toString().trim());
                requestBody.put("city", pharmacycity.getText().toString().trim());
                // The state is added only when the spinner is not on its placeholder item. Items
                // are split on '-' and the second part is used as the code, so an item such as
                // "Name - XY" sends "XY".
                if (!pharmacystate.getSelectedItem().toString().trim().equals(getResources().getString(R.string.select_state))) {
                    String[] nameAndCode = pharmacystate.getSelectedItem().toString().trim().split("-");
                    String stateCode = nameAndCode[1].trim();
                    requestBody.put("state", stateCode);
                }
                // Empty text fields are still sent, as empty strings after trimming.
                requestBody.put("zipCode", pharmacyzip.getText().toString().trim());
                new VolleyPostRequest(this, mActivity).makePOSTRequest("https://portal.example/mobilepatient/searchPharmacy", requestBody, mActivity);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject mainObject = new JSONObject(response);
                arrayList = new ArrayList<>();
                String message = mainObject.getString("message");
                int success = mainObject.getInt("success");
                arrayList.clear();
                // Codes 0 and 1 both mean the data field holds the results. Code 2 is ignored
                // without any message, and any other code shows the server message in a toast.
                if (success == 0 || success == 1) {
                    String data = mainObject.getString("data");
                    JSONArray dataArray = new JSONArray(data);
                    for (int i = 0; i < dataArray.length(); i++) {
                        PharmacyModel model = new PharmacyModel();
                        // Each element is read as a string and parsed again as an object. A
                        // missing key in any element throws, which abandons the whole list and
                        // sends control to the catch block below.
                        JSONObject obj = new JSONObject(dataArray.getString(i));
                        model.setNcpdpId(obj.getString("ncpdpId"));
                        model.setAddressLine1(obj.getString("addressLine1"));
                        model.setAddressLine2(obj.getString("addressLine2"));
                        model.setCity(obj.getString("city"));
                        model.setStateProvince(obj.getString("stateProvince"));
                        model.setPostalCode(obj.getString("postalCode"));
                        model.setCountryCode(obj.getString("countryCode"));
                        model.setPrimaryTelephone(obj.getString("primaryTelephone"));
                        model.setFax(obj.getString("fax"));
                        model.setServiceLevel(obj.getString("serviceLevel"));
                        model.setBusinessName(obj.getString("businessName"));
                        arrayList.add(model);
                    }
                    // A new adapter is built for every search, and the activity is registered as
                    // its click listener so row taps reach onItemClick.
                    adapter =new PharmacyAdapter(mActivity, arrayList);
                    adapter.setClickListener(Pharmacy.this);
                    pharmacyList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                    pharmacyList.setAdapter(adapter);
                } else if (success != 2) {
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                // Any parsing failure shows the exception text in a toast; the RecyclerView keeps
                // whatever adapter it had before.
                Toast.makeText(mActivity, ex + " ", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void notifyError(String error) {
            String finalError = error.toString().trim();
            // Network errors are shown in a dialog, trimmed, and no retry is made.
            Utils.showMessageDialog(mActivity, finalError);
        }
    }
    /**
     * Posts the selected pharmacy as the patient's preferred one. The patient id comes from the
     * stored patient object in mPrefs.
     */
    private class SetPharmacy implements VolleyInterface {
        JSONObject requestBody;
        public SetPharmacy(String id) {
            requestBody = new JSONObject();
            try {
                requestBody.put("SessionId", mPrefs.getSessionId());
                requestBody.put("patientId", mPrefs.getPatient().PatientId);

                List list = new ArrayList();
                // An empty id leaves the list empty, so the request still goes out with an empty
                // "pharmacies" array.
                if(id.length()>0)
                list.add(id);
                // Builds the JSON array from an Object[] so the payload holds either zero ids or
                // one id.
                JSONArray jsonArray = new JSONArray(list.toArray());
                requestBody.put("pharmacies",jsonArray);
                new VolleyPostRequest(this, mActivity).makePOSTRequest("https://portal.example/mobilepatient/addPreferredPharmacy", requestBody, mActivity);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject mainObject = new JSONObject(response);
                arrayList = new ArrayList<>();
                String message = mainObject.getString("message");
                int success = mainObject.getInt("success");
                arrayList.clear();
                if (success == 0 || success == 1) {
                    String data = mainObject.getString("data");
                    // parsed only to validate the returned data
                    new JSONArray(data);
                    Utils.showMessageDialog(mActivity, message);
                } else if (success == 2) {
                    Utils.showMessageDialog(mActivity, message);
                } else {
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(mActivity, ex + " ", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void notifyError(String error) {
            String finalError = error.toString().trim();
            Utils.showMessageDialog(mActivity, finalError);
        }
    }
}
