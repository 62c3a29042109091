/*
 * Shows the services the stored patient is subscribed to. onCreate builds a request body from the
 * session id and patient id and, when the device is online, posts it and shows a progress dialog;
 * the activity passes itself to VolleyPostRequest as its VolleyInterface, so the reply arrives in
 * notifySuccess. That method reads the "success" code. Code 0 turns each entry of "data" into a
 * SubscribedServicesDataObject and binds the list to the RecyclerView through a new adapter, code
 * 1 shows the message and signs out, and any other code reveals the noService label along with the
 * message.
 */
package com.zaldabex.activities.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;
import com.zaldabex.adapters.SubscribedServicesDataObject;
import com.zaldabex.adapters.SubscribedServicesRecyclerAdapter;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyServicesActivity extends AppCompatActivity implements VolleyInterface{
    @SuppressWarnings("unused")
    private static final String TAG = MyServicesActivity.class.getSimpleName();

    /**
     * Made visible only for status 2 or an unrecognized status; status 0 with an empty data array
     * leaves it as the layout set it.
     */
    TextView noService;

    private VolleyPostRequest mVolleyService;
    // Result handler
    private VolleyInterface mResultCallback = null;

    private Activity mActivity;
    private AppPreferences mPres;

    // My Services
    public RecyclerView subscribedServicesRecyclerView;
    public String subscribedServicesJSONString;
    public JSONObject subscribedServicesJSONObject;
    public RecyclerView.Adapter subscribedServicesAdapter;
    public RecyclerView.LayoutManager subscribedServicesLayoutManager;
    /**
     * Rebuilt from scratch on every notifySuccess call, so a later response replaces the shown
     * rows rather than extending them.
     */
    public ArrayList<SubscribedServicesDataObject> subscribedServicesDataObjectsList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_services);

        noService = (TextView)findViewById(R.id.noService);

        mActivity = this;
        mPres = new AppPreferences(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(getResources().getString(R.string.my_service_action_title));

        subscribedServicesRecyclerView = (RecyclerView) findViewById(R.id.my_services_recycler);


        mResultCallback = this;
        mVolleyService = new VolleyPostRequest(this,mActivity);

        JSONObject data = new JSONObject();
        try {
            // The body carries only these two keys; if building it throws JSONException, the catch
            // below prints the trace and neither the request nor any dialog is shown.
            data.put("SessionId",mPres.getSessionId());
            data.put("PatientId",mPres.getPatient().PatientId);

            // Offline, nothing is sent and the user sees the no-connection message instead, so the
            // list stays unpopulated.
            if(Utils.isOnline(mActivity)){
                mVolleyService.makePOSTRequest("https://service.example/mobileservice/GetServiceStatus",data,mActivity);
                Utils.showProgressDialog(mActivity);
            } else {
                Utils.showMessageDialog(mActivity,getString(R.string.nointernate_msg));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        FirebaseCrashlytics.getInstance().log("6MyServicesActivityonCreate");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.homemenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.home) {
            Intent intent = new Intent(MyServicesActivity.this, VideoCallRequestActivity_New.class);
            // Closing all the Activities
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Clear the existing task before starting
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void notifySuccess(String response) {
        subscribedServicesDataObjectsList = new ArrayList<>();
        SubscribedServicesDataObject subscribedServicesDataObject;
        JSONObject jsonObject;
        try {
            subscribedServicesJSONObject = new JSONObject(response);
            // Both keys are required: a reply missing either one throws, the outer catch only
            // prints the trace, and the screen is left unchanged.
            int statusValue = subscribedServicesJSONObject.getInt("success");
            String messageString = subscribedServicesJSONObject.getString("message");
            switch (statusValue){
                case 0:
                    // Status 0 example: a data array of two objects yields two
                    // SubscribedServicesDataObject rows. Every field is read with a strict getter,
                    // so one entry missing a key, such as Autorenew, aborts the whole loop and no
                    // adapter is set.
                    JSONArray jsonArray = subscribedServicesJSONObject.getJSONArray("data");
                    for (int i=0;i<jsonArray.length();i++){
                        jsonObject = jsonArray.getJSONObject(i);
                        subscribedServicesDataObject = new SubscribedServicesDataObject();
                        subscribedServicesDataObject.setId(jsonObject.getString("id"));
                        subscribedServicesDataObject.setServiceId(jsonObject.getString("service_id"));
                        subscribedServicesDataObject.setSubscribedServiceName(jsonObject.getString("Service_Name"));
                        subscribedServicesDataObject.setSubscribeDate(jsonObject.getString("subscribe_date"));
                        subscribedServicesDataObject.setSubscribedStartDate(jsonObject.getString("start_date"));
                        subscribedServicesDataObject.setSubscribedEndDate(jsonObject.getString("end_date"));
                        subscribedServicesDataObject.setSubscribedAmount(jsonObject.getString("AmountPaid"));
                        subscribedServicesDataObject.setSubscribedBenefit(jsonObject.getString("Benefit"));
                        subscribedServicesDataObject.setSubscribedTerms(jsonObject.getString("Terms"));
                        subscribedServicesDataObject.setSubscibedAutoRenew(jsonObject.getBoolean("Autorenew"));

                        subscribedServicesDataObjectsList.add(subscribedServicesDataObject);
                    }
                    // The layout manager and adapter are created only after the loop completes, so
                    // the RecyclerView never shows a partly built list.
                    subscribedServicesLayoutManager = new LinearLayoutManager(MyServicesActivity.this);
                    subscribedServicesRecyclerView.setLayoutManager(subscribedServicesLayoutManager);
                    subscribedServicesAdapter = new SubscribedServicesRecyclerAdapter(MyServicesActivity.this, subscribedServicesDataObjectsList);
                    subscribedServicesRecyclerView.setAdapter(subscribedServicesAdapter);

                    break;
                case 1: // 1= Session expired
                    Toast.makeText(mActivity, messageString, Toast.LENGTH_SHORT).show();
                    // Status 1 means the session has expired; the server message is shown before
                    // signing out.
                    Utils.signOut(mActivity);
                    break;
                case 2: // 2 No records found
                    noService.setVisibility(View.VISIBLE);
                    Toast.makeText(mActivity, messageString, Toast.LENGTH_SHORT).show();
                    break;
                // Any status other than 0, 1 or 2 is treated like the no-records case.
                default:
                    noService.setVisibility(View.VISIBLE);
                    Toast.makeText(mActivity, messageString, Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String error) { }

}
