package com.zaldabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;

import java.util.List;

/**
 * Lists the patient's doctor referral codes, one per row, each with a delete button. Tapping the
 * button only reports the row position to the listener; the listener asks and deletes.
 */
public class MyReferralViewAdapter extends RecyclerView.Adapter<MyReferralViewAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy, so the caller's changes show after a notify call.
     */
    private List<String> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    public MyReferralViewAdapter(Context context, List<String> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_referral, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.referralCode.setText(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Replaces the list shown; the caller then tells the adapter what changed.
     */
    public void setData(List<String> data) {
        this.mData = data;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView referralCode;
        Button deleteReferral;

        ViewHolder(View itemView) {
            super(itemView);
            referralCode = (TextView) itemView.findViewById(R.id.referralCode);
            deleteReferral = (Button) itemView.findViewById(R.id.deleteReferral);
            deleteReferral.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() is -1 while the row is being removed; such a tap is dropped.
            int position = getAdapterPosition();
            if (mClickListener != null && position != RecyclerView.NO_POSITION) {
                mClickListener.onItemClick(view, position);
            }
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
