/*
 * Shows FeedModel items in a RecyclerView: onCreateViewHolder inflates basic_list_item, and
 * onBindViewHolder hands the item at each position to ViewHolder.setItem. setItem fills the text
 * views, loads the picture with Picasso and wires a tap on the content text. The tap goes to the
 * listener from setClickListener along with the item's link text, so the listener can be set or
 * replaced at any time before a tap.
 */
package com.zaldabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.model.FeedModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyFeedAdapter extends RecyclerView.Adapter<MyFeedAdapter.ViewHolder>{
    private static final String TAG = "NotesAdapter";
    private ItemClickListener mClickListener;
    /**
     * Holds the caller's list itself, not a copy, so any change to it must be followed by a notify
     * call for the rows to match.
     */
    public ArrayList<FeedModel> mData ;
    private Context mContext;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
    public MyFeedAdapter(Context context, ArrayList<FeedModel> data) {
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.basic_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.setItem(mData.get(position)); //to display the data
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        public View convertView;
        TextView contentfeet,feeddate,titlefeed;
        ImageView imgnews;
        public ViewHolder(View itemView) {
            super(itemView);
            convertView = itemView;

            imgnews = (ImageView) itemView.findViewById(R.id.imgnews);
            feeddate = (TextView) convertView.findViewById(R.id.feeddate);
            contentfeet = (TextView) convertView.findViewById(R.id.txtcontent);
        }

        public void setItem(final FeedModel item) {
            contentfeet.setText(item.getTitle());
            feeddate.setText(item.getFeeddate());
            // A null URL, or one of five characters or fewer, hides the picture; for example
            // "a.png" (length 5) is hidden while "ab.png" (length 6) is loaded.
            if(item.getImgurl()==null || !(item.getImgurl().length()>5)){
                imgnews.setVisibility(View.GONE);
            } else {
                Picasso.with(mContext).load(item.getImgurl()).into(imgnews);
            }
            contentfeet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it reflects any moves since the row was
                    // bound.
                    if (mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition(),item.getLinktxt());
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
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        return position;
    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        void onItemClick(View view, int position,String link);
    }
}
