/*
 * Shows call availability blocks in a RecyclerView, one row per CallAvailabilityBlockDTO, with
 * available blocks tinted and tappable and all others tinted red and inert. onCreateViewHolder
 * inflates a row, and onBindViewHolder hands the item to ViewHolder.setItem, which sets the title,
 * the colour and the tap handler. A tap on an available row reports its position, its approved
 * start and end times and its title to the ItemClickListener set through setClickListener. The
 * inner ApproveCall class posts a status change and, on the server's reply, either opens the call
 * history screen or signs the user out.
 */
package com.zaldabex.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.Structure.CallAvailabilityBlockDTO;
import com.zaldabex.activities.videocallActivities.VideocallHistoryActivity;
import com.zaldabex.utils.Constants;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONObject;

public class CallsAvailableBlocksRecyclerAdapterMakeAppointment extends RecyclerView.Adapter<CallsAvailableBlocksRecyclerAdapterMakeAppointment.ViewHolder> implements Constants {

    private static final String TAG = "CallsAvailableBlocksRecyclerAdapter";
    /**
     * Each holder's constructor overwrites this field, so it points at the text view of the most
     * recently created row, not at any particular bound row.
     */
    public TextView textCallBlock;

    /**
     * Kept as the caller passed it, so the adapter reads the caller's own list by position.
     */
    private ArrayList<CallAvailabilityBlockDTO> mData;
    /**
     * Optional; while it is null, taps on available rows do nothing.
     */
    private ItemClickListener mClickListener;
    private Context mContext;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public CallsAvailableBlocksRecyclerAdapterMakeAppointment(Context mContext, ArrayList<CallAvailabilityBlockDTO> mData) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself, while the parent
        // still supplies its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_call_available_block, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // This breadcrumb is logged on every bind, not once per holder.
        FirebaseCrashlytics.getInstance().log("6CallsAvailableBlocksRecyclerAdapteronCreate");
        holder.setItem(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type means a holder is reused only for the same
        // position, so every row gets its own holder.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View convertView;
        // Each holder keeps its own row view so binding a recycled holder updates the right row
        private TextView textCallBlock;

        public ViewHolder(View itemView) {
            super(itemView);

            convertView = itemView;
            textCallBlock = itemView.findViewById(R.id.textCallBlock);
            CallsAvailableBlocksRecyclerAdapterMakeAppointment.this.textCallBlock = textCallBlock;

        }

        public void setItem(final CallAvailabilityBlockDTO mItem) {

            textCallBlock.setText(mItem.blockTitle);

            // The match ignores case, so "AVAILABLE" counts too; a null status throws here.
            if (mItem.BlockStatus.equalsIgnoreCase("Available")) {
                textCallBlock.setBackgroundColor(ContextCompat.getColor(mContext, R.color.videocall_color));
                // A fresh listener on each bind captures this row's item, so the reported times
                // belong to the row that was tapped.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mClickListener != null) {
                            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) if the
                            // row is being removed.
                            mClickListener.onItemClick(view, getAdapterPosition(), mItem.approvedStartTime, mItem.approvedEndTime, mItem.blockTitle);
                        }
                    }
                });

            } else {
                textCallBlock.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red_color));
                // Clearing the listener stops a recycled row that was once available from staying
                // tappable.
                convertView.setOnClickListener(null);
            }
        }
    }

    public interface ItemClickListener {
        /**
         * The times arrive as boxed Long values straight from the item and may be null.
         */
        void onItemClick(View view, int position, Long fromTime, Long toTime, String blockTitle);
    }


    // Posts an appointment status change and opens the call history when it succeeds
    private class ApproveCall implements VolleyInterface {
        VolleyInterface mRequestCallback;
        VolleyPostRequest mVolleyService;

        public ApproveCall(@Nullable JSONObject bodyObj) {
            // The instance is its own callback, so VolleyPostRequest reports back to notifySuccess
            // and notifyError below.
            mRequestCallback = this;
            mVolleyService = new VolleyPostRequest(mRequestCallback, mContext);
            // Creating an ApproveCall sends the request at once; bodyObj may be null.
            mVolleyService.makePOSTRequest("https://clinic.example/mobileappointment/ChangeStatusOfAppointment", bodyObj, mContext);
            Utils.showProgressDialog(mContext);
        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject json = new JSONObject(response);
                String message = json.getString("message");
                // getString and getInt throw if a key is missing; the catch below then only prints
                // the trace, and the dialog stays up.
                int success = json.getInt("success");

                // Dismissed before the switch, so a success value other than 0 or 1 just closes
                // the dialog.
                Utils.dismissProgressDialog();
                switch (success) {
                    case 0:
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, VideocallHistoryActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Together with CLEAR_TOP, this asks Android to drop the current back
                        // stack so history becomes the screen the user returns to.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("appointment_status", "Pending");
                        mContext.startActivity(intent);
                        Utils.printLogs("call success 0");
                        break;
                    case 1:
                        // A success value of 1 ends the session instead of navigating.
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
