/*
 * Lists the user's payment history inside the screen frame that BottomViewActivity provides.
 * onCreate inflates this screen's layout into the inherited mainview, sets the titles and, when
 * the device is online, posts the session id to the payment-history endpoint while showing a
 * progress dialog. notifySuccess branches on the "success" code. Code 0 maps each "data" entry to
 * a PaymentHistoryDataObject, formatting its timestamp through changeDate, and binds the entries
 * to the RecyclerView; code 1 signs out; code 2 reveals the no-data label. notifyError shows the
 * error text as a toast.
 */
package com.zaldabex.activities.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.activities.bottomview.BottomViewActivity;
import com.zaldabex.adapters.PaymentHistoryDataObject;
import com.zaldabex.adapters.PaymentHistoryRecyclerAdapter;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHistoryActivity extends BottomViewActivity implements VolleyInterface {
    private static final String TAG = PaymentHistoryActivity.class.getSimpleName();

    // Result handler
    VolleyInterface mResultCallback;
    VolleyPostRequest mVolleyService;

    Activity mActivity;
    AppPreferences mPref;

    TextView tv_no_data;
    public RecyclerView paymentHistoryRecyclerView;
    public String paymentHistoryJSONString;
    public JSONObject paymentHistoryJSONObject;
    public RecyclerView.Adapter paymentHistoryAdapter;
    public RecyclerView.LayoutManager paymentHistoryLayoutManager;
    public ArrayList<PaymentHistoryDataObject> paymentHistoryDataObjectArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, then attached at index 0 of mainview, ahead of any children
        // it already holds; the findViewById call for tv_no_data comes after this step.
        View contentView = inflater.inflate(R.layout.activity_payment_history, null, false);

        mainview.addView(contentView, 0);

        ActionBar ab = getSupportActionBar();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ab.setTitle(getResources().getString(R.string.menu_biling));
        setTitle(getString(R.string.menu_biling));

        mActivity = this;
        mPref = new AppPreferences(this);

        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        mResultCallback = this;
        mVolleyService = new VolleyPostRequest(this,mActivity);
        JSONObject data = new JSONObject();
        try {
            data.put("SessionId",mPref.getSessionId());
            // Offline, no request is made and the no-connection dialog is shown instead, so the
            // list and tv_no_data both stay as the layout sets them.
            if(Utils.isOnline(mActivity)){
                mVolleyService.makePOSTRequest("https://service.example/mobilebraintreepaymentgateway/GetPaymentHistory",data,mActivity);
                Utils.showProgressDialog(mActivity);
            } else {
                Utils.showMessageDialog(mActivity,getString(R.string.nointernate_msg));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FirebaseCrashlytics.getInstance().log("6PaymentHistoryActivityonCreate");
    }

    @Override
    public void notifySuccess(String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            ArrayList<PaymentHistoryDataObject> dataObjects = new ArrayList<PaymentHistoryDataObject>();
            int statusValue = jsonObject.getInt("success");
            String messageString = jsonObject.getString("message");
            switch (statusValue){
                case 0: // Data Found
                // Inner try: a bad entry or a missing key aborts the remaining rows and the
                // adapter setup, but the exception stays inside case 0 and the break below still
                // runs.
                try {
                    JSONArray data = jsonObject.getJSONArray("data");
                    // An empty data array under status 0 is shown the same way as status 2, by
                    // revealing tv_no_data.
                    if(data.length()>0){
                    JSONObject dataObject;
                    for(int i=0;i<data.length();i++){
                        dataObject = data.getJSONObject(i);
                        PaymentHistoryDataObject historyItem = new PaymentHistoryDataObject();
                        // payHistoryTxRefundIDTextviewLabel -------------- Type
                        historyItem.setPayHistoryTxRefundIDTextviewLabel(dataObject.getString("Type"));
                        // payHistoryTxRefundID ------------- Transaction ID
                        historyItem.setPayHistoryTxRefundID(dataObject.getString("TransactionId"));
                        // payHistoryTimeDate --------- Payment Date
                        historyItem.setPayHistoryTimeDate(changeDate(dataObject.getString("Timestamp")));
                        // payHistoryAmount ---------------- AMOUNT
                        historyItem.setPayHistoryAmount(dataObject.getString("Amount"));
                        // payHistoryStatus -------------- Status
                        historyItem.setPayHistoryStatus(dataObject.getString("Status"));
                        // payHistoryPayMethodIcon
                        historyItem.setPaymentHistoryPayMethodIcon(dataObject.getString("MethodType"));
                        // payHistoryPayMethodString
                        historyItem.setPayHistoryPayMethodString(dataObject.getString("MethodAccount"));
                        // payHistoryPayPurpose
                        historyItem.setPayHistoryPayPurpose(dataObject.getString("Purpose"));
                        dataObjects.add(historyItem);
                    }

                    // The RecyclerView is looked up here rather than in onCreate, and each
                    // successful response builds a fresh adapter over a new list.
                    paymentHistoryRecyclerView = (RecyclerView) findViewById(R.id.payment_history_recycler);
                    paymentHistoryLayoutManager = new LinearLayoutManager(PaymentHistoryActivity.this);
                    paymentHistoryRecyclerView.setLayoutManager(paymentHistoryLayoutManager);
                    paymentHistoryAdapter = new PaymentHistoryRecyclerAdapter(PaymentHistoryActivity.this,dataObjects);
                    paymentHistoryRecyclerView.setAdapter(paymentHistoryAdapter);

                    } else {
                        tv_no_data.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                    break;
                case 1: // 1= Session expired
                    Toast.makeText(this, messageString, Toast.LENGTH_SHORT).show();
                    Utils.signOut(mActivity);
                    break;
                // Status 2 shows only the label, with no toast; status values beyond 2 match no
                // case and change nothing on screen.
                case 2: // 2 = No payment history found
                    tv_no_data.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String error) {
        Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
    }


    /**
     * Converts a server UTC timestamp into the display format that Utils.getDateTimeFormat returns
     * for the stored country status. The pattern needs exactly three fraction digits and a literal
     * Z. The zone is forced to UTC because the quoted Z is matched as text, not read as an offset.
     * A ParseException is printed and the empty initial value is returned.
     */
    public String changeDate(String timestamp){
        String formattedDate = "";
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        try {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = format.parse(timestamp);
            formattedDate = Utils.getDateTimeFormat(mPref.getCountryStatus()).format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }
}
