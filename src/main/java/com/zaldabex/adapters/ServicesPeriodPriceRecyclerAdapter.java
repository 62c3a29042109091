/*
 * Lists the period and price options of one service as tappable rows, and turns a tap into a
 * subscription request. Each row shows one index of two parallel lists taken from a
 * ServicesDataObject. Tapping a row opens a dialog with the service name, the amount and days at
 * that index, a start date and an auto-renew box. Confirming builds a JSON body from the stored
 * session id, that index's values, the service id, the start date and the box state, then hands it
 * to SubscribeService. SubscribeService posts the body and maps the numeric code in the reply to a
 * message, a sign-out or a follow-up dialog.
 */
package com.zaldabex.adapters;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.activities.setting.PaymentMethodActivity;
import com.zaldabex.activities.setting.ProfileManagerActivity;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row i pairs entry i of the period list with entry i of the price list, and the row count follows
 * the period list, so the price list must hold at least as many entries.
 */
public class ServicesPeriodPriceRecyclerAdapter extends RecyclerView.Adapter<ServicesPeriodPriceRecyclerAdapter.ServicesPeriodPriceObjectHolder> {

    private static final String TAG = "ServicesPeriodPriceRecyclerAdapter";
    /**
     * Used to build every dialog, to read preferences, to send the request and to launch
     * activities from rows.
     */
    private Context context;
    /**
     * The period and price lists share indexes: entry i of each describes row i.
     */
    private ArrayList<String> periodArrayList;
    private ArrayList<String> priceArrayList;
    private ServicesDataObject dataObject;

    /**
     * Caches the day and amount lists for binding and keeps the whole object, so the tap dialog
     * and the request can also read the service name and id.
     */
    public ServicesPeriodPriceRecyclerAdapter(Context context, ServicesDataObject dataObject) {
        this.context = context;
        this.periodArrayList=dataObject.getServiceDays();
        this.priceArrayList= dataObject.getServiceAmount();
        this.dataObject=dataObject;

    }

    /**
     * One period/price row; the whole card is the click target, so a tap anywhere on it opens the
     * subscribe dialog.
     */
    public class ServicesPeriodPriceObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView periodTextView, priceTextView;

        public ServicesPeriodPriceObjectHolder(View periodPriceCard) {
            super(periodPriceCard);

            periodTextView = periodPriceCard.findViewById(R.id.service_period);
            priceTextView=periodPriceCard.findViewById(R.id.service_amount);

            periodPriceCard.setOnClickListener(this);
        }

        /**
         * Shows the subscribe dialog for this row, which a touch outside it cannot close, then
         * wires its date field and buttons. The row index comes from getAdapterPosition when the
         * dialog opens and again when OK is pressed, so the values shown and the values sent come
         * from the same list entries as long as the row has not moved.
         */
        @Override
        public void onClick(View v) {

            // open subscribe service dialog
            Dialog subscribeServiceDialog = new Dialog(context, R.style.ThemeDialogCustom);
            subscribeServiceDialog.setContentView(R.layout.subscribe_service_dialog);
            subscribeServiceDialog.setCanceledOnTouchOutside(false);
            subscribeServiceDialog.show();

            TextView titleTextView = subscribeServiceDialog.findViewById(R.id.subscribe_service_dialog_title);
            TextView amountTextView = subscribeServiceDialog.findViewById(R.id.subscribe_service_dialog_amount);
            TextView durationTextView = subscribeServiceDialog.findViewById(R.id.subscribe_service_dialog_duration);
            final EditText subscribe_service_dialog_startdate = subscribeServiceDialog.findViewById(R.id.subscribe_service_dialog_startdate);
            final AppCompatCheckBox subscribe_service_dialog_autorenew= subscribeServiceDialog.findViewById(R.id.subscribe_service_dialog_autorenew);

            // The start date starts at today in the display format, and the OK handler parses it
            // back with that same format, so both uses must keep one pattern.
            Date date = new Date();
            subscribe_service_dialog_startdate.setText(Utils.displayDateFormat.format(date.getTime()));

            titleTextView.setText(dataObject.getServiceName());
            // Amount and days are taken directly from the lists at this row's index, with fixed
            // suffixes added; for example, entries "9.99" and "30" are shown as "9.99 USD" and "30
            // Days".
            amountTextView.setText(dataObject.getServiceAmount().get(getAdapterPosition()) + " USD");
            durationTextView.setText(dataObject.getServiceDays().get(getAdapterPosition()) + " Days");

            Button okButton = subscribeServiceDialog.findViewById(R.id.subscribe_service_dialog_ok);
            Button cancelButton = subscribeServiceDialog.findViewById(R.id.subscribe_service_dialog_cancel);

            // Each tap on the date field opens a new picker set to the current date, not to the
            // date already in the field.
            subscribe_service_dialog_startdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Calendar myCalendar = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = new DatePickerDialog(context,R.style.DobDatePickerStyle, new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            // The picker's month is zero-based, like Calendar.MONTH, so it is
                            // stored unchanged; picking 5 March gives monthOfYear 2.
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, monthOfYear);
                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            subscribe_service_dialog_startdate.setText(Utils.displayDateFormat.format(myCalendar.getTime()));
                        }

                    }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                    // The minimum is the moment this picker was built, so days before today cannot
                    // be selected.
                    datePickerDialog.getDatePicker().setMinDate(myCalendar.getTimeInMillis());
                    datePickerDialog.show();
                }
            });

            // Builds the request body and sends it. The dialog is dismissed right after, before
            // any reply arrives, and also when building the body throws a JSONException, in which
            // case nothing is sent.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AppPreferences appPreferences = new AppPreferences(context);

                    JSONObject postdata=new JSONObject();
                    try {
                        // Duration and AmountPaid are sent as the strings stored in the lists at
                        // this row's index, not as numbers.
                        postdata.put("SessionId",appPreferences.getSessionId());
                        postdata.put("Duration",dataObject.getServiceDays().get(ServicesPeriodPriceObjectHolder.this.getAdapterPosition()));
                        postdata.put("AmountPaid",dataObject.getServiceAmount().get(ServicesPeriodPriceObjectHolder.this.getAdapterPosition()));
                        postdata.put("ServiceId",dataObject.getId());
                        try {
                            // Converts the field text from the display format to the server
                            // format. If the text cannot be parsed, the exception is only printed
                            // and the body is sent without a start_date key.
                            postdata.put("start_date",Utils.serverDateFormat.format(Utils.displayDateFormat.parse(subscribe_service_dialog_startdate.getText().toString())));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        postdata.put("Autorenew",subscribe_service_dialog_autorenew.isChecked());

                        // Creating the object is what sends the request; its callbacks then handle
                        // the reply.
                        new SubscribeService(postdata);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    subscribeServiceDialog.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subscribeServiceDialog.dismiss();
                }
            });

        }

        /**
         * Opens the payment method screen with the clear-task and clear-top flags; it is called
         * from the dialog shown for reply code 4.
         */
        private void addPaymentMethod() {
            Intent intent2 = new Intent(context, PaymentMethodActivity.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent2);
        }

        /**
         * Shows a plain alert whose single OK button only dismisses it.
         */
        private void popup(String message) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert  .setIcon(R.drawable.alert)
                    .setTitle("Message")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setMessage(message);
            final AlertDialog alert1 = alert.create();

            alert1.show();
        }

        /**
         * Carries out one subscription POST and handles its reply through the VolleyInterface
         * callbacks; each OK press creates a new instance.
         */
        private class SubscribeService implements VolleyInterface {
            VolleyInterface mResultCallback = this;
            VolleyPostRequest mVolleyService;

            /**
             * The request is issued first and the progress dialog is shown after it.
             */
            public SubscribeService(JSONObject postdata) {
                mVolleyService = new VolleyPostRequest(this, context);
                mVolleyService.makePOSTRequest("https://api.example/mobileservice/SubscribeService", postdata, context);
                Utils.showProgressDialog(context);
            }

            /**
             * Expects a JSON reply with an int "success", a string "message" and a "data" key. If
             * any of these is missing or has the wrong type, the JSONException is only printed and
             * nothing is shown. Codes 0, 2, 3, 5 and 6 only show the message, and a code outside 0
             * to 7 matches no case, so nothing happens.
             */
            @Override
            public void notifySuccess(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    int code = responseObject.getInt("success");
                    String message = responseObject.getString("message");
                    // The value is discarded; the call only requires a data key to be present.
                    responseObject.getString("data");

                    switch (code) {
                        case 0:
                            Utils.showMessageDialog(context, message);
                            break;

                        case 1: // session expired
                            Utils.showMessageDialog(context, message);
                            Utils.signOut(context);
                            break;

                        case 2:
                            Utils.showMessageDialog(context, message);
                            break;

                        case 3:
                            Utils.showMessageDialog(context, message);
                            break;

                        case 4: // no active payment method
                            // option to add payment method
                            Dialog two_buttons_dialog = new Dialog(context, R.style.ThemeDialogCustom);
                            two_buttons_dialog.setContentView(R.layout.two_buttons_dialog);
                            two_buttons_dialog.setCanceledOnTouchOutside(false);
                            two_buttons_dialog.show();

                            TextView two_buttons_title_textview = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_title);
                            TextView two_buttons_message_textview = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_message);
                            Button two_buttons_ok_button = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_ok);
                            Button two_buttons_cancel_button = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_cancel);

                            two_buttons_title_textview.setText("Add Payment Method");
                            // Shows the server message followed by a fixed question on a new line.
                            two_buttons_message_textview.setText(message + "\n" + "Want to add one?");
                            two_buttons_ok_button.setText("Add");
                            two_buttons_cancel_button.setText("Cancel");

                            two_buttons_ok_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    addPaymentMethod();
                                    two_buttons_dialog.dismiss();
                                }
                            });

                            two_buttons_cancel_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    two_buttons_dialog.dismiss();
                                }
                            });

                            break;

                        case 5:
                            Utils.showMessageDialog(context, message);
                            break;

                        case 6:
                            Utils.showMessageDialog(context, message);

                            break;

                        case 7:
                            // option to edit profile
                            Dialog two_buttons_dialog_2 = new Dialog(context, R.style.ThemeDialogCustom);
                            two_buttons_dialog_2.setContentView(R.layout.two_buttons_dialog);
                            two_buttons_dialog_2.setCanceledOnTouchOutside(false);
                            two_buttons_dialog_2.show();

                            TextView two_buttons_title_textview_2 = two_buttons_dialog_2.findViewById(R.id.two_buttons_dialog_title);
                            TextView two_buttons_message_textview_2 = two_buttons_dialog_2.findViewById(R.id.two_buttons_dialog_message);
                            Button two_buttons_ok_button_2 = two_buttons_dialog_2.findViewById(R.id.two_buttons_dialog_ok);
                            Button two_buttons_cancel_button_2 = two_buttons_dialog_2.findViewById(R.id.two_buttons_dialog_cancel);

                            two_buttons_title_textview_2.setText("Alert!");
                            two_buttons_message_textview_2.setText(message);
                            two_buttons_ok_button_2.setText("Edit profile");
                            two_buttons_cancel_button_2.setText("Cancel");

                            two_buttons_ok_button_2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(context, ProfileManagerActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(i);
                                    two_buttons_dialog_2.dismiss();
                                }
                            });

                            two_buttons_cancel_button_2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    two_buttons_dialog_2.dismiss();
                                }
                            });

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /**
             * Shows the error text from the request layer in a message dialog.
             */
            @Override
            public void notifyError(String error) {
                Utils.showMessageDialog(context, error);
            }

        }
    }

    /**
     * Inflates a row card without attaching it to the parent; the holder constructor sets the
     * click listener.
     */
    @Override
    public ServicesPeriodPriceObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.services_periodprice_cardview, parent, false);
        return new ServicesPeriodPriceObjectHolder(view);
    }

    /**
     * Fills the row from the two lists at this position and logs a fixed Crashlytics breadcrumb on
     * every bind.
     */
    @Override
    public void onBindViewHolder(ServicesPeriodPriceObjectHolder holder, int position) {
        holder.periodTextView.setText(periodArrayList.get(position));
        holder.priceTextView.setText(priceArrayList.get(position));
        FirebaseCrashlytics.getInstance().log("6" + "ServicesPeriodPriceRecyclerAdapter" + "onCreate");
    }

    /**
     * The row count follows the period list only.
     */
    @Override
    public int getItemCount() {
        return periodArrayList.size();
    }
}
