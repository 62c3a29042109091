/*
 * Lists feed entries in a RecyclerView, showing each entry's title, its date and, when present, an
 * image loaded with Picasso. onCreateViewHolder inflates a row, and onBindViewHolder passes the
 * FeedModel to ViewHolder.setItem, which fills the views and wires the tap. Tapping the title text
 * sends the position and the entry's link to the ItemClickListener set through setClickListener.
 */
package com.zaldabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.model.FeedModel;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeFeedAdapter extends RecyclerView.Adapter<HomeFeedAdapter.ViewHolder> {

    private static final String TAG = "NotesAdapter";
    /**
     * Public and kept as passed in, so callers may change it directly and must notify the adapter
     * afterwards.
     */
    public ArrayList<FeedModel> mData;
    TextView titlefeed, contentfeet, feeddate;
    ImageView imgnews;
    private ItemClickListener mClickListener;
    private Context mContext;

    public HomeFeedAdapter(Context mContext, ArrayList<FeedModel> mData) {
        this.mData = mData;
        this.mContext = mContext;

    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.basic_list_item_home, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Binds before logging, so a failed bind throws before the breadcrumb is recorded.
        holder.setItem(mData.get(position));
        FirebaseCrashlytics.getInstance().log("6NotesAdapteronCreate");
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
        // Each position gets its own view type, so holders are only reused for the same row.
        return position;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position, String link);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View convertView;
        // Each holder keeps its own row views so binding a recycled holder updates the right row
        private TextView contentfeet, feeddate;
        private ImageView imgnews;

        public ViewHolder(View itemView) {
            super(itemView);

            convertView = itemView;

            imgnews = itemView.findViewById(R.id.imgnews);
            feeddate = convertView.findViewById(R.id.feeddate);
            contentfeet = convertView.findViewById(R.id.txtcontent);


        }


        public void setItem(final FeedModel item) {

            contentfeet.setText(item.getTitle());
            feeddate.setText(item.getFeeddate());
            // A URL must be non-null and longer than five characters to be loaded; "abc", for
            // example, hides the image.
            if (item.getImgurl()!=null && item.getImgurl().length()>5){
                imgnews.setVisibility(View.VISIBLE);
                // Picasso loads asynchronously into the view, so the image may appear after the
                // row is already on screen.
                Picasso.with(mContext).load(item.getImgurl()).into(imgnews);
            }else{
                // Hiding the view also clears any image left from an earlier bind of this holder.
                imgnews.setVisibility(View.GONE);
            }

            // Only the title text takes the tap, not the whole row; the listener passes the item's
            // link, which may be null.
            contentfeet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onItemClick(v, getAdapterPosition(), item.getLinktxt());
                    }
                }
            });


        }


    }

}
