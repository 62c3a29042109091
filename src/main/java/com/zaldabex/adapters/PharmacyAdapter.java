/*
 * Shows pharmacy records in a RecyclerView, one card per PharmacyModel, and reports taps on each
 * card's set-pharmacy button. Counts and binding read the shared mData list, and each ViewHolder
 * finds its views once and refills them in setItem on every bind. A tap is passed to the
 * registered ItemClickListener with the row's current position and the bound item's getNcpdpId
 * value.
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

import java.util.ArrayList;

public class PharmacyAdapter extends RecyclerView.Adapter<PharmacyAdapter.ViewHolder> {

    private static final String TAG = "NotesAdapter";

    /**
     * Public and kept by reference, so outside edits to this list are what getItemCount and
     * onBindViewHolder see.
     */
    public ArrayList<PharmacyModel> mData;
    private Context mContext;
    /**
     * Null until setClickListener is called, and taps are ignored while it is null.
     */
    private ItemClickListener mClickListener;
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public PharmacyAdapter(Context context, ArrayList<PharmacyModel> data) {
        mData = data;
        mContext = context;
    }

    @Override
    public PharmacyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout params resolve against it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.pharmacylistview, parent, false);
        return new PharmacyAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PharmacyAdapter.ViewHolder holder, int position) {
        holder.setItem(mData.get(position));

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Each position is its own view type, so a recycled holder is only rebound at the position
        // it was created for, and onCreateViewHolder runs once per distinct position.
        return i;
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        public View convertView;
        CardView cardVi;
        TextView phNameVal,phaddressVal,phCityVal,phStateVal,phPhoneVal,phFaxVal,phZipVal;
        Button phSetPharmacy;

        public ViewHolder(View itemView) {

            super(itemView);

            convertView = itemView;

            cardVi = (CardView) itemView.findViewById(R.id.activeCardView);

            phSetPharmacy = (Button) convertView.findViewById(R.id.phSetPharmacy);
            phaddressVal = (TextView) convertView.findViewById(R.id.phaddressVal);
            phCityVal = (TextView) convertView.findViewById(R.id.phCityVal);
            phNameVal = (TextView) convertView.findViewById(R.id.phNameVal);
            phStateVal = (TextView) convertView.findViewById(R.id.phStateVal);
            phFaxVal = (TextView) convertView.findViewById(R.id.phFaxVal);
            phPhoneVal = (TextView) convertView.findViewById(R.id.phPhoneVal);
            phZipVal = (TextView) convertView.findViewById(R.id.phZipVal);



        }

        public void setItem(PharmacyModel item) {
                phNameVal.setText(item.getBusinessName());
                phaddressVal.setText(item.getAddressLine1());
                phCityVal.setText(item.getCity());
                phStateVal.setText(item.getStateProvince());
                phFaxVal.setText(item.getFax());
                phPhoneVal.setText(item.getPrimaryTelephone());
                phZipVal.setText(item.getPostalCode());

                // A new listener is set on each bind, replacing the old one, so the id sent always
                // belongs to the item bound last to this row.
                phSetPharmacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time, so it follows later inserts or
                        // removals, and it can be RecyclerView.NO_POSITION (-1) while an adapter
                        // update is pending.
                        if (mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition(),item.getNcpdpId());
                    }
                });
        }
    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        /**
         * data carries the getNcpdpId value of the item bound to the tapped row.
         */
        void onItemClick(View view, int position,String data);
    }

}
