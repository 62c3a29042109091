/*
 * Builds the chat screen. The views and adapter are set up before connect(), so events from the
 * channel find them ready. The PubSub listener passes each event to the callback methods. received
 * appends to messages, which the adapter reads directly. userJoin and userLeaveById keep users
 * with one entry per id and refresh the presence line. The subscription is the one link to the
 * channel: sending checks it, and onDestroy ends it.
 */
package com.zaldabex.activities.chatprocess;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pubsub.stub.PubSub;
import com.zaldabex.R;
import com.zaldabex.Structure.PatientDTO;
import com.zaldabex.activities.bottomview.BottomViewActivity;
import com.zaldabex.activities.pubnub.model.Message;
import com.zaldabex.activities.pubnub.model.User;
import com.zaldabex.activities.pubnub.pubnub.utils.ConnectionCallback;
import com.zaldabex.activities.pubnub.pubnub.utils.MessageCallback;
import com.zaldabex.activities.pubnub.pubnub.utils.UserPresenceCallback;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The patient's chat. It joins the patient's channel ("patient-" + PatientId) as the patient,
 * lists the messages that arrive on it (the patient's own come back the same way) and who is
 * present, and publishes what the patient types. The channel's events reach this screen through
 * the pubnub callbacks. Like the other option screens it fills BottomViewActivity's mainview.
 */
public class ChatListActivity extends BottomViewActivity
        implements ConnectionCallback, MessageCallback, UserPresenceCallback {

    Activity mActivity;
    AppPreferences mPref;

    TextView tv_connection, tv_present;
    RecyclerView chatRecyclerView;
    EditText et_message;
    Button btn_send;

    ChatAdapter chatAdapter;
    /**
     * The adapter holds this same list, and messages are only ever appended, so the last index is
     * always the newest row.
     */
    final ArrayList<Message> messages = new ArrayList<>();
    /**
     * Holds at most one entry per id, because userJoin skips an id it already has.
     */
    final ArrayList<User> users = new ArrayList<>();

    private User me;
    private String channel;
    /**
     * Null until connect() runs, and again after onDestroy; sendMessage sends nothing while it is
     * null.
     */
    private PubSub.Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.activity_chat_list, null, false);
        mainview.addView(contentView, 0);
        setTitle("Chat");

        mActivity = this;
        mPref = new AppPreferences(this);

        tv_connection = (TextView) findViewById(R.id.tv_connection);
        tv_present = (TextView) findViewById(R.id.tv_present);
        chatRecyclerView = (RecyclerView) findViewById(R.id.chat_recycler);
        et_message = (EditText) findViewById(R.id.et_message);
        btn_send = (Button) findViewById(R.id.btn_send);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Anchors the list to the bottom, so the newest messages stay in view.
        layoutManager.setStackFromEnd(true);
        chatRecyclerView.setLayoutManager(layoutManager);
        // The time format is taken once, from the country stored at creation.
        chatAdapter = new ChatAdapter(messages, Utils.getDateTimeFormat(mPref.getCountryStatus()));
        chatRecyclerView.setAdapter(chatAdapter);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        PatientDTO patient = mPref.getPatient();
        // trim drops the trailing space when the last name is empty, e.g. "Ama" + " " + "" gives
        // "Ama".
        me = new User(patient.PatientId, (patient.FirstName + " " + patient.LastName).trim());
        // For example, PatientId "42" gives channel "patient-42".
        channel = "patient-" + me.getId();

        if (Utils.isOnline(mActivity)) {
            connect();
        } else {
            // Offline, no subscription is made, and Connected(false) disables the send button.
            Connected(false);
            Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
        }
    }

    /** Subscribes to the patient's channel and hands each of its events to the callbacks. */
    private void connect() {
        subscription = PubSub.subscribe(channel, me.getId(), me.getName(), new PubSub.Listener() {
            @Override
            public void connected(boolean connected) {
                Connected(connected);
            }

            @Override
            public void message(String senderId, String senderName, String text, long time) {
                received(new Message(senderId, senderName, text, time));
            }

            @Override
            public void join(String userId, String userName) {
                // A join without a name falls back to showing the id as the name.
                if (userName == null || userName.isEmpty()) {
                    userJoinById(userId);
                } else {
                    userJoin(new User(userId, userName));
                }
            }

            @Override
            public void leave(String userId, String userName) {
                if (userName == null || userName.isEmpty()) {
                    userLeaveById(userId);
                } else {
                    userLeave(new User(userId, userName));
                }
            }
        });
    }

    /** Publishes the typed text to the channel; an empty message is not sent. */
    private void sendMessage() {
        String text = et_message.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(mActivity, "Type a message first", Toast.LENGTH_SHORT).show();
            return;
        }
        // Not subscribed: the typed text is kept in the field and nothing is sent.
        if (subscription == null) {
            return;
        }
        // The message is not added to the list here; it appears when the channel echoes it back
        // through message() and received().
        PubSub.publish(channel, me.getId(), me.getName(), text);
        et_message.setText("");
    }

    @Override
    public void Connected(Boolean status) {
        // A null status counts as not connected, which also avoids unboxing a null Boolean.
        boolean connected = status != null && status;
        tv_connection.setText(connected ? "Connected" : "Not connected");
        btn_send.setEnabled(connected);
    }

    @Override
    public void received(Message message) {
        messages.add(message);
        // For example, the third message lands at index 2, and only that row is inserted and
        // scrolled to.
        chatAdapter.notifyItemInserted(messages.size() - 1);
        chatRecyclerView.scrollToPosition(messages.size() - 1);
    }

    @Override
    public void userJoin(User user) {
        // A repeat join for a known id is ignored, so the first name seen for it stays.
        for (User u : users) {
            if (u.getId().equals(user.getId())) {
                return;
            }
        }
        users.add(user);
        showPresent();
    }

    @Override
    public void userLeave(User user) {
        // Only the id matters here; the leaving user's name is ignored.
        userLeaveById(user.getId());
    }

    /** Only the id is known: the id is shown as the name. */
    @Override
    public void userJoinById(String userId) {
        userJoin(new User(userId, userId));
    }

    @Override
    public void userLeaveById(String userId) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getId().equals(userId)) {
                // Only the first match is removed. Breaking out at once also avoids stepping past
                // an element after the indices shift.
                users.remove(i);
                break;
            }
        }
        // The presence line is redrawn even when the id was not in the list.
        showPresent();
    }

    private void showPresent() {
        // With nobody present, the line reads just "Present: ".
        StringBuilder names = new StringBuilder("Present: ");
        for (int i = 0; i < users.size(); i++) {
            if (i > 0) {
                names.append(", ");
            }
            names.append(users.get(i).getName());
        }
        tv_present.setText(names.toString());
    }

    @Override
    protected void onDestroy() {
        if (subscription != null) {
            // Unsubscribing stops channel events from reaching this screen after it is destroyed.
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDestroy();
    }

    /** Rows of the message list: sender, time and text. */
    static class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {
        /**
         * This is the activity's own messages list, so an insert notified there is already visible
         * to getItemCount.
         */
        private final ArrayList<Message> mData;
        private final SimpleDateFormat timeFormat;

        ChatAdapter(ArrayList<Message> data, SimpleDateFormat timeFormat) {
            this.mData = data;
            this.timeFormat = timeFormat;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_message, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Message message = mData.get(position);
            holder.tv_sender.setText(message.getUserName());
            // The stored time, in epoch milliseconds, is turned into a Date for the country's
            // format.
            holder.tv_time.setText(timeFormat.format(new Date(message.getTime())));
            holder.tv_message.setText(message.getText());
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_sender, tv_time, tv_message;

            ViewHolder(View itemView) {
                super(itemView);
                tv_sender = (TextView) itemView.findViewById(R.id.tv_sender);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                tv_message = (TextView) itemView.findViewById(R.id.tv_message);
            }
        }
    }
}
