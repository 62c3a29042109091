/*
 * Shows a list of subscription records as cards and lets the user switch automatic renewal on or
 * off for each one. The adapter, the view holder's click listeners and the inner AutoRenewService
 * class all share one list and one context. A tap on the switch opens a confirmation dialog.
 * Confirming builds a JSON body and constructs AutoRenewService, which posts it at once. On a
 * success reply, the new flag is written into the list element. Every path then calls
 * notifyDataSetChanged, so each switch is redrawn from its stored flag rather than left in the
 * state the tap put it in.
 */
package com.zaldabex.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This RecyclerView adapter class is useful for implementing new customized view for recycler list views
 */
public class SubscribedServicesRecyclerAdapter extends RecyclerView.Adapter<SubscribedServicesRecyclerAdapter.SubscribedServicesObjectHolder> {

    private static final String TAG = SubscribedServicesRecyclerAdapter.class.getSimpleName();
    /**
     * The list is held by reference, not copied. AutoRenewService writes the confirmed flag into
     * the element at the clicked position, and the next bind reads it from here.
     */
    private ArrayList<SubscribedServicesDataObject> subscribedServicesDataObjectArrayList;
    /**
     * Used to build the confirmation dialog, the preferences, the POST request and the progress
     * and message dialogs. Card inflation uses the parent's context instead.
     */
    private Context context;

    public SubscribedServicesRecyclerAdapter(Context context, ArrayList<SubscribedServicesDataObject> subscribedServicesDataObjectArrayList) {
        this.context = context;
        this.subscribedServicesDataObjectArrayList = subscribedServicesDataObjectArrayList;
    }

    @Override
    public SubscribedServicesObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View subscribedServiceCard = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscribed_services_cardview, parent, false);
        SubscribedServicesObjectHolder subscribedServicesObjectHolder = new SubscribedServicesObjectHolder(subscribedServiceCard);

        return subscribedServicesObjectHolder;
    }

    /**
     * Copies one record into the card's views. For example, an amount of "25" is shown as "25
     * USD". Because the switch is set from the stored flag, any rebind undoes a visual toggle the
     * server has not confirmed.
     */
    @Override
    public void onBindViewHolder(final SubscribedServicesRecyclerAdapter.SubscribedServicesObjectHolder holder, int position) {
        SubscribedServicesDataObject subscribedServicesDataObject = subscribedServicesDataObjectArrayList.get(position);
        holder.subscribedServiceName.setText(subscribedServicesDataObject.getSubscribedServiceName());
        holder.subscribeDate.setText(subscribedServicesDataObject.getSubscribeDate());
        holder.subscribedStartDate.setText(subscribedServicesDataObject.getSubscribedStartDate());
        holder.subscribedEndDate.setText(subscribedServicesDataObject.getSubscribedEndDate());
        holder.subscribedAmount.setText(String.format("%s USD", subscribedServicesDataObject.getSubscribedAmount()));
        holder.subscribedBenefits.setText(subscribedServicesDataObject.getSubscribedBenefit());
        holder.subscribedTerms.setText(subscribedServicesDataObject.getSubscribedTerms());
        holder.subscribedServiceAutoRenew.setChecked(subscribedServicesDataObject.isSubscibedAutoRenew());

        // This local TAG hides the class field. The joined string is logged to Crashlytics on
        // every bind, so one entry is added per card drawn.
        String TAG = "6SubscribedServicesRecyclerAdapter";
        String FUNCTION = "onCreate";
        String CRASH_FUNCTION = TAG + FUNCTION;
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.log(CRASH_FUNCTION);
    }

    @Override
    public int getItemCount() {
        // Changes made to the list elsewhere only reach the screen after a notify call.
        return subscribedServicesDataObjectArrayList.size();
    }

    /**
     * This class is used to hold the each subscribed service card view layout UI objects.
     */
    public class SubscribedServicesObjectHolder extends RecyclerView.ViewHolder {
        /**
         * These view references are looked up once per holder, in the constructor, so binding only
         * sets their values.
         */
        TextView subscribedServiceName;
        TextView subscribeDate;
        TextView subscribedStartDate;
        TextView subscribedEndDate;
        TextView subscribedAmount;
        TextView subscribedBenefits;
        TextView subscribedTerms;
        SwitchCompat subscribedServiceAutoRenew;

        /**
         * The click listener is attached once per holder. It reads getAdapterPosition at click
         * time, so a recycled holder acts on whichever record it currently shows.
         */
        public SubscribedServicesObjectHolder(View subscribedServiceCard) {
            super(subscribedServiceCard);
            subscribedServiceName = subscribedServiceCard.findViewById(R.id.subscribed_service_name);
            subscribeDate = subscribedServiceCard.findViewById(R.id.subscribe_date);
            subscribedStartDate = subscribedServiceCard.findViewById(R.id.subscribed_start_date);
            subscribedEndDate = subscribedServiceCard.findViewById(R.id.subscribed_end_date);
            subscribedAmount = subscribedServiceCard.findViewById(R.id.subscribed_amount);
            subscribedBenefits = subscribedServiceCard.findViewById(R.id.subscribed_benefit);
            subscribedTerms = subscribedServiceCard.findViewById(R.id.subscribed_terms);
            subscribedServiceAutoRenew = subscribedServiceCard.findViewById(R.id.subscribed_service_autoRenew);
            // The switch has already flipped itself by the time onClick runs. Until the server
            // confirms, every outcome restores it from the stored flag through
            // notifyDataSetChanged.
            subscribedServiceAutoRenew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog two_buttons_dialog = new Dialog(context, R.style.ThemeDialogCustom);
                    two_buttons_dialog.setContentView(R.layout.two_buttons_dialog);
                    // Touches outside the dialog are ignored, so only its buttons or Back can
                    // close it.
                    two_buttons_dialog.setCanceledOnTouchOutside(false);
                    // Back cancels the dialog without either button, so the switch is put back
                    // to the stored flag here too.
                    two_buttons_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            notifyDataSetChanged();
                        }
                    });
                    two_buttons_dialog.show();

                    TextView titleText = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_title);
                    TextView messageText = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_message);
                    Button yesButton = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_ok);
                    Button cancelButton = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_cancel);

                    titleText.setText("Subscribe Service");
                    // The record is taken from the list when the dialog opens. The message wording
                    // comes from the flag before the change: if it is true, the text reads "turn
                    // off automatic renewal of <name>", otherwise "turn on".
                    final SubscribedServicesDataObject dataObject = subscribedServicesDataObjectArrayList.get(getAdapterPosition());
                    messageText.setText(String.format("Are you sure want to turn%sautomatic renewal of %s?", dataObject.isSubscibedAutoRenew() ? " off " : " on ", dataObject.getSubscribedServiceName()));
                    yesButton.setText("Yes");
                    cancelButton.setText("Cancel");
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The request asks for the opposite of the stored flag. The stored
                            // flag itself is left alone here and only changes when the server
                            // replies with success.
                            AppPreferences appPreferences = new AppPreferences(context);
                            JSONObject postData = new JSONObject();
                            try {
                                postData.put("SessionId", appPreferences.getSessionId());
                                postData.put("Autorenew", !dataObject.isSubscibedAutoRenew());
                                postData.put("ServiceSubscribeId", dataObject.getId());
                                // Constructing the object sends the request. The object itself
                                // serves as the Volley callback.
                                new AutoRenewService(postData, getAdapterPosition());
                            } catch (JSONException e) {
                                // If building the JSON fails, no request is sent, so the switch is
                                // redrawn from the stored flag. The dialog is still dismissed
                                // below.
                                notifyDataSetChanged();
                                e.printStackTrace();
                            }
                            two_buttons_dialog.dismiss();
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel changes nothing on the server; redrawing puts the switch back
                            // to match the record.
                            notifyDataSetChanged();
                            two_buttons_dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * This class is used to send the auto renewal setting of the subscribed service
     */
    class AutoRenewService implements VolleyInterface {
        /**
         * The list index captured when the user confirmed. A success reply updates the element at
         * this index.
         */
        int position;
        VolleyInterface mResultCallback = null;

        /**
         * The request starts as soon as the object is built, and the progress dialog is shown
         * right after it is issued. There is no separate call to start it.
         */
        public AutoRenewService(JSONObject postData, int position) {
            this.position = position;
            String apiUrl = "https://api.example/mobileservice/ServiceAutoRenewControl";
            mResultCallback = this;
            VolleyPostRequest mVolleyService = new VolleyPostRequest(mResultCallback, context);
            mVolleyService.makePOSTRequest(apiUrl, postData, context);
            Utils.showProgressDialog(context);
        }

        /**
         * Parses a reply with the fields success, message and data, where data is read as text and
         * parsed again. For example,
         * {"success":0,"message":"Updated","data":"{\"Autorenew\":true}"} stores true into the
         * element at position. A success of 1 shows the message and signs the user out, and 2 only
         * shows the message. Any other value, or a missing field that throws JSONException,
         * updates nothing.
         */
        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject mainObject = new JSONObject(response);
                int success = mainObject.getInt("success");
                String message = mainObject.getString("message");
                String data = mainObject.getString("data");
                switch (success) {
                    case 0:
                        JSONObject dataObject = new JSONObject(data);
                        subscribedServicesDataObjectArrayList.get(position).setSubscibedAutoRenew(dataObject.getBoolean("Autorenew"));
                        Utils.showMessageDialog(context, message);
                        break;
                    case 1:
                        Utils.showMessageDialog(context, message);
                        Utils.signOut(context);
                        break;
                    case 2:
                        Utils.showMessageDialog(context, message);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs after every branch, including a parse failure, so the switch always ends
            // up matching the stored flag.
            notifyDataSetChanged();
        }

        @Override
        public void notifyError(String error) {
            // The switch is restored before the error text is shown, because the record was never
            // changed.
            notifyDataSetChanged();
            Utils.showMessageDialog(context, error);
        }
    }

}
