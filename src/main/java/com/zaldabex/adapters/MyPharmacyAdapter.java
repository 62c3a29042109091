/*
 * Shows PharmacyModel entries in a RecyclerView, one mypharmacylistview card per entry.
 * onCreateViewHolder inflates the card, and the ViewHolder looks up its text fields and button
 * once. onBindViewHolder then calls setItem with the entry at that position and writes a
 * breadcrumb to Crashlytics. Tapping the card's button passes the entry's NCPDP id to the listener
 * given through setClickListener, and nothing happens until one is set.
 */
package com.zaldabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.model.PharmacyModel;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 *
 * This is the adapter for pharmacy objects for recyclerview
 *
 * */

public class MyPharmacyAdapter extends RecyclerView.Adapter<MyPharmacyAdapter.ViewHolder>{
    private static final String TAG = "NotesAdapter";
    private ItemClickListener mClickListener;
    /**
     * References the caller's list directly; after changing it the caller must notify the adapter.
     */
    public ArrayList<PharmacyModel> mData ;
    private Context mContext;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
    public MyPharmacyAdapter(Context context, ArrayList<PharmacyModel> data) {
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.mypharmacylistview, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.setItem(mData.get(position)); //to display the data
        // Logs a fixed message to Crashlytics on every bind, so crash reports carry a trail of
        // recent binds.
        FirebaseCrashlytics.getInstance().log("6NotesAdapteronCreate");
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        public View convertView;
        CardView cardVi;
        TextView phCityVal,phaddressVal,phNameVal,phStateVal,phFaxVal,phMobileVal,phPostalVal,phNPIVal;
        Button phSetPharmacy;
        public ViewHolder(View itemView) {
            super(itemView);
            convertView = itemView;
            cardVi = (CardView) itemView.findViewById(R.id.activeCardView);
            phSetPharmacy= (Button)convertView.findViewById(R.id.phSetPharmacy);
            phaddressVal= (TextView)convertView.findViewById(R.id.phaddressVal);
            phCityVal= (TextView)convertView.findViewById(R.id.phCityVal);
            phNameVal= (TextView)convertView.findViewById(R.id.phNameVal);
            phStateVal= (TextView)convertView.findViewById(R.id.phStateVal);
            phFaxVal= (TextView)convertView.findViewById(R.id.phFaxVal);
            phMobileVal= (TextView)convertView.findViewById(R.id.phMobileVal);
            phPostalVal= (TextView)convertView.findViewById(R.id.phPostalVal);
            phNPIVal= (TextView)convertView.findViewById(R.id.phNPIVal);
        }

        /**
         * Writes each pharmacy field to its own view. The button listener is rebuilt on each bind
         * so it captures the current item rather than one from an earlier bind.
         */
        public void setItem(final PharmacyModel item) {
            phNameVal.setText(item.getBusinessName());
            phaddressVal.setText(item.getAddressLine1());
            phCityVal.setText(item.getCity());
            phStateVal.setText(item.getStateProvince());
            phFaxVal.setText(item.getFax());
            phMobileVal.setText(item.getPrimaryTelephone());
            phPostalVal.setText(item.getPostalCode());
            phNPIVal.setText(item.getNcpdpId());
            phSetPharmacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id passed is getNcpdpId, the same value shown in phNPIVal. The position
                    // is read when the button is tapped and can be RecyclerView.NO_POSITION (-1)
                    // while the row is being removed.
                    if (mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition(),item.getNcpdpId());
                }
            });
        }
    }



    @Override
    public int getItemCount() {
        return mData.size();
    }
    @Override
    public long getItemId(int position) {
        // The id is the position, so it shifts whenever rows are inserted or removed ahead of it.
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // Gives each position its own view type, so holders are never shared across positions.
        return position;
    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        void onItemClick(View view, int position,String id);
    }
}
