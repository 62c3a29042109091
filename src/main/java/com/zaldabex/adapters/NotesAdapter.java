/*
 * Shows NotesModel entries in a RecyclerView using the noteslistlayout card. Unlike the pharmacy
 * list, the click listener is attached once to the whole row in the ViewHolder constructor. It
 * reports only the view and the row's position, so the receiver must look the note up in mData
 * itself. onBindViewHolder fills the five text views through setItem and logs a Crashlytics
 * breadcrumb.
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
import com.zaldabex.model.NotesModel;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 *
 * This is the adapter for notes objects for recyclerview
 *
 * */

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.ViewHolder>{
    private static final String TAG = "NotesAdapter";
    private ItemClickListener mClickListener;
    /**
     * Public and shared with the caller, so a listener can index it with the reported position;
     * after changing it the caller must notify the adapter.
     */
    public ArrayList<NotesModel> mData ;
    private Context mContext;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
    public NotesAdapter(Context context, ArrayList<NotesModel> data) {
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.noteslistlayout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.setItem(mData.get(position)); //to display the data
        // Records a fixed Crashlytics breadcrumb on every bind.
        FirebaseCrashlytics.getInstance().log("6NotesAdapteronCreate");
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        public View convertView;
        CardView cardVi;
        TextView ssdocComment,ssdatePriscribed,ssPriscriberName,noteVal,ssdesignation;
        public ViewHolder(View itemView) {
            super(itemView);
            convertView = itemView;
            cardVi = (CardView) itemView.findViewById(R.id.activeCardView);
            ssdocComment= (TextView)convertView.findViewById(R.id.ssdocComment);
            ssdatePriscribed= (TextView)convertView.findViewById(R.id.ssdatePriscribed);
            ssPriscriberName= (TextView)convertView.findViewById(R.id.ssPriscriberName);
            noteVal= (TextView)convertView.findViewById(R.id.noteVal);
            ssdesignation= (TextView)convertView.findViewById(R.id.ssdesignationval);
            // Set once per holder rather than per bind, since it carries no item data. The
            // position is taken when the row is tapped, so it stays correct after the holder is
            // recycled for another row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }

        public void setItem(NotesModel item) {
            ssdatePriscribed.setText(item.getCreatedDate());
            ssPriscriberName.setText(item.getFull_name());
            // noteVal shows the appointment id, while the note text itself goes to ssdocComment.
            noteVal.setText(item.getAppointmentId());
            ssdesignation.setText(item.getDesignation());
            ssdocComment.setText(item.getNoteDescription());
        }
    }



    @Override
    public int getItemCount() {
        return mData.size();
    }
    @Override
    public long getItemId(int position) {
        // Position doubles as the item id, so ids change whenever rows are inserted or removed.
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder is only reused for the same row.
        return position;
    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
