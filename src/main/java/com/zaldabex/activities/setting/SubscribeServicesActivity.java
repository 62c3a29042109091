/*
 * Lists the services a patient can subscribe to. On creation, if the device is online, it posts
 * the session and patient id to the service list endpoint and shows a progress dialog. The
 * activity is its own callback: notifySuccess turns each returned service and its period/price
 * pairs into a ServicesDataObject, then attaches the list to a vertical RecyclerView through
 * ServicesRecyclerAdapter. The home menu item returns to the video call request screen with a
 * cleared task. Both onCreateView overrides first offer view inflation to DatePickerFix.
 */
package com.zaldabex.activities.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;
import com.zaldabex.adapters.ServicesDataObject;
import com.zaldabex.adapters.ServicesRecyclerAdapter;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.views.views.DatePickerFix;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeServicesActivity extends AppCompatActivity implements VolleyInterface {

    private static final String TAG = "SubscribeServicesActivity";
    /**
     * notifySuccess rebuilds this list from scratch, and the adapter is built from it.
     */
    public ArrayList<ServicesDataObject> servicesDataObjectArrayList;
    public RecyclerView servicesRecyclerView;
    public RecyclerView.Adapter servicesAdapter;
    public RecyclerView.LayoutManager servicesLayoutManager;
    /**
     * This holds the last parsed response and is replaced on every reply.
     */
    public JSONObject servicesJSONObject;
    public String servicesJSONString;

    private VolleyInterface mResultCallback;
    private VolleyPostRequest mVolleyService;
    private Activity mActivity;
    private AppPreferences mPres;
    /**
     * This flag is assigned only here, so every inflated view is first passed to DatePickerFix.
     */
    private boolean fixOn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_services);

        mActivity = this;
        mPres = new AppPreferences(this);

        //Initialize the app toolbar and set the title
        ActionBar actionBar = getSupportActionBar();
        // This assumes the theme provides an action bar, because getSupportActionBar is
        // dereferenced directly.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(getResources().getString(R.string.subscribe_service_action_title));

        //init and make request for services
        mResultCallback = this;
        mVolleyService = new VolleyPostRequest(this, mActivity);
        JSONObject postData = new JSONObject();
        try {
            postData.put("SessionId", mPres.getSessionId());
            // The patient id is read from the stored patient in preferences, alongside the session
            // id.
            postData.put("Patient_Id", mPres.getPatient().PatientId);

            // When offline, no request is made and only a message is shown, so the list stays
            // empty.
            if (Utils.isOnline(mActivity)) {
                mVolleyService.makePOSTRequest(
                        "https://telehealth.example/mobileservice/GetServiceList",
                        postData, mActivity);
                Utils.showProgressDialog(mActivity);

            } else
                Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
        } catch (JSONException e) {
            e.printStackTrace();

        }
        // This adds a breadcrumb to the Crashlytics log for this screen.
        FirebaseCrashlytics.getInstance().log("6SubscribeServicesActivityonCreate");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.homemenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id is compared with the app's own R.id.home from homemenu, not the platform's
        // up-button id.
        if (item.getItemId() == R.id.home) {
            Intent i = new Intent(this, VideoCallRequestActivity_New.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void notifySuccess(String response) {

        // A new list is started on every reply, so an earlier result never mixes with a new one.
        servicesDataObjectArrayList = new ArrayList<ServicesDataObject>();
        try {
            servicesJSONObject = new JSONObject(response);
            int success = servicesJSONObject.getInt("success");
            String msg = servicesJSONObject.getString("message");

            // Code 0 builds and shows the list. Codes 2 and 3 only show the message, while code 1
            // shows it and signs out. Any parse failure, such as a missing key, is caught below
            // and printed, and the recycler is left unset.
            switch (success) {
                case 0:
                    JSONArray jArray = servicesJSONObject.getJSONArray("data");
                    //Loop through the services and extract the details
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject serviceJSONObject = jArray.getJSONObject(i);
                        ServicesDataObject services = new ServicesDataObject();
                        services.setId(serviceJSONObject.getString("id"));
                        services.setServiceName(serviceJSONObject.getString("Name"));
                        services.setServiceBenefit(serviceJSONObject.getString("Benefit"));
                        services.setServiceTerms(serviceJSONObject.getString("Terms"));

                        //Getting duration and amount to be displayed in recycler view
                        JSONArray priceJArray = serviceJSONObject.getJSONArray("PeriodPrice");
                        ArrayList<String> serviceDaysArrayList = new ArrayList<String>();
                        ArrayList<String> serviceAmountArrayList = new ArrayList<String>();
                        for (int j = 0; j < priceJArray.length(); j++) {
                            JSONObject priceJSONObject = priceJArray.getJSONObject(j);
                            serviceDaysArrayList.add(j, priceJSONObject.getString("Days"));
                            serviceAmountArrayList.add(j, priceJSONObject.getString("Amount"));
                        }
                        services.setServiceDays(serviceDaysArrayList);
                        services.setServiceAmount(serviceAmountArrayList);

                        servicesDataObjectArrayList.add(services);
                    }


                    //Finding recycler view to add adapter
                    servicesRecyclerView = (RecyclerView) findViewById(R.id.services_recycler);
                    servicesLayoutManager = new LinearLayoutManager(this);
                    servicesRecyclerView.setLayoutManager(servicesLayoutManager);

                    servicesAdapter = new ServicesRecyclerAdapter(this, servicesDataObjectArrayList);
                    servicesRecyclerView.setAdapter(servicesAdapter);
                    break;

                case 3:
                    Utils.showMessageDialog(mActivity, msg);
                    break;
                case 1:
                    // invalid session
                    Utils.showMessageDialog(mActivity, msg);
                    Utils.signOut(mActivity);
                    break;

                case 2:
                    Utils.showMessageDialog(mActivity, msg);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Override
    public void notifyError(String error) {

    }


    /**
     * DatePickerFix gets the first chance to create the view. A null result falls back to normal
     * inflation.
     */
    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        View v = null;
        if (fixOn) {
            v = DatePickerFix.fixDatePicker(parent, name, context, attrs);
        }
        if (v == null)
            v = super.onCreateView(parent, name, context, attrs);
        return v;
    }


    /**
     * This is the parent-less variant of the hook, so null is passed as the parent and the same
     * fallback applies.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View v = null;
        if (fixOn) {
            v = DatePickerFix.fixDatePicker(null, name, context, attrs);
        }
        if (v == null)
            v = super.onCreateView(name, context, attrs);
        return v;
    }

}
