/*
 * Fills one card per PriscribeModel with its drug name, dose quantity, sig text, written date,
 * doctor name and pharmacy, with no click handling. onBindViewHolder writes straight into the
 * holder's TextViews instead of going through setItem, and it adds a Crashlytics breadcrumb on
 * every bind.
 */
package com.zaldabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.model.PriscribeModel;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class PriscriptionAdapter extends RecyclerView.Adapter<PriscriptionAdapter.ViewHolder> {

    private static final String TAG = "PrescriptionAdapter";

    public ArrayList<PriscribeModel> mData;
    private Context mContext;

    public PriscriptionAdapter(Context context, ArrayList<PriscribeModel> data) {
        mData = data;
        mContext = context;
    }

    @Override
    public PriscriptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.priscriptionlistlayout, parent, false);
        return new PriscriptionAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PriscriptionAdapter.ViewHolder holder, int position) {
        holder.ssdoseQuantity.setText(mData.get(position).getDoseQuantity());
        holder.ssdatePriscribed.setText(mData.get(position).getWrittenDate());
        holder.ssPriscriberName.setText(mData.get(position).getDoctorName());
        holder.sspharmacyName.setText(mData.get(position).getPharmacy());
        holder.ssdrugName.setText(mData.get(position).getDrugName());
        holder.ssdocComment.setText(mData.get(position).getPrescriptionSigs());

        // Runs on every bind, so the breadcrumb is recorded once for each row shown or rebound,
        // and it goes only to the crash log.
        FirebaseCrashlytics.getInstance().log("6PrescriptionAdapteronCreate");

    }

    @Override
    public int getItemCount() {
        // The count follows mData, including any list swapped in through setItem.
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        public View convertView;
        CardView cardVi;
        TextView ssdrugName,ssdoseQuantity,ssdocComment,ssdatePriscribed,ssPriscriberName,sspharmacyName;

        public ViewHolder(View itemView) {

            super(itemView);

            convertView = itemView;

            cardVi = (CardView) itemView.findViewById(R.id.activeCardView);

            // Views are looked up once per holder, so binding only has to set text.
            ssdrugName = (TextView) convertView.findViewById(R.id.ssdrugName);
            ssdoseQuantity = (TextView) convertView.findViewById(R.id.ssdoseQuantity);
            ssdocComment = (TextView) convertView.findViewById(R.id.ssdocComment);
            ssdatePriscribed = (TextView) convertView.findViewById(R.id.ssdatePriscribed);
            ssPriscriberName = (TextView) convertView.findViewById(R.id.ssPriscriberName);
            sspharmacyName = (TextView) convertView.findViewById(R.id.sspharmacyName);

        }

        /**
         * Swaps the outer adapter's list, which getItemCount and onBindViewHolder read; rows
         * already shown keep their text until the RecyclerView rebinds them.
         */
        public void setItem(ArrayList<PriscribeModel> list) {
            mData = list;
        }
    }

}
