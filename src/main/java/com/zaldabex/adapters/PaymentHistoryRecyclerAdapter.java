/*
 * Binds PaymentHistoryDataObject rows to payment_history_cardview cards in a RecyclerView. For
 * each row, onBindViewHolder picks a currency symbol from the stored country code. It then uses
 * the row's label to choose the id caption, the amount color and the side of the screen the card
 * sits on, maps the payment method name to an icon, and finally copies the plain text fields
 * across. There is no click handling, and the list passed to the constructor is used directly, so
 * the caller must notify the adapter after changing it.
 */
package com.zaldabex.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.utils.AppPreferences;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 *
 * This is the adapter for payment history data object for recyclerview
 *
 * */

public class PaymentHistoryRecyclerAdapter extends RecyclerView.Adapter<PaymentHistoryRecyclerAdapter.PaymentHistoryObjectHolder> {
    private static final String TAG = "PaymentHistoryRecyclerAdapter";
    private Context context;
    private ArrayList<PaymentHistoryDataObject> paymentHistoryDataObjectArrayList;

    public PaymentHistoryRecyclerAdapter(Context context,ArrayList<PaymentHistoryDataObject> paymentHistoryDataObjectArrayList) {
        this.context = context;
        this.paymentHistoryDataObjectArrayList = paymentHistoryDataObjectArrayList;
    }


  /**
   * Looks up every view of the card once, so binding only has to set values.
   */
  public class PaymentHistoryObjectHolder extends RecyclerView.ViewHolder {
        CardView paymentHistoryCard;
        TextView payHistoryAmountUnit, payHistoryTxRefundIDLabel, payHistoryTxRefundID, payHistoryTimeDate, payHistoryAmount,payHistoryStatus,
                payHistoryPayMethodString, payHistoryPayPurpose;
        ImageView payHistoryPayMethodIcon;

      public PaymentHistoryObjectHolder(View payHistoryCard) {
            super(payHistoryCard);
            this.paymentHistoryCard = (CardView) payHistoryCard.findViewById(R.id.paymenthistory_card);
            this.payHistoryAmountUnit = (TextView) payHistoryCard.findViewById(R.id.paymenthistory_amount_unit);
            this.payHistoryTxRefundIDLabel = (TextView) payHistoryCard.findViewById(R.id.tx_refund_id_label_textview);
            this.payHistoryTxRefundID = (TextView) payHistoryCard.findViewById(R.id.paymenthistory_tx_refund_id);
            this.payHistoryTimeDate = (TextView) payHistoryCard.findViewById(R.id.paymenthistory_tx_datetime);
            this.payHistoryAmount = (TextView) payHistoryCard.findViewById(R.id.paymenthistory_amount);
            this.payHistoryStatus = (TextView) payHistoryCard.findViewById(R.id.paymenthistory_status);
            this.payHistoryPayMethodIcon = (ImageView) payHistoryCard.findViewById(R.id.paymenthistory_paymentmethod_icon);
            this.payHistoryPayMethodString = (TextView) payHistoryCard.findViewById(R.id.paymenthistory_paymentmethod);
            this.payHistoryPayPurpose = (TextView) payHistoryCard.findViewById(R.id.paymenthistory_purpose);
        }
    }

    @Override
    public PaymentHistoryObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_history_cardview, parent, false);
        PaymentHistoryObjectHolder paymentHistoryObjectHolder = new PaymentHistoryObjectHolder(view);
        return paymentHistoryObjectHolder;
    }

    @Override
    public void onBindViewHolder(PaymentHistoryObjectHolder holder, int position) {
        PaymentHistoryDataObject paymentHistoryDataObject = paymentHistoryDataObjectArrayList.get(position);
        // The cast needs the card's layout params to be LinearLayout.LayoutParams, so the card's
        // parent in payment_history_cardview must be a LinearLayout. The params object is changed
        // below and set back on the card so the new gravity takes effect.
        LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) holder.paymentHistoryCard.getLayoutParams();
        // The country code is read on every bind: "IN" selects R.string.inrsymbole, "GH" selects
        // R.string.ghc, and any other value falls back to R.string.usdsymbole. getCountryStatus
        // must not return null, or the equals call throws.
        AppPreferences appPreferences=new AppPreferences(context);
        if (appPreferences.getCountryStatus().equals("IN")){
            holder.payHistoryAmountUnit.setText(context.getString(R.string.inrsymbole));
        }else if (appPreferences.getCountryStatus().equals("GH")){
            holder.payHistoryAmountUnit.setText(context.getString(R.string.ghc));
        }else {
            holder.payHistoryAmountUnit.setText(context.getString(R.string.usdsymbole));
        }
        // A "Sale" row (any case, e.g. "SALE") gets the caption "Tx ID:", the pay_history_sale
        // color and the end side. A "Credit" row gets "Refund ID:", pay_history_credit and the
        // start side. Any other label leaves caption, colors and gravity as they were, which for a
        // recycled holder means the values from the row it showed before.
        if (paymentHistoryDataObject.getPayHistoryTxRefundIDTextviewLabel().equalsIgnoreCase("Sale")) {
            holder.payHistoryTxRefundIDLabel.setText("Tx ID:");
            holder.payHistoryAmount.setTextColor(context.getResources().getColor(R.color.pay_history_sale));
            holder.payHistoryAmountUnit.setTextColor(context.getResources().getColor(R.color.pay_history_sale));
            cardParams.gravity = Gravity.END;
            holder.paymentHistoryCard.setLayoutParams(cardParams);
        } else if (paymentHistoryDataObject.getPayHistoryTxRefundIDTextviewLabel().equalsIgnoreCase("Credit")) {
            holder.payHistoryTxRefundIDLabel.setText("Refund ID:");
            holder.payHistoryAmount.setTextColor(context.getResources().getColor(R.color.pay_history_credit));
            holder.payHistoryAmountUnit.setTextColor(context.getResources().getColor(R.color.pay_history_credit));
            cardParams.gravity = Gravity.START;
            holder.paymentHistoryCard.setLayoutParams(cardParams);
        }

        // Card brands are checked first, and an unmatched name leaves the current drawable in
        // place. The names in this chain and the next never overlap, so at most one branch across
        // both sets the icon.
        if (paymentHistoryDataObject.getPaymentHistoryPayMethodIcon().equalsIgnoreCase("Visa")) {
            holder.payHistoryPayMethodIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.visa_card));
        } else if (paymentHistoryDataObject.getPaymentHistoryPayMethodIcon().equalsIgnoreCase("MasterCard")) {
            holder.payHistoryPayMethodIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.master_card));
        } else if (paymentHistoryDataObject.getPaymentHistoryPayMethodIcon().equalsIgnoreCase("UnionPay")) {
            holder.payHistoryPayMethodIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.unionpay_card));
        } else if (paymentHistoryDataObject.getPaymentHistoryPayMethodIcon().equalsIgnoreCase("JCB")) {
            holder.payHistoryPayMethodIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.jcb_card));
        } else if (paymentHistoryDataObject.getPaymentHistoryPayMethodIcon().equalsIgnoreCase("Maestro")) {
            holder.payHistoryPayMethodIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.maestro_card));
        } else if (paymentHistoryDataObject.getPaymentHistoryPayMethodIcon().equalsIgnoreCase("Discover")) {
            holder.payHistoryPayMethodIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.discover_network_card));
        } else if (paymentHistoryDataObject.getPaymentHistoryPayMethodIcon().equalsIgnoreCase("American Express")) {
            holder.payHistoryPayMethodIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.american_express_card));
        }

        // Wallet payment names are matched in a separate chain after the card brands, using the
        // same case-insensitive comparison.
        if (paymentHistoryDataObject.getPaymentHistoryPayMethodIcon().equalsIgnoreCase("PayPal")) {
            holder.payHistoryPayMethodIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.paypal));
        } else if (paymentHistoryDataObject.getPaymentHistoryPayMethodIcon().equalsIgnoreCase("Android Pay")) {
            holder.payHistoryPayMethodIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.google_wallet));
        }else if (paymentHistoryDataObject.getPaymentHistoryPayMethodIcon().equalsIgnoreCase("Apple Pay")) {
            holder.payHistoryPayMethodIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.google_wallet));
        }

        // These six fields are set on every bind, so they always reflect the current row rather
        // than a recycled one.
        holder.payHistoryTxRefundID.setText(paymentHistoryDataObject.getPayHistoryTxRefundID());
        holder.payHistoryTimeDate.setText(paymentHistoryDataObject.getPayHistoryTimeDate());
        holder.payHistoryAmount.setText(paymentHistoryDataObject.getPayHistoryAmount());
        holder.payHistoryStatus.setText(paymentHistoryDataObject.getPayHistoryStatus());
        holder.payHistoryPayMethodString.setText(paymentHistoryDataObject.getPayHistoryPayMethodString());
        holder.payHistoryPayPurpose.setText(paymentHistoryDataObject.getPayHistoryPayPurpose());

        // Adds a fixed Crashlytics breadcrumb after every bind.
        FirebaseCrashlytics.getInstance().log("6PaymentHistoryRecyclerAdapteronCreate");
    }

    @Override
    public int getItemCount() {
        // Read from the list on each call, so the count follows the list as long as the adapter is
        // notified of changes.
        return paymentHistoryDataObjectArrayList.size();
    }
}
