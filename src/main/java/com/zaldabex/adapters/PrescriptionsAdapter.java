/*
 * Lists doctor prescriptions in a RecyclerView, showing each entry's prescribed date, its
 * prescriber name and, when one is given, the prescriber image fetched by Picasso. Click listeners
 * are attached once per ViewHolder in its constructor. The View button and the whole row both
 * forward the tap to the same ItemClickListener with the row's adapter position, so only the View
 * argument tells them apart.
 */
package com.zaldabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.model.DoctorPrescriptionModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PrescriptionsAdapter extends RecyclerView.Adapter<PrescriptionsAdapter.ViewHolder> {

    private static final String TAG = "NotesAdapter";

    public ArrayList<DoctorPrescriptionModel> mData;
    private Context mContext;
    private ItemClickListener mClickListener;
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public PrescriptionsAdapter(Context context, ArrayList<DoctorPrescriptionModel> data) {
        mData = data;
        mContext = context;
    }

    @Override
    public PrescriptionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.doctorpriscription, parent, false);
        return new PrescriptionsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PrescriptionsAdapter.ViewHolder holder, int position) {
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
        // As in the pharmacy list, each position is its own view type, so holders are only reused
        // at their own position.
        return i;
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        public View convertView;
        CardView cardVi;
        TextView ssdatePriscribed, ssPriscriberName;
        ImageView patientImage;
        Button btn_view;

        public ViewHolder(View itemView) {

            super(itemView);

            convertView = itemView;

            cardVi = (CardView) itemView.findViewById(R.id.activeCardView);

            ssdatePriscribed = (TextView) convertView.findViewById(R.id.ssdatePriscribed);
            patientImage = (ImageView) convertView.findViewById(R.id.patientImage);
            ssPriscriberName = (TextView) convertView.findViewById(R.id.ssPriscriberName);
            btn_view = (Button) convertView.findViewById(R.id.btn_view);
            // Set once in the constructor instead of on each bind, which works because the
            // position is looked up at tap time rather than captured from an item.
            btn_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition());
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same report as the button, with the row view as the View argument.
                    if (mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition());
                }
            });

        }

        public void setItem(DoctorPrescriptionModel item) {
                // replace removes every ".pdf" substring, not only a trailing one, so "a.pdf.pdf"
                // becomes "a"; a null from getDatePriscribed throws NullPointerException here.
                String dtPriscribed = item.getDatePriscribed().replace(".pdf","");
                ssdatePriscribed.setText(dtPriscribed);
                ssPriscriberName.setText(item.getPriscriberName());
                // With no image the ImageView is left as it is; otherwise any ".pdf" is removed
                // from the name before it is appended to the media path.
                if(item.getHcpImage()!=null){
                    Picasso.with(mContext).load("https://media-host.example/MediaUploads/UserUpload/"+item.getHcpImage().replace(".pdf","")).into(patientImage);
                }

        }
    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
