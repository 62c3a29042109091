/*
 * Lists call availability blocks for an appointment, colours each row by status, and lets the
 * patient approve a block marked Available. A click builds the shared static jsonObject with
 * session, appointment, fee, patient, country code and approved times. It then sends the object
 * through ApproveCall at once, or first shows a charge confirmation when the patient has no
 * subscription and the block has paymentRequired set to 1. After confirmation, country IN goes
 * through PayforIndiaRazorpay and GetOrderId, which requests an order and opens Razorpay Checkout
 * on the hosting VideocallHistoryActivity, while other countries approve directly. A successful
 * approval restarts VideocallHistoryActivity with status Pending.
 */
package com.zaldabex.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.Structure.CallAvailabilityBlockDTO;
import com.zaldabex.Structure.PatientDTO;
import com.zaldabex.activities.payment.PaymentUtils;
import com.zaldabex.activities.videocallActivities.VideocallHistoryActivity;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Constants;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.razorpay.Checkout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CallsAvailableBlocksRecyclerAdapter extends RecyclerView.Adapter<CallsAvailableBlocksRecyclerAdapter.ViewHolder> implements Constants {


    private static final String TAG = "CallsAvailableBlocksRecyclerAdapter";

    String doc_amount;
    public TextView textCallBlock;

    private ArrayList<CallAvailabilityBlockDTO> mData;
    private Context mContext;
    /**
     * Replaced on every row click and shared by all adapter instances. The confirmation's OK
     * handler reads it when tapped, so it sends whatever the latest click built.
     */
    public static JSONObject jsonObject= new JSONObject();

    public CallsAvailableBlocksRecyclerAdapter(Context mContext, ArrayList<CallAvailabilityBlockDTO> arrayList) {
        super();

        this.mData = arrayList;
        this.mContext = mContext;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not stay with an item when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is reused only at the position it was
        // created for. For five rows the types are 0 to 4. onCreateViewHolder ignores the type and
        // inflates the same layout.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_call_available_block, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        FirebaseCrashlytics.getInstance().log("6CallsAvailableBlocksRecyclerAdapteronCreate");

        // All binding work, including the click handler, is done in the holder's setItem.
        holder.setItem(mData.get(position));

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        public View convertView;
        // Each holder keeps its own row view so binding a recycled holder updates the right row
        private TextView textCallBlock;

        public ViewHolder(View v) {
            super(v);


            convertView = v;
            textCallBlock =  v.findViewById(R.id.textCallBlock);
            // The adapter-level field ends up pointing at the text view of whichever holder was
            // created last.
            CallsAvailableBlocksRecyclerAdapter.this.textCallBlock = textCallBlock;

        }

        public void setItem(final CallAvailabilityBlockDTO mItem) {

            textCallBlock.setText(mItem.blockTitle);

          // The status match ignores case, so "available" also counts. Any other status gets the
          // red background and no click listener from this method.
          if (mItem.BlockStatus.equalsIgnoreCase("Available")){

              textCallBlock.setBackgroundColor(ContextCompat.getColor(mContext, R.color.videocall_color));
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {


                    // Preferences are read fresh on each click, so country and subscription
                    // reflect their values at tap time.
                    final AppPreferences mPrefs = new AppPreferences(mContext);

                    jsonObject = new JSONObject();

                    try {


                        jsonObject.put("SessionId", mPrefs.getSessionId());
                        jsonObject.put("status", "Approve");
                        jsonObject.put("AppointmentId", mItem.AppointmentId);
                        jsonObject.put("ApproveBy", "Patient");
                        jsonObject.put("amount", mItem.appointment_fee);
                        jsonObject.put("PatientId", mPrefs.getPatientPatientId());

                        // The country status picks the code sent with the request: "IN" gives
                        // "91", "GH" gives "233", and any other value, for example "US", gives
                        // "1".
                        if (mPrefs.getCountryStatus().equals("IN")){

                            jsonObject.put("countryCode", "91");
                        }
                        else if (mPrefs.getCountryStatus().equals("GH")){
                            jsonObject.put("countryCode", "233");

                        }else {
                            jsonObject.put("countryCode", "1");

                        }
                        jsonObject.put("approved_start_time", mItem.approvedStartTime);
                        jsonObject.put("approved_end_time", mItem.approvedEndTime);


                        //code to check call subscription
                        if (!mPrefs.getSubscription_type()) {

                            // Reached only without a subscription. paymentRequired must equal
                            // exactly 1 to show the charge dialog; any other value approves at
                            // once.
                            if (mItem.paymentRequired==1){
                                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                // The "$" default is overwritten in every branch below, so the
                                // symbol always comes from string resources.
                                String currency_symbol = "$";

                                if (mPrefs.getCountryStatus().equals("IN")){
                                    currency_symbol=mContext.getString(R.string.inrsymbole);
                                }
                                else if (mPrefs.getCountryStatus().equals("GH")){
                                    currency_symbol=mContext.getString(R.string.ghc);
                                }
                                else {
                                    currency_symbol=mContext.getString(R.string.usdsymbole);
                                }
                                // The message puts the fee before the currency symbol, for example
                                // a fee of "500" followed by the rupee symbol resource when the
                                // country is IN.
                                builder.setMessage("You will be charged for this appointment amount - "+mItem.appointment_fee + " "+currency_symbol)
                                        .setCancelable(false)
                                        .setPositiveButton(mContext.getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {

                                                // For IN this handler only starts the order and
                                                // checkout flow. No ApproveCall is created on that
                                                // branch.
                                                if (mPrefs.getCountryStatus().equals("IN")){
                                                    PayforIndiaRazorpay(mItem.appointment_fee);
                                                } else{
                                                    new ApproveCall(jsonObject);

                                                }
                                            }
                                        })
                                        .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                // The builder was made non-cancelable, so the dialog closes only
                                // through its buttons.
                                final AlertDialog alert = builder.create();
                                alert.show();

                            }
                            else {
                                new ApproveCall(jsonObject);
                            }

                        }
                        else {

                            new ApproveCall(jsonObject);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                }
            });
            }
            else {
              textCallBlock.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red_color));
            }


        }
    }

    /**
     * Takes the first space-separated token of the price as the amount, keeping 1.00 when that
     * token is not positive or fails to parse. For example "250 INR" gives 250.0, "0" gives 1.0,
     * and "abc" is caught and leaves 1.0. The amount is passed with the stored patient's phone,
     * email, full name and id to PaymentUtils.launchPayUMoneyFlow. The cast needs mContext to be a
     * VideocallHistoryActivity.
     */
    private void PayforIndia(String mAppointmentPrice) {

        AppPreferences appPreferences = new AppPreferences(mContext);

        Float pay = 1.00f;
        try {
            String[] amountcall = mAppointmentPrice.split(" ");
            if (Float.parseFloat(amountcall[0]) > 0) {
                pay = Float.parseFloat(amountcall[0]);
            } else {
                pay = 1.00f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PatientDTO patientDTO = appPreferences.getPatient();
        PaymentUtils.launchPayUMoneyFlow((VideocallHistoryActivity) mContext, String.valueOf(pay), patientDTO.phone, patientDTO.email, (patientDTO.FirstName + " " + patientDTO.LastName), patientDTO.PatientId);
    }


    /**
     * Creates a payment order on the server from its constructor. On success its callback opens
     * Razorpay Checkout for that order.
     */
    private class GetOrderId implements VolleyInterface {
        private VolleyInterface mResultCallback;
        private VolleyPostRequest mVolleyService;
        AppPreferences mPrefs = new AppPreferences(mContext);

        GetOrderId(Float pay) {
            mResultCallback = this;
            mVolleyService = new VolleyPostRequest(this, mContext);
            JSONObject json = new JSONObject();
            try {
                json.put("SessionId", mPrefs.getSessionId());
                // Math.round on a Float returns an int, so 249.6 is sent as 250.
                json.put("amount", Math.round(pay));
                json.put("currency", "INR");

                // When offline, a message dialog is shown and no request or progress dialog is
                // started.
                if (Utils.isOnline(mContext)) {
                    String url = "https://app.healthconnect.example/mobileappointment/createOrder";

                    mVolleyService.makePOSTRequest(url, json, mContext);
                    Utils.showProgressDialog(mContext);
                } else {
                    Utils.showMessageDialog(mContext, mContext.getResources().getString(R.string.nointernate_msg));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void notifySuccess(String response) {
            JSONObject json;
            String message;
            try {
                json = new JSONObject(response);
                int success = json.getInt("success");
                message = json.getString("message");
                // Only code 0 opens checkout, using the amount and order id returned in data. Any
                // other code shows the server message.
                if (success == 0) {
                    JSONObject data = json.getJSONObject("data");
                    String amount = data.getString("amount");
                    String id = data.getString("id");


                    final Checkout co = new Checkout();
                    // The checkout key comes from Utils.getRazorPayKey with a fixed argument.
                    co.setKeyID(Utils.getRazorPayKey("mychatadoc"));
                    co.setImage(R.drawable.app_icon);

                    try {
                        JSONObject options = new JSONObject();
                        options.put("name", "Health Connect ");
                        options.put("description", "Reference No " + "test");
                        options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
                        options.put("order_id", id);
                        options.put("currency", "INR");
                        // Appends "00" to the returned amount string, so "500" becomes "50000",
                        // because Razorpay amounts are given in the currency's smallest unit.
                        options.put("amount", amount + "00");
                        options.put("theme.color", "#3399cc");
                        options.put("prefill.email", mPrefs.getPatient().email);
                        options.put("prefill.contact", mPrefs.getPatient().phone);
                        JSONObject Object = new JSONObject();
                        Object.put("enabled", true);
                        Object.put("max_count", 4);
                        // Lets Checkout retry a failed payment up to 4 times.
                        options.put("retry", Object);

                        // Checkout opens on the adapter's context cast to
                        // VideocallHistoryActivity, so any other context type throws here and
                        // falls to the catch below.
                        co.open((VideocallHistoryActivity) mContext, options);
                    } catch (Exception e) {
                        // Failures while building options or opening checkout are only logged.
                        Log.e("TAG", "Error in starting Razorpay Checkout", e);
                    }
                } else {
                    Utils.showMessageDialog(mContext, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyError(String error) {

        }
    }


    /**
     * Parses the first space-separated token of the fee. Only a positive amount goes on, for
     * example "300 INR" leads to GetOrderId(300.0). Zero, negative or unparsable values create no
     * order and show nothing.
     */
    private void PayforIndiaRazorpay(String mAppointmentPrice) {

        AppPreferences appPreferences = new AppPreferences(mContext);

        Float pay = 1.00f;
        try {
            String[] amountcall = mAppointmentPrice.split(" ");
            // an order is only created for a positive amount
            if (Float.parseFloat(amountcall[0]) > 0) {
                pay = Float.parseFloat(amountcall[0]);
                // The constructor sends the order request itself, so the local variable is never
                // used again.
                GetOrderId getOrderId = new GetOrderId(pay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Posts an already built approval object to the appointment status endpoint and handles the
     * reply.
     */
    private class ApproveCall implements VolleyInterface {

        VolleyInterface mRequestCallback;
        VolleyPostRequest mVolleyService;

        public ApproveCall(JSONObject jsonObject) {

            mRequestCallback = this;
            mVolleyService = new VolleyPostRequest(this, mContext);
            String url = "https://app.healthconnect.example/mobileappointment/ChangeStatusOfAppointment";
            // The object is sent as given. For clicks it is the static jsonObject built in
            // setItem.
            mVolleyService.makePOSTRequest(url, jsonObject,mContext);
            Utils.showProgressDialog(mContext);

        }

        @Override
        public void notifySuccess(String response) {
            JSONObject json;
            String message;
            int success;

            try {
                json = new JSONObject(response);
                message = json.getString("message");
                success = json.getInt("success");


                // Dismissed before the code is checked, so progress closes for every parsed reply.
                Utils.dismissProgressDialog();
                // Code 0 shows a toast and reopens the history screen, code 1 signs out, and any
                // other code does nothing more.
                switch (success) {
                    case 0:

                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();


                        // refresh the listing..
                        Intent intent = new Intent(mContext, VideocallHistoryActivity.class);

                        // clear any activities above an existing history screen
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // start the history screen in a cleared task
                        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TASK);

                        // The reopened history screen receives "Pending" as its appointment_status
                        // extra.
                        intent.putExtra("appointment_status", "Pending");
                        mContext.startActivity(intent);

                        Utils.printLogs("call success 0");

                        break;
                    case 1:
                        Utils.signOut(mContext);

                        Utils.dismissProgressDialog();

                        break;
                }

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

        @Override
        public void notifyError(String error) {

        }
    }
}
