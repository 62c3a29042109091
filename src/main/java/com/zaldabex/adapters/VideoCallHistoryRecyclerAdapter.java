/*
 * Binds a list of video-call appointments into cards and wires each card's actions. setItem
 * decides which rows and buttons a card shows from the item's status string, who requested the
 * call, and the stored country and subscription flags. Clicks either open other screens or create
 * an inner request object; each request object sends its POST in its constructor and reacts in
 * notifySuccess by switching on the reply's numeric "success" code. All parts share the adapter's
 * context and list. Prescriptions are fetched with Retrofit and written as PDF files into a folder
 * named after the patient id on external storage.
 */
package com.zaldabex.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.Structure.CallAvailabilityBlockDTO;
import com.zaldabex.activities.navDrawer.HCPProfileActivity;
import com.zaldabex.activities.videocallActivities.NextSevenDaySchedualActivity;
import com.zaldabex.activities.videocallActivities.VideoCallingNewActivity;
import com.zaldabex.activities.videocallActivities.VideocallHistoryActivity;
import com.zaldabex.activities.videocallActivities.reportsubmit.ReportSubmitionActivity;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Constants;
import com.zaldabex.utils.Utils;
import com.zaldabex.views.views.CustomTextView;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The context is used to show dialogs, to start activities and, in isStoragePermissionGranted, is
 * cast to Activity, so it is expected to be an Activity. openDialog goes further and only sends a
 * cancellation when the context is a VideocallHistoryActivity. The inner request classes are inner
 * rather than static so that they can reach mContext and, inside the holder, the card's own views.
 */
public class VideoCallHistoryRecyclerAdapter extends RecyclerView.Adapter<VideoCallHistoryRecyclerAdapter.VideoCallHistoryViewHolder> implements Constants {
    /**
     * Appended to the Crashlytics breadcrumb that is written on every bind.
     */
    private static final String TAG = "VideoCallHistoryRecyclerAdapter";
    private Context mContext;
    /**
     * The caller's list is kept by reference, and positions index straight into it. If the caller
     * changes the list, it must notify the adapter before the next bind, or get(position) can run
     * past the end.
     */
    private ArrayList<VideocallHistoryActivity.CallHistoryDataObject> mData;

    /**
     * Ids equal positions, so an id names a slot rather than an appointment. After items are
     * inserted or removed, the same id refers to a different appointment.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The size is read for the log line, so a null list fails here with a NullPointerException
     * rather than at the first bind.
     */
    public VideoCallHistoryRecyclerAdapter(Context context, ArrayList<VideocallHistoryActivity.CallHistoryDataObject> callHistoryDataObjects) {
        this.mData = callHistoryDataObjects;
        this.mContext = context;
        Utils.printLogs("Constructor "+callHistoryDataObjects.size());
    }

    @Override
    public VideoCallHistoryViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Every view type inflates the same row layout. The type from getItemViewType only keeps
        // holders apart in the recycle pool; it never changes the layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_videocall_history, parent, false);
        return new VideoCallHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoCallHistoryViewHolder holder, final int position) {
        // Writes a breadcrumb to Crashlytics on every bind, then hands the whole item to the
        // holder. The holder does all the per-item layout and listener work.
        FirebaseCrashlytics.getInstance().log("6"+TAG+"onCreate");
        holder.setItem(mData.get(position));
    }

    @Override
    public int getItemCount() {
        // Logs on every call. RecyclerView asks for the count often, so this line shows up many
        // times per layout pass.
        Utils.printLogs("getItemCount " + mData.size());
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a recycled holder is only
        // handed back to the same position. setItem mostly switches views on and rarely back off,
        // so this keeps one appointment's buttons from appearing on another appointment's card.
        return position;
    }

    /**
     * Starts the video call for one appointment. Creating the object is the whole action: the
     * constructor sends the POST, and notifySuccess turns the reply into a launch of
     * VideoCallingNewActivity. Callers keep no reference to the object.
     */
    private class startCall implements VolleyInterface {
        VolleyInterface mResultCallback = this;
        /**
         * Field initializers run before the constructor body. The Volley helper therefore already
         * holds this object as its callback when the constructor calls makePOSTRequest.
         */
        VolleyPostRequest mVolleyService = new VolleyPostRequest(mResultCallback, mContext);
        /**
         * The request body is kept so the reply handler can copy back the AppointmentId that was
         * sent.
         */
        private JSONObject jsonObject;
        private String name, imageHcp;

        public startCall(JSONObject jsonObject, String name, String image) {
            this.jsonObject = jsonObject;
            this.name = name;
            this.imageHcp = image;
            // The body is the caller's JSON unchanged: SessionId, UserType and a numeric
            // AppointmentId.
            mVolleyService.makePOSTRequest("https://telehealth.example/mobilecall/StartCall", jsonObject, mContext);
            Utils.showProgressDialog(mContext);
        }

        @Override
        public void notifySuccess(String data) {
            // A null or empty reply is dropped without any message, and the progress dialog is
            // left as it is.
            if (data != null && !data.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String message = jsonObject.getString("message");
                    // "success" holds a status code, not a flag. 0 lets the call start. 1 shows
                    // the message and signs the user out. 2 to 6 only show the server's message.
                    // Any other code does nothing.
                    switch (jsonObject.getInt("success")) {
                        case 0: {
                            Utils.printLogs("call success 0");
                            //success
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            String tokboxSessionId, token;
                            // getString throws when a key is missing. The catch at the bottom
                            // takes any such exception, so a reply lacking the session id, token,
                            // IdLog or APIKey opens no call screen.
                            tokboxSessionId = dataObject.getString("TokboxSessionId");
                            token = dataObject.getString("Token");
                            Intent videoCallIntent = new Intent(mContext, VideoCallingNewActivity.class);
                            videoCallIntent.putExtra("TokboxSessionId", tokboxSessionId);
                            videoCallIntent.putExtra("Token", token);
                            videoCallIntent.putExtra("HCPImage", this.imageHcp);
                            videoCallIntent.putExtra("CallerName", this.name);
                            // AppointmentId is read from the request this object sent, not from
                            // the reply. IdLog and APIKey come from the reply's data object.
                            videoCallIntent.putExtra("AppointmentId", this.jsonObject.getString("AppointmentId"));
                            videoCallIntent.putExtra("IdLog", dataObject.getString("IdLog"));
                            videoCallIntent.putExtra("APIKey", dataObject.getString("APIKey"));
                            videoCallIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            videoCallIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // Utils.callStatus is static state shared with other screens. It is
                            // set before startActivity, so it already holds the connecting label
                            // when the call screen opens.
                            Utils.callStatus = mContext.getResources().getString(R.string.lbl_connecting);
                            mContext.startActivity(videoCallIntent);


                            break;
                        }
                        case 1: {
                            Utils.showMessageDialog(mContext, message);
                            // The message dialog is shown first and the sign-out runs right after
                            // it, both with the same context.
                            Utils.signOut(mContext);

                            break;
                        }
                        case 2: {
                            Utils.showMessageDialog(mContext, message);
                            break;
                        }
                        case 3: {
                            Utils.showMessageDialog(mContext, message);
                            break;
                        }
                        case 4: {
                            Utils.showMessageDialog(mContext, message);
                            break;
                        }
                        case 5: {
                            Utils.showMessageDialog(mContext, message);
                            break;
                        }
                        case 6: {
                            Utils.showMessageDialog(mContext, message);
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Catches every exception, JSON errors and resource lookups included. The
                    // reply is then dropped after a stack trace.
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void notifyError(String error) {
        }
    }

    /**
     * Holds every view of one appointment card. The constructor sets the default visibility, and
     * setItem does all per-item filling. The nested request classes live inside the holder so that
     * their replies can change this card's buttons directly.
     */
    public class VideoCallHistoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Its text is passed to openDialog. That method compares it with "cancel" to choose
         * between a cancelled_by and a rejected_by field. setItem changes the text only for
         * pending items requested by an HCP.
         */
        TextView reject;
        private TextView textDrName;
        private TextView calltext, videoCallHistoryRate;
        private CircleImageView videoCallHistoryDocImage;
        private TextView textRequestedDate;
        private TextView videoCallHistoryPaymentStatus;
        private TextView videoCallHistoryCallStatus;
        private TextView textPreferredCallTime;
        private TextView videoCallHistoryCallRequestby;
        private TextView videoCallHistoryCallReason;
        private TextView videoCallHistoryCallRejectReason, videoCallHistoryCallrejectReasonLabel;

        private TextView video_call_history_appointmentId;
        /**
         * Six vitals fields. Blood pressure and sugar are each split over two fields, and
         * temperature and pulse take one field each. Their text feeds the vitals request, the
         * watchers that enable its button, and the all-empty check that hides vitalsLay.
         */
        private TextView bpValueone, sugarValueone, bpValuetwo, sugarValuetwo, tempValueone, pulseValueone;
        private LinearLayout videoCallCompletedButtonBar;
        private LinearLayout videoCallCompletedMoreDetailsContainer, followUpVedioCall;
        private LinearLayout videoCallHistoryPayStatusContainer;
        private LinearLayout videoCallHistoryCallStatusContainer;
        private LinearLayout videoCallHistoryCancelrejectReasonContainer;
        private LinearLayout videoCallHistoryCallImageButton;
        private LinearLayout videoCallHistoryHcpProfile;
        private LinearLayout videoCallHistoryAccept;
        private LinearLayout videoCallHistoryReschedule,vitalsLay;
        private LinearLayout videoCallHistoryCancel;

        private LinearLayout videoCallHistorySubmitReport;
        private Button videoCallHistorySubmitVitals;
        private LinearLayout videoCallHistoryHCPRating;
        private LinearLayout videoCallHistoryHCPViewLog;
        private Button video_call_card_request_call_btn;
        private LinearLayout videoCallHistoryRequestbyContainer;
        private LinearLayout videoCallHistoryRescheduleButtonbar;
        private LinearLayout video_call_history_buttonbar;
        private CardView videoCallHistoryCardview;
        private ImageView video_call_history_collapse, callicon;
        /**
         * Shown only on the zero-fee paths of setItem's fee section; nothing else in this class
         * hides it.
         */
        TextView video_call_card_request_call_btn_free;
        public VideoCallHistoryViewHolder(View itemView) {
            super(itemView);
            reject = (TextView) itemView.findViewById(R.id.reject);
            textDrName = (TextView) itemView.findViewById(R.id.video_call_history_doc_name);
            calltext = (TextView) itemView.findViewById(R.id.calltext);
            textRequestedDate = (TextView) itemView.findViewById(R.id.video_call_history_date);
            video_call_card_request_call_btn_free = (TextView) itemView.findViewById(R.id.video_call_card_request_call_btn_free);
            videoCallHistoryRate = (TextView) itemView.findViewById(R.id.video_call_history_rate);
            videoCallHistoryDocImage = (CircleImageView) itemView.findViewById(R.id.video_call_history_doc_image);
            videoCallHistoryPaymentStatus = (TextView) itemView.findViewById(R.id.video_call_history_payment_status);

            pulseValueone=(TextView)itemView.findViewById(R.id.pulseValueone);
            tempValueone=(TextView)itemView.findViewById(R.id.tempValueone);
            sugarValueone=(TextView)itemView.findViewById(R.id.sugarValueone);
            sugarValuetwo=(TextView)itemView.findViewById(R.id.sugarValuetwo);
            bpValueone=(TextView)itemView.findViewById(R.id.bpValueone);
            bpValuetwo=(TextView)itemView.findViewById(R.id.bpValuetwo);

            videoCallHistoryCallStatus = (TextView) itemView.findViewById(R.id.video_call_history_call_status);
            textPreferredCallTime = (TextView) itemView.findViewById(R.id.video_call_history_from_to_time);
            videoCallHistoryCallRequestby = (TextView) itemView.findViewById(R.id.video_call_history_call_requestby);
            videoCallHistoryCallReason = (TextView) itemView.findViewById(R.id.video_call_history_call_reason);
            videoCallHistoryCallRejectReason = (TextView) itemView.findViewById(R.id.video_call_history_callreject_reason);
            videoCallHistoryCallrejectReasonLabel = (TextView) itemView.findViewById(R.id.video_call_history_callreject_reason_label);

            followUpVedioCall = (LinearLayout) itemView.findViewById(R.id.video_call_history_followup_call);

            video_call_history_appointmentId=(TextView)itemView.findViewById(R.id.video_call_history_appointmentId);

            // Action buttons and status rows start hidden. setItem makes visible only those the
            // item's status allows, so these defaults are what remain for statuses that never
            // enable them.
            followUpVedioCall.setVisibility(View.GONE);
            video_call_history_collapse = (ImageView)itemView.findViewById(R.id.video_call_history_collapse);
            callicon=(ImageView)itemView.findViewById(R.id.callicon);
            videoCallHistoryCallImageButton = (LinearLayout) itemView.findViewById(R.id.video_call_history_call_imageButton);
            videoCallHistoryCallImageButton.setVisibility(View.GONE);
            videoCallHistoryHcpProfile = (LinearLayout) itemView.findViewById(R.id.video_call_history_hcp_profile);
            videoCallHistoryAccept = (LinearLayout) itemView.findViewById(R.id.video_call_history_accept);
            videoCallHistoryAccept.setVisibility(View.GONE);
            videoCallHistoryReschedule = (LinearLayout) itemView.findViewById(R.id.video_call_history_reschedule);
            videoCallHistoryReschedule.setVisibility(View.GONE);
            videoCallHistoryCancel = (LinearLayout) itemView.findViewById(R.id.video_call_history_cancel);
            videoCallHistoryCancel.setVisibility(View.GONE);
            videoCallHistorySubmitReport = (LinearLayout) itemView.findViewById(R.id.video_call_history_submit_report);
            videoCallHistorySubmitReport.setVisibility(View.GONE);
            videoCallHistorySubmitVitals = (Button) itemView.findViewById(R.id.video_call_history_submit_vital);
            videoCallHistorySubmitVitals.setVisibility(View.GONE);
            vitalsLay= (LinearLayout) itemView.findViewById(R.id.vitalsLay);
            videoCallHistoryHCPRating = (LinearLayout) itemView.findViewById(R.id.video_call_history_hcp_rating);
            videoCallHistoryHCPRating.setVisibility(View.GONE);
            videoCallHistoryHCPViewLog = (LinearLayout) itemView.findViewById(R.id.video_call_history_hcp_view_log);
            videoCallHistoryHCPViewLog.setVisibility(View.GONE);
            video_call_card_request_call_btn = (Button) itemView.findViewById(R.id.video_call_card_request_call_btn);
            video_call_card_request_call_btn.setVisibility(View.GONE);
            videoCallHistoryRequestbyContainer = (LinearLayout) itemView.findViewById(R.id.video_call_history_requestby_container);
            videoCallHistoryCallStatusContainer = (LinearLayout) itemView.findViewById(R.id.video_call_history_call_status_container);
            videoCallHistoryCallStatusContainer.setVisibility(View.GONE);
            videoCallHistoryPayStatusContainer = (LinearLayout) itemView.findViewById(R.id.video_call_history_pay_status_container);
            videoCallHistoryPayStatusContainer.setVisibility(View.GONE);
            videoCallHistoryCancelrejectReasonContainer = (LinearLayout) itemView.findViewById(R.id.video_call_history_callreject_reason_container);
            videoCallHistoryCancelrejectReasonContainer.setVisibility(View.GONE);
            video_call_history_buttonbar = (LinearLayout) itemView.findViewById(R.id.video_call_history_buttonbar);
            videoCallHistoryCardview = (CardView) itemView.findViewById(R.id.video_call_history_cardview);
            videoCallCompletedMoreDetailsContainer = (LinearLayout) itemView.findViewById(R.id.video_call_completed_more_details_container);
            // The details container is the one block forced visible here; setItem never changes
            // it.
            videoCallCompletedMoreDetailsContainer.setVisibility(View.VISIBLE);
        }

        /**
         * Fills the card in this order: vitals, text watchers, visibility and times by status,
         * common texts, fee and payment text, then all click listeners. Everything after the
         * watchers sits in one try. An exception such as an unparsable time therefore stops
         * binding at that point and leaves the later texts and every listener unset for this bind.
         */
        public void setItem(final VideocallHistoryActivity.CallHistoryDataObject mItem) {
            // Defaults to now. It is replaced in each status branch, and the download listener
            // later reads it, so an unknown status leaves it at bind time.
            Date dateRequested = new Date();
            // Stays empty when the status matches no branch, so the date line then starts with a
            // single space.
            String strCallStatus = "";

            try {

                // Missing values come from the server as the text "null", so that string is
                // compared rather than a Java null. A Java null would throw here and be caught
                // below, leaving both pressure fields as they were.
                if (!mItem.getBp().equals("null")) {
                    if (mItem.getBp().contains("/")) {
                        // "120/80" splits into "120" and "80", one per field. "120/" splits into a
                        // single part, so reading index 1 throws and the catch leaves the second
                        // field with its earlier text.
                        String bpstr[] = mItem.getBp().split("/");
                        if (bpstr.length > 0) {
                            bpValueone.setText("" + bpstr[0]);
                            bpValuetwo.setText("" + bpstr[1]);

                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Error :", "" + e);
            }
            try {

                // Sugar, temperature and pulse share this try. A failure while splitting sugar
                // therefore also skips filling temperature and pulse.
                if (!mItem.getSugar().equals("null")) {
                    if (mItem.getSugar().contains("/")) {
                        String sugarstr[] = mItem.getSugar().split("/");
                        if (sugarstr.length > 0) {
                            sugarValueone.setText("" + sugarstr[0]);
                            sugarValuetwo.setText("" + sugarstr[1]);
                        }
                    }
                }
                if (!mItem.getTemperature().equals("null")) {
                    tempValueone.setText(mItem.getTemperature());
                }
                if (!mItem.getPulse().equals("null")) {
                    pulseValueone.setText(mItem.getPulse());
                }

            } catch (Exception e) {
                Log.e("Error :", "" + e);
            }
            // Any change to non-empty text enables the submit-vitals button and colours it.
            // Clearing a field never disables it again. The watchers are added after the setText
            // calls above, so a fresh holder's first fill does not trigger them. On a later bind
            // of the same holder, the watchers from earlier binds are still attached and do fire.
            bpValueone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() != 0) {
                        videoCallHistorySubmitVitals.setBackgroundColor(bpValueone.getContext().getResources().getColor(R.color.videocall_color));
                        videoCallHistorySubmitVitals.setEnabled(true);
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Same rule as the pressure watcher, applied to the first sugar field.
            sugarValueone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() != 0) {
                        videoCallHistorySubmitVitals.setBackgroundColor(sugarValueone.getContext().getResources().getColor(R.color.videocall_color));
                        videoCallHistorySubmitVitals.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            bpValuetwo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() != 0) {
                        videoCallHistorySubmitVitals.setBackgroundColor(bpValuetwo.getContext().getResources().getColor(R.color.videocall_color));
                        videoCallHistorySubmitVitals.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            sugarValuetwo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() != 0) {
                        videoCallHistorySubmitVitals.setBackgroundColor(sugarValuetwo.getContext().getResources().getColor(R.color.videocall_color));
                        videoCallHistorySubmitVitals.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Pulse and temperature use the same rule. Because of the rule, any one of the six
            // fields becoming non-empty is enough to enable submission.
            pulseValueone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() != 0) {
                        videoCallHistorySubmitVitals.setBackgroundColor(pulseValueone.getContext().getResources().getColor(R.color.videocall_color));
                        videoCallHistorySubmitVitals.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            tempValueone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() != 0) {
                        videoCallHistorySubmitVitals.setBackgroundColor(tempValueone.getContext().getResources().getColor(R.color.videocall_color));
                        videoCallHistorySubmitVitals.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            try {
                // Both default to now, so an unknown status shows a zero-length window at bind
                // time.
                Date from = new Date();
                Date to = new Date();

                // Each branch compares the whole status with equalsIgnoreCase. "Approved Lapsed"
                // therefore reaches its own branch and not the Approved one. A status that matches
                // no branch leaves every optional row hidden.
                if (mItem.getStatus().equalsIgnoreCase("Pending")) {
                    videoCallHistoryReschedule.setVisibility(View.VISIBLE);
                    videoCallHistoryCancel.setVisibility(View.VISIBLE);
                    videoCallHistorySubmitReport.setVisibility(View.VISIBLE);
                    videoCallHistorySubmitVitals.setVisibility(View.VISIBLE);
                    // The vitals fields are made editable only for Pending and Approved. The other
                    // statuses keep the fields' existing enabled state.
                    bpValueone.setEnabled(true);
                    sugarValueone.setEnabled(true);
                    bpValuetwo.setEnabled(true);
                    sugarValuetwo.setEnabled(true);
                    tempValueone.setEnabled(true);
                    pulseValueone.setEnabled(true);
                    // Accept appears only when the request came from an HCP. The reject text set
                    // here is what openDialog later compares with "cancel".
                    if (!mItem.getRequestedBy().equalsIgnoreCase("Patient")) {
                        if (mItem.getRequestedBy().equalsIgnoreCase("HCP")) {
                            videoCallHistoryAccept.setVisibility(View.VISIBLE);
                            reject.setText(mContext.getResources().getString(R.string.reject));
                        }
                    }
                    strCallStatus = mContext.getResources().getString(R.string.requested);
                    // Times arrive as epoch seconds in strings, and multiplying by 1000 gives the
                    // milliseconds Date needs: "1700000000" becomes 1700000000000. A "null" string
                    // throws NumberFormatException here and ends the bind through the outer catch.
                    dateRequested.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                    from.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                    to.setTime(Long.parseLong(mItem.getPreferred_to_time()) * 1000);

                } else if (mItem.getStatus().equalsIgnoreCase("Approved")) {

                    videoCallHistoryReschedule.setVisibility(View.VISIBLE);
                    videoCallHistoryCancel.setVisibility(View.VISIBLE);
                    videoCallHistoryCallImageButton.setVisibility(View.VISIBLE);
                    videoCallHistorySubmitReport.setVisibility(View.VISIBLE);
                    videoCallHistorySubmitVitals.setVisibility(View.VISIBLE);
                    bpValueone.setEnabled(true);
                    sugarValueone.setEnabled(true);
                    bpValuetwo.setEnabled(true);
                    sugarValuetwo.setEnabled(true);
                    tempValueone.setEnabled(true);
                    pulseValueone.setEnabled(true);

                    // Both values are epoch seconds. With a start of 1000 and now at 1200, the
                    // start has passed, so the call button is enabled and labelled to start now.
                    // With a start of 1300 it stays disabled. Equal values count as not yet
                    // started.
                    Long appointmentTime = Long.parseLong(mItem.getApproved_start_time());
                    Long nowSeconds = System.currentTimeMillis() / 1000;

                    // A session id that is neither null nor the text "null" means a call session
                    // already exists. Cancel then stays visible but is disabled.
                    if (mItem.getTokbox_session_id() != null) {
                        if (!mItem.getTokbox_session_id().equals("null")) {
                            videoCallHistoryCancel.setEnabled(false);
                        }
                    }

                    if (appointmentTime < nowSeconds) {

                        videoCallHistoryCallImageButton.setEnabled(true);
                        callicon.setImageResource(R.mipmap.icon_videocallactive);
                        calltext.setVisibility(View.VISIBLE);
                        calltext.setText(mContext.getString(R.string.start_call_now));

                    } else {
                        videoCallHistoryCallImageButton.setEnabled(false);
                    }
                    videoCallHistoryPayStatusContainer.setVisibility(View.VISIBLE);
                    // This holder may have shown Accept while the same item was pending at an
                    // earlier bind. Once the item is approved, Accept is hidden again for HCP
                    // requests.
                    if (!mItem.getRequestedBy().equalsIgnoreCase("Patient")) {
                        if (mItem.getRequestedBy().equalsIgnoreCase("HCP")) {
                            videoCallHistoryAccept.setVisibility(View.GONE);
                        }
                    }
                    strCallStatus = mContext.getString(R.string.scheduled);
                    dateRequested.setTime(Long.parseLong(mItem.getApproved_start_time()) * 1000);
                    from.setTime(Long.parseLong(mItem.getApproved_start_time()) * 1000);
                    to.setTime(Long.parseLong(mItem.getApproved_end_time()) * 1000);
                } else if (mItem.getStatus().equalsIgnoreCase("Completed")) {
                    videoCallHistoryHCPViewLog.setVisibility(View.VISIBLE);
                    // The prescription button appears only for a path that is non-null, longer
                    // than five characters and not "null". For example, "a.pdf", at exactly five
                    // characters, does not qualify.
                    if (mItem.getPrescriptionPdf() != null) {
                        if (mItem.getPrescriptionPdf().length() > 5) {
                            if (!mItem.getPrescriptionPdf().equals("null")) {
                                video_call_card_request_call_btn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    videoCallHistoryHCPRating.setVisibility(View.VISIBLE);
                    followUpVedioCall.setVisibility(View.VISIBLE);
                    videoCallHistoryPayStatusContainer.setVisibility(View.VISIBLE);
                    videoCallHistoryCallStatusContainer.setVisibility(View.VISIBLE);
                    // Hides the vitals block when all six fields are empty. It reads the views'
                    // current text, which is this item's vitals, or earlier text left in place
                    // when this item's value was "null".
                    if (bpValueone.getText().toString().length()<1&&pulseValueone.getText().toString().length()<1&&bpValuetwo.getText().toString().length()<1&&sugarValuetwo.getText().toString().length()<1&&tempValueone.getText().toString().length()<1&&sugarValueone.getText().toString().length()<1){
                        vitalsLay.setVisibility(View.GONE);
                    }else {
                        vitalsLay.setVisibility(View.VISIBLE);
                    }
                    // Completed calls reuse the scheduled label. Their window runs from the
                    // preferred start to the approved end. trim removes whitespace that
                    // Long.parseLong would otherwise reject.
                    strCallStatus = mContext.getString(R.string.scheduled);
                    dateRequested.setTime(Long.parseLong(mItem.getPreferred_from_time().trim()) * 1000);
                    from.setTime(Long.parseLong(mItem.getPreferred_from_time().trim()) * 1000);
                    to.setTime(Long.parseLong(mItem.getApproved_end_time().trim()) * 1000);
                } else if (mItem.getStatus().equalsIgnoreCase("Cancelled")) {
                    videoCallHistoryPayStatusContainer.setVisibility(View.VISIBLE);
                    videoCallHistoryCallStatusContainer.setVisibility(View.VISIBLE);
                    videoCallHistoryCancelrejectReasonContainer.setVisibility(View.VISIBLE);
                    videoCallHistoryCallrejectReasonLabel.setText(mContext.getString(R.string.reason_for_cancellation));
                    followUpVedioCall.setVisibility(View.VISIBLE);
                    strCallStatus = mContext.getString(R.string.requested);
                    dateRequested.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                    from.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                    to.setTime(Long.parseLong(mItem.getPreferred_to_time()) * 1000);
                    if (bpValueone.getText().toString().length()<1&&pulseValueone.getText().toString().length()<1&&bpValuetwo.getText().toString().length()<1&&sugarValuetwo.getText().toString().length()<1&&tempValueone.getText().toString().length()<1&&sugarValueone.getText().toString().length()<1){
                        vitalsLay.setVisibility(View.GONE);
                    }else {
                        vitalsLay.setVisibility(View.VISIBLE);
                    }
                } else if (mItem.getStatus().equalsIgnoreCase("Rejected")) {
                    videoCallHistoryPayStatusContainer.setVisibility(View.VISIBLE);
                    videoCallHistoryCallStatusContainer.setVisibility(View.VISIBLE);
                    videoCallHistoryCancelrejectReasonContainer.setVisibility(View.VISIBLE);
                    videoCallHistoryCallrejectReasonLabel.setText(mContext.getString(R.string.reason_for_rejection));
                    followUpVedioCall.setVisibility(View.VISIBLE);
                    strCallStatus = mContext.getString(R.string.requested);
                    dateRequested.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                    from.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                    to.setTime(Long.parseLong(mItem.getPreferred_to_time()) * 1000);
                    if (bpValueone.getText().toString().length()<1&&pulseValueone.getText().toString().length()<1&&bpValuetwo.getText().toString().length()<1&&sugarValuetwo.getText().toString().length()<1&&tempValueone.getText().toString().length()<1&&sugarValueone.getText().toString().length()<1){
                        vitalsLay.setVisibility(View.GONE);
                    }else {
                        vitalsLay.setVisibility(View.VISIBLE);
                    }
                } else if (mItem.getStatus().equalsIgnoreCase("Expired")) {
                    videoCallHistoryPayStatusContainer.setVisibility(View.VISIBLE);
                    videoCallHistoryCallStatusContainer.setVisibility(View.VISIBLE);
                    followUpVedioCall.setVisibility(View.VISIBLE);
                    strCallStatus = mContext.getString(R.string.requested);
                    dateRequested.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                    from.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                    to.setTime(Long.parseLong(mItem.getPreferred_to_time()) * 1000);
                    if (bpValueone.getText().toString().length()<1&&pulseValueone.getText().toString().length()<1&&bpValuetwo.getText().toString().length()<1&&sugarValuetwo.getText().toString().length()<1&&tempValueone.getText().toString().length()<1&&sugarValueone.getText().toString().length()<1){
                        vitalsLay.setVisibility(View.GONE);
                    }else {
                        vitalsLay.setVisibility(View.VISIBLE);
                    }
                } else if (mItem.getStatus().equalsIgnoreCase("Approved Lapsed")) {
                    videoCallHistoryPayStatusContainer.setVisibility(View.VISIBLE);
                    videoCallHistoryCallStatusContainer.setVisibility(View.VISIBLE);
                    followUpVedioCall.setVisibility(View.VISIBLE);
                    strCallStatus = mContext.getString(R.string.requested);
                    dateRequested.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                    from.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                    to.setTime(Long.parseLong(mItem.getPreferred_to_time()) * 1000);
                    if (bpValueone.getText().toString().length()<1&&pulseValueone.getText().toString().length()<1&&bpValuetwo.getText().toString().length()<1&&sugarValuetwo.getText().toString().length()<1&&tempValueone.getText().toString().length()<1&&sugarValueone.getText().toString().length()<1){
                        vitalsLay.setVisibility(View.GONE);
                    }else {
                        vitalsLay.setVisibility(View.VISIBLE);
                    }
                }

                // Everything from here runs for every status, provided the branch above did not
                // throw.
                textDrName.setText(mItem.getHCPName());
                video_call_history_appointmentId.setText(mItem.getId());
                // One preferences object is created per bind. The profile, reschedule and
                // follow-up listeners below capture it and read the country from it when clicked.
                AppPreferences mPrefs = new AppPreferences(mContext);
                // The date pattern depends on the stored country status. The text is the status
                // label, a space, then the formatted date.
                textRequestedDate.setText(strCallStatus + " " + Utils.getDateFormat(mPrefs.getCountryStatus()).format(dateRequested));
                // Both ends use Utils.displayTimeFormat, with the localized "to" string between
                // them.
                textPreferredCallTime.setText((Utils.displayTimeFormat.format(from.getTime()) + " " + mContext.getResources().getString(R.string.to) + " " + Utils.displayTimeFormat.format(to.getTime())));
                // The image path from the item is appended to the upload base, and Picasso fills
                // the round image asynchronously, after this method returns.
                Picasso.with(mContext)
                        .load("https://telehealth.example/MediaUploads/UserUpload/" + mItem.getHCPImage())
                        .into(videoCallHistoryDocImage);

                // These checks use contains, which is case-sensitive, unlike the equalsIgnoreCase
                // chain above, so a status in another case gets no status text. They are separate
                // ifs; "Approved Lapsed" contains none of the other words and sets only the lapsed
                // label.
                if (mItem.getStatus().contains("Expired")) {
                    videoCallHistoryCallStatus.setText(mContext.getResources().getString(R.string.expired_calls));
                }
                if (mItem.getStatus().contains("Completed")) {
                    videoCallHistoryCallStatus.setText(mContext.getResources().getString(R.string.completed_calls));
                }
                if (mItem.getStatus().contains("Cancelled")) {
                    videoCallHistoryCallStatus.setText(mContext.getResources().getString(R.string.cancelled_calls));
                }
                if (mItem.getStatus().contains("Rejected")) {
                    videoCallHistoryCallStatus.setText(mContext.getResources().getString(R.string.rejected_calls));
                }
                if (mItem.getStatus().contains("Approved Lapsed")) {
                    videoCallHistoryCallStatus.setText(mContext.getResources().getString(R.string.approved_lapsed));
                }

                // A transaction status other than null or "null" means a payment exists. The card
                // then shows that status and the full amount with the fee-paid label.
                if (mItem.getTransactionStatus() != null && !mItem.getTransactionStatus().equals("null")) {
                    videoCallHistoryPaymentStatus.setText(mItem.getTransactionStatus());
                    // "IN" selects the INR symbol string and "GH" the ghc string. Any other code,
                    // including "US", falls back to the USD symbol string.
                    if ((mPrefs.getCountryStatus().equals("IN"))) {
                        // With amount 500 and 30 minutes, the text is the fee-paid label, "500 ",
                        // the currency string, then " for 30 Min.".
                        videoCallHistoryRate.setText(mContext.getString(R.string.lbl_feepaid) + mItem.getAmount() + " " + mContext.getString(R.string.inrsymbole) + " for " + mItem.getAppointment_minute() + " Min.");

                    } else if ((mPrefs.getCountryStatus().equals("GH"))) {
                        videoCallHistoryRate.setText(mContext.getString(R.string.lbl_feepaid) + mItem.getAmount() + " " + mContext.getString(R.string.ghc) + " for " + mItem.getAppointment_minute() + " Min.");
                    } else {
                        videoCallHistoryRate.setText(mContext.getString(R.string.lbl_feepaid) + mItem.getAmount() + " " + mContext.getString(R.string.usdsymbole) + " for " + mItem.getAppointment_minute() + " Min.");
                    }

                    videoCallHistoryRate.setVisibility(View.VISIBLE);
                } else {
                    // With no payment on record, the fee text depends on who asked for the call,
                    // then on country and subscription. The comparison ignores case, so "HCP" and
                    // "hcp" both match.
                    if (mItem.getRequestedBy().equalsIgnoreCase("hcp")) {

                        // A discounted fee is shown only when the subscription flag is false and
                        // paymentRequired is exactly "1". Any other combination takes the zero-fee
                        // path below.
                        if (!mPrefs.getSubscription_type() && mItem.getPaymentRequired().equalsIgnoreCase("1")) {
                            if ((mPrefs.getCountryStatus().equals("IN"))) {
                                videoCallHistoryRate.setText(mContext.getString(R.string.lbl_fee) + mItem.getDiscounted_amount() + " " + mContext.getString(R.string.inrsymbole) + " for " + mItem.getAppointment_minute() + " Min.");

                            } else if ((mPrefs.getCountryStatus().equals("GH"))) {
                                videoCallHistoryRate.setText(mContext.getString(R.string.lbl_fee) + mItem.getDiscounted_amount() + " " + mContext.getString(R.string.ghc) + " for " + mItem.getAppointment_minute() + " Min.");
                            } else {
                                videoCallHistoryRate.setText(mContext.getString(R.string.lbl_fee) + mItem.getDiscounted_amount() + " " + mContext.getString(R.string.usdsymbole) + " for " + mItem.getAppointment_minute() + " Min.");
                            }
                        } else {
                            if ((mPrefs.getCountryStatus().equals("IN"))) {
                                videoCallHistoryRate.setText(mContext.getString(R.string.lbl_feepaid) + "  0 " + mContext.getString(R.string.inrsymbole) + " for " + mItem.getAppointment_minute() + " Min.");

                            } else if ((mPrefs.getCountryStatus().equals("GH"))) {
                                videoCallHistoryRate.setText(mContext.getString(R.string.lbl_feepaid) + "  0 " + mContext.getString(R.string.ghc) + " for " + mItem.getAppointment_minute() + " Min.");
                            } else {
                                videoCallHistoryRate.setText(mContext.getString(R.string.lbl_feepaid) + "  0 " + mContext.getString(R.string.usdsymbole) + " for " + mItem.getAppointment_minute() + " Min.");
                            }

                            // The zero-fee path also replaces the payment status with NA and shows
                            // the free label.
                            videoCallHistoryPaymentStatus.setText(mContext.getString(R.string.na));
                            video_call_card_request_call_btn_free.setVisibility(View.VISIBLE);
                        }
                    } else if (mPrefs.getCountryStatus().equals("US") && !mPrefs.getSubscription_type()) {
                        if (mItem.getStatus().equalsIgnoreCase("Pending")) {
                            videoCallHistoryRate.setText(mContext.getString(R.string.lbl_fee) + mItem.getDiscounted_amount() + " " + mContext.getString(R.string.usdsymbole) + " for " + mItem.getAppointment_minute() + " Min.");
                        } else {
                            // This repeats the outer transaction test, which was false to reach
                            // this branch, so this path leads to the zero fee and NA.
                            if (mItem.getTransactionStatus() != null && !mItem.getTransactionStatus().equals("null")) {
                                videoCallHistoryRate.setText(mContext.getString(R.string.lbl_fee) + mItem.getAmount() + " " + mContext.getString(R.string.usdsymbole) + " for " + mItem.getAppointment_minute() + " Min.");
                                videoCallHistoryPaymentStatus.setText(mItem.getTransactionStatus());
                            }else{
                                videoCallHistoryRate.setText(mContext.getString(R.string.lbl_feepaid) + "  0 " + mContext.getString(R.string.usdsymbole) + " for " + mItem.getAppointment_minute() + " Min.");
                                videoCallHistoryPaymentStatus.setText(mContext.getString(R.string.na));

                            }

                        }
                    }

                    else {
                        // The free label is shown only for Pending, Approved and Completed. The
                        // zero fee and NA below apply to every status on this path.
                        if((mItem.getStatus().equalsIgnoreCase("Pending")||mItem.getStatus().equalsIgnoreCase("Approved")||mItem.getStatus().equalsIgnoreCase("Completed"))){
                            video_call_card_request_call_btn_free.setVisibility(View.VISIBLE);
                        }

                        if ((mPrefs.getCountryStatus().equals("IN"))) {
                            videoCallHistoryRate.setText(mContext.getString(R.string.lbl_feepaid) + "  0 " + mContext.getString(R.string.inrsymbole) + " for " + mItem.getAppointment_minute() + " Min.");

                        } else if ((mPrefs.getCountryStatus().equals("GH"))) {
                            videoCallHistoryRate.setText(mContext.getString(R.string.lbl_feepaid) + "  0 " + mContext.getString(R.string.ghc) + " for " + mItem.getAppointment_minute() + " Min.");
                        } else {
                            videoCallHistoryRate.setText(mContext.getString(R.string.lbl_feepaid) + "  0 " + mContext.getString(R.string.usdsymbole) + " for " + mItem.getAppointment_minute() + " Min.");
                        }

                        videoCallHistoryPaymentStatus.setText(mContext.getString(R.string.na));
                    }
                }

                videoCallHistoryCallReason.setText(mItem.getReason());
                // The reason text is set for every status, but its container is visible only for
                // Cancelled and Rejected.
                videoCallHistoryCallRejectReason.setText(mItem.getCancelled_reason());
                // "Patient", in any case, is shown as the localized "you". Any other value is
                // shown as it arrives.
                if (mItem.getRequestedBy().equalsIgnoreCase("Patient")) {
                    videoCallHistoryCallRequestby.setText(mContext.getString(R.string.you));
                } else {
                    videoCallHistoryCallRequestby.setText(mItem.getRequestedBy());
                }


                // The call button is shown only for Approved items and enabled only once the start
                // time has passed, and a disabled view receives no clicks.
                videoCallHistoryCallImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //   Start Call By patient/....
                        JSONObject aLogDataObj = new JSONObject();
                        try {
                            AppPreferences mPrefes = new AppPreferences(mContext);
                            aLogDataObj.put("SessionId", mPrefes.getSessionId());
                            aLogDataObj.put("UserType", "Patient");
                            // The id is sent as an int. Integer.parseInt throws
                            // NumberFormatException on a non-numeric id, which the JSONException
                            // catch below does not handle.
                            aLogDataObj.put("AppointmentId", Integer.parseInt(mItem.getId()));
                            // The startCall constructor sends the request itself, so the new
                            // object is not kept.
                            new startCall(aLogDataObj, mItem.getHCPName(), mItem.getHCPImage());


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });

                // Opens the HCP profile for today's slots. preferDate and fromTime are both
                // today's date, formatted by country. ToTime is the epoch second of 23:59:00
                // today.
                videoCallHistoryHcpProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Date currentDate;
                        Calendar c = Calendar.getInstance();
                        currentDate = c.getTime();
                        Intent hcpInfo = new Intent(mContext, HCPProfileActivity.class);
                        hcpInfo.putExtra("hcpId", mItem.getHcp_id());
                        hcpInfo.putExtra("preferDate", Utils.getDateFormat(mPrefs.getCountryStatus()).format(currentDate));
                        hcpInfo.putExtra("fromTime", Utils.getDateFormat(mPrefs.getCountryStatus()).format(currentDate));
                        hcpInfo.putExtra("ToTime", getEndOfDayInMillis() / 1000);

                        mContext.startActivity(hcpInfo);

                    }
                });
                // Asks for the HCP's free blocks so a pending HCP request can be accepted. The
                // discounted amount travels as appointment_fee and is copied into every returned
                // block. Device_Timezone is the default zone id from TimeZone.getDefault().
                videoCallHistoryAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject aBlockDataObj = new JSONObject();
                        try {
                            aBlockDataObj.put("SessionId", new AppPreferences(mContext).getSessionId());
                            aBlockDataObj.put("HCP_Id", mItem.getHcp_id());
                            aBlockDataObj.put("AppointmentId", mItem.getId());
                            aBlockDataObj.put("appointment_fee", mItem.getDiscounted_amount());
                            aBlockDataObj.put("Device_Timezone", TimeZone.getDefault().getID());
                            new getAvailableCallBlocks(aBlockDataObj, "Pending");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Opens the seven-day schedule to reschedule this appointment. preferDate and
                // fromTime are the current epoch seconds as strings, and ToTime is the item's
                // preferred end. The follow-up handler instead sends formatted dates.
                videoCallHistoryReschedule.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Long nowSeconds = System.currentTimeMillis() / 1000;

                        Intent nextSevenDaySchedualActivity = new Intent(mContext, NextSevenDaySchedualActivity.class);
                        nextSevenDaySchedualActivity.putExtra("hcp_id", mItem.getHcp_id());
                        nextSevenDaySchedualActivity.putExtra("hcp_name", mItem.getHCPName());
                        nextSevenDaySchedualActivity.putExtra("designation", mItem.getHCP_designation());
                        nextSevenDaySchedualActivity.putExtra("degree", mItem.getHCP_degree());
                        // appointment_fee is display text: the discounted amount, a space, then
                        // the currency string chosen by the same country rule as the fee row.
                        if ((mPrefs.getCountryStatus().equals("IN"))) {
                            nextSevenDaySchedualActivity.putExtra("appointment_fee", mItem.getDiscounted_amount() + " "+ mContext.getString(R.string.inrsymbole));

                        } else if ((mPrefs.getCountryStatus().equals("GH"))) {
                            nextSevenDaySchedualActivity.putExtra("appointment_fee", mItem.getDiscounted_amount() + " "+ mContext.getString(R.string.ghc));
                        } else {
                            nextSevenDaySchedualActivity.putExtra("appointment_fee", mItem.getDiscounted_amount() + " "+ mContext.getString(R.string.usdsymbole));
                        }
                        nextSevenDaySchedualActivity.putExtra("appointment_minute", mItem.getAppointment_minute() + " Min.");
                        nextSevenDaySchedualActivity.putExtra("speciality", mItem.getHCPType());
                        nextSevenDaySchedualActivity.putExtra("image", mItem.getHCPImage());
                        nextSevenDaySchedualActivity.putExtra("roleName", mItem.getHcpRole());
                        nextSevenDaySchedualActivity.putExtra("preferDate", String.valueOf(nowSeconds));
                        nextSevenDaySchedualActivity.putExtra("fromTime", String.valueOf(nowSeconds));
                        nextSevenDaySchedualActivity.putExtra("ToTime", mItem.getPreferred_to_time());
                        nextSevenDaySchedualActivity.putExtra("appointmentId", mItem.getId());
                        nextSevenDaySchedualActivity.putExtra("callresone", mItem.getReason());
                        nextSevenDaySchedualActivity.putExtra("hcp_rating", mItem.getRating());
                        // The appointment id, reason and paymentRequired are passed only here; the
                        // follow-up handler passes none of them.
                        nextSevenDaySchedualActivity.putExtra("paymentRequired", mItem.getPaymentRequired());

                        mContext.startActivity(nextSevenDaySchedualActivity);

                    }
                });
                videoCallHistoryCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A pending item goes straight to the reason dialog. Any other status
                        // first checks the payment text shown on this card.
                        if (mItem.getStatus().equalsIgnoreCase("Pending")) {
                            // show cancel reason dialog.
                            openDialog(mItem.getId(), reject.getText().toString());
                        } else {
                            // The payment text compared here is what setItem placed in the view,
                            // either the server's transaction status or NA. "processing" or
                            // "success", in any case, triggers a non-refundable warning first.
                            if (videoCallHistoryPaymentStatus.getText().toString().equalsIgnoreCase("processing") ||
                                    videoCallHistoryPaymentStatus.getText().toString().equalsIgnoreCase("success")) {
                                // Touching outside does not close this warning. Only OK, which
                                // opens the reason dialog and then closes the warning, or Cancel,
                                // which just closes it, end it.
                                final Dialog two_buttons_dialog = new Dialog(mContext, R.style.ThemeDialogCustom);
                                two_buttons_dialog.setContentView(R.layout.two_buttons_dialog);
                                two_buttons_dialog.setCanceledOnTouchOutside(false);
                                two_buttons_dialog.show();

                                TextView alert_title = (TextView) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_title);
                                TextView alert_message = (TextView) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_message);
                                Button button_ok = (Button) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_ok);
                                Button button_cancel = (Button) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_cancel);

                                alert_title.setText(mContext.getString(R.string.alert));
                                String formattedMessage = mContext.getString(R.string.your_account_has_already_been_charged_cancelling_this_request_is_non_refundable);
                                alert_message.setGravity(Gravity.START);
                                alert_message.setText(formattedMessage);
                                button_ok.setText(mContext.getString(R.string.btn_ok));
                                button_cancel.setText(mContext.getString(R.string.cancel));

                                button_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openDialog(mItem.getId(), reject.getText().toString());
                                        two_buttons_dialog.dismiss();
                                    }
                                });
                                button_cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        two_buttons_dialog.dismiss();
                                    }
                                });
                            } else {
                                // show cancel reason dialog.
                                openDialog(mItem.getId(), reject.getText().toString());
                            }


                        }

                    }
                });
                videoCallHistorySubmitReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All three permissions must already be granted. If any is missing, the
                        // click does nothing and no permission request is made.
                        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(mContext, permissions)) {
                            Intent ReportSubmitIntent = new Intent(mContext, ReportSubmitionActivity.class);
                            ReportSubmitIntent.putExtra("appointmentId", mItem.getId());
                            ReportSubmitIntent.putExtra("hcpName", mItem.getHCPName());
                            mContext.startActivity(ReportSubmitIntent);
                        }

                    }
                });
                videoCallHistoryHCPRating.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppPreferences mPrefes = new AppPreferences(mContext);
                        // The patient's display name is built from the stored first and last names
                        // joined by a space. The rating request sends only the session and
                        // appointment id.
                        new GetHCPRating(mPrefes.getSessionId(), mItem.getId(), mItem.getHCPName(), mPrefes.getPatient().FirstName + " " + mPrefes.getPatient().LastName, mItem.getHCPImage());
                    }
                });

                videoCallHistorySubmitVitals.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppPreferences mPrefes = new AppPreferences(mContext);
                        // Reads the six fields' current text. The order matches the constructor's
                        // BP, Sugar, BPtwo, Sugartwo, Temperature, Pulse parameters.
                        new UpdateVitals(mPrefes.getSessionId(), mItem.getId(), bpValueone.getText() + "", sugarValueone.getText() + "", bpValuetwo.getText() + "", sugarValuetwo.getText() + "", tempValueone.getText() + "", pulseValueone.getText() + "");
                    }
                });

                videoCallHistoryHCPViewLog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppPreferences mPrefes = new AppPreferences(mContext);
                        new GetCallLog(mPrefes.getSessionId(), mItem.getId(), TimeZone.getDefault().getID(), mItem.getHCPName());
                        // The view becomes unclickable right after the request is sent. It becomes
                        // clickable again only through the close button of the log dialog that
                        // GetCallLog shows.
                        videoCallHistoryHCPViewLog.setClickable(false);
                    }
                });
                video_call_card_request_call_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ProgressDialog progress = new ProgressDialog(mContext);
                        progress.setMessage("A message");
                        progress.setIndeterminate(true);
                        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progress.setCancelable(true);
                        DownloadTask downloadTask;
                        AppPreferences mPrefes = new AppPreferences(mContext);
                        Date preferredFromDate = new Date();
                        // The preferred start time in seconds is converted to a Date. Formatted by
                        // country, it forms part of both the duplicate check and the file name.
                        preferredFromDate.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                        String startDate = Utils.getDateFormat(mPrefes.getCountryStatus()).format(dateRequested);
                        // The check gets the patient id and the preferred start time in the same
                        // country-specific format as the file name below.
                        if (!Utils.checkPrescription(mPrefes.getPatientPatientId(), Utils.getDateTimeFormat(mPrefes.getCountryStatus()).format(preferredFromDate))) {
                            if (mItem.getHCPImage().length() > 1) {
                                // With HCP name "Dr A", formatted time T and image "p.jpg", the
                                // name is "Dr A_T_p.jpg". The image part is appended only when its
                                // name is longer than one character. writeResponseBodyToDisk then
                                // turns "/" into "-" and adds ".pdf".
                                downloadTask = new DownloadTask(mContext, mPrefes.getPatientPatientId(), mItem.getHCPName() + "_" + Utils.getDateTimeFormat(mPrefes.getCountryStatus()).format(preferredFromDate) + "_" + mItem.getHCPImage());
                            } else {
                                downloadTask = new DownloadTask(mContext, mPrefes.getPatientPatientId(), mItem.getHCPName() + "_" + Utils.getDateTimeFormat(mPrefes.getCountryStatus()).format(preferredFromDate));
                            }

                            // The prescription path is passed to the task, which uses it as the
                            // Retrofit path relative to the server base.
                            downloadTask.execute(mItem.getPrescriptionPdf());

                            // Cancelling stops the task; once startDownload has enqueued the
                            // Retrofit call, that call runs on its own.
                            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    downloadTask.cancel(true);
                                }
                            });
                        } else {
                            // Shown when Utils.checkPrescription reports a file for this patient
                            // and time already exists, so nothing is downloaded.
                            Toast.makeText(mContext, mContext.getString(R.string.this_prescription_is_already_downloaded), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // Opens the seven-day schedule for a new call with the same HCP. The date extras
                // are today's date, formatted by country, and ToTime is 23:59:00 today in epoch
                // seconds. No appointment id or reason is passed.
                followUpVedioCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Date fromTime = new Date();
                        Date currentDate;
                        Calendar c = Calendar.getInstance();
                        currentDate = c.getTime();
                        Intent nextSevenDaySchedualActivity = new Intent(mContext, NextSevenDaySchedualActivity.class);
                        nextSevenDaySchedualActivity.putExtra("hcp_id", mItem.getHcp_id());
                        nextSevenDaySchedualActivity.putExtra("hcp_name", mItem.getHCPName());
                        nextSevenDaySchedualActivity.putExtra("hcp_rating", mItem.getRating());
                        nextSevenDaySchedualActivity.putExtra("designation", mItem.getHCP_designation());
                        nextSevenDaySchedualActivity.putExtra("degree", mItem.getHCP_degree());
                        if ((mPrefs.getCountryStatus().equals("IN"))) {
                            nextSevenDaySchedualActivity.putExtra("appointment_fee", mItem.getDiscounted_amount() + " "+ mContext.getString(R.string.inrsymbole));

                        } else if ((mPrefs.getCountryStatus().equals("GH"))) {
                            nextSevenDaySchedualActivity.putExtra("appointment_fee", mItem.getDiscounted_amount() + " "+ mContext.getString(R.string.ghc));
                        } else {
                            nextSevenDaySchedualActivity.putExtra("appointment_fee", mItem.getDiscounted_amount() + " "+ mContext.getString(R.string.usdsymbole));
                        }
                        nextSevenDaySchedualActivity.putExtra("appointment_minute", mItem.getAppointment_minute() + " Min.");
                        nextSevenDaySchedualActivity.putExtra("speciality", mItem.getHCPType());
                        nextSevenDaySchedualActivity.putExtra("image", mItem.getHCPImage());
                        nextSevenDaySchedualActivity.putExtra("roleName", mItem.getHcpRole());
                        nextSevenDaySchedualActivity.putExtra("preferDate", Utils.getDateFormat(mPrefs.getCountryStatus()).format(currentDate));
                        nextSevenDaySchedualActivity.putExtra("fromTime", Utils.getDateFormat(mPrefs.getCountryStatus()).format(currentDate));
                        nextSevenDaySchedualActivity.putExtra("ToTime", getEndOfDayInMillis() / 1000);

                        mContext.startActivity(nextSevenDaySchedualActivity);

                    }
                });
            } catch (Exception e) {
                // Any failure in the status, text or listener section lands here. The card keeps
                // whatever was set before the failure, and listeners from an earlier bind stay
                // attached.
                e.printStackTrace();
            }
        }

        /**
         * Uses the default time zone of Calendar.getInstance, so "today" is the device's local
         * day.
         */
        public long getStartOfDayInMillis() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTimeInMillis();
        }


        /**
         * From a midnight M, the result is M + 86,400,000 − 60,000 = M + 86,340,000 ms, which is
         * 23:59:00 on a 24-hour day. Callers divide by 1000 to get epoch seconds.
         */
        public long getEndOfDayInMillis() {
            // Add one day's time to the beginning of the day.
            // 24 hours * 60 minutes * 60 seconds * 1000 milliseconds = 1 day
            // Subtract one minute to get the end of the current day.
            return getStartOfDayInMillis() + (24 * 60 * 60 * 1000) - 60000;
        }


        /**
         * Saves the six vitals for one appointment. The constructor sends the POST and
         * notifySuccess updates this card's submit button. Here code 1 means saved and 2 means
         * signed out, unlike the other requests, where 1 signs out.
         */
        private class UpdateVitals implements VolleyInterface {
            String sessionId;
            String id;
            String bp;
            String bptwo;
            String sugar;
            String sugartwo;
            String temperature;
            String pulse;

            public UpdateVitals(String sessID, String appointmentid, String BP, String Sugar, String BPtwo, String Sugartwo, String Temperature, String Pulse) {
                this.sessionId = sessID;
                this.id = appointmentid;
                this.bp = BP;
                this.bptwo = BPtwo;
                this.sugar = Sugar;
                this.sugartwo = Sugartwo;
                this.temperature = Temperature;
                this.pulse = Pulse;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("SessionId", sessionId);
                    jsonObject.put("appointmentId", id);
                    // "120" and "80" become "120/80". Two empty fields are still sent, as "/".
                    jsonObject.put("Bp", bp + "/" + bptwo);
                    jsonObject.put("Sugar", sugar + "/" + sugartwo);
                    jsonObject.put("Pulse", pulse);
                    jsonObject.put("Temperature", temperature);

                    // A new Volley helper is made for each request, with this object as the
                    // callback that receives the reply.
                    new VolleyPostRequest(this, mContext).makePOSTRequest("https://telehealth.example/mobileappointment/updateVitals", jsonObject, mContext);
                    Utils.showProgressDialog(mContext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void notifySuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int status = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");
                    switch (status) {
                        case 0:
                            Utils.showMessageDialog(mContext, message);

                            break;
                        case 1: {
                            // After a successful save the button is disabled and greyed. The text
                            // watchers enable it again on the next non-empty edit.
                            videoCallHistorySubmitVitals.setEnabled(false);
                            videoCallHistorySubmitVitals.setBackgroundColor(pulseValueone.getContext().getResources().getColor(R.color.grayDivider));
                            break;
                        }

                        case 2:
                            Utils.showMessageDialog(mContext, message);

                            Utils.signOut(mContext);
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String error) {
            }
        }


        /**
         * Fetches the call log of one appointment and shows it in a dialog with a list. Its reply
         * also decides whether the view-log button is made clickable again.
         */
        private class GetCallLog implements VolleyInterface {

            String sessionId, id, timeZone, hcpName;

            public GetCallLog(String strSessionId, String appointmentId, String strTimeZone, String hcp_name) {
                sessionId = strSessionId;
                id = appointmentId;
                timeZone = strTimeZone;
                hcpName = hcp_name;
                JSONObject jObjt = new JSONObject();
                try {

                    jObjt.put("SessionId", sessionId);
                    jObjt.put("AppointmentId", id);
                    // Sends the device zone id so that the server can express the log times in it.
                    jObjt.put("TimeZone", timeZone);
                    new VolleyPostRequest(this, mContext).makePOSTRequest("https://telehealth.example/mobileappointment/GetAppointmentCallLog", jObjt, mContext);
                    Utils.showProgressDialog(mContext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifySuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int status = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");
                    switch (status) {
                        case 0:
                            // The dialog is shown before the entries are parsed. A parse error
                            // therefore leaves it open with only the HCP name, and without a close
                            // listener.
                            final Dialog hcpCallLogDialog = new Dialog(mContext, R.style.ThemeDialogCustom);
                            hcpCallLogDialog.setContentView(R.layout.appointment_call_log_dialog);
                            hcpCallLogDialog.setCanceledOnTouchOutside(false);
                            hcpCallLogDialog.show();

                            TextView call_log_dialog_hcp_name = (TextView) hcpCallLogDialog.findViewById(R.id.call_log_dialog_hcp_name);
                            TextView noLogtext = (TextView) hcpCallLogDialog.findViewById(R.id.call_log_dialog_nologtext);
                            RecyclerView call_log_dialog_recycler = (RecyclerView) hcpCallLogDialog.findViewById(R.id.call_log_dialog_recycler);
                            Button call_log_dialog_close = (Button) hcpCallLogDialog.findViewById(R.id.call_log_dialog_close);

                            call_log_dialog_hcp_name.setText(hcpName);
                            JSONArray jDataArray = jsonObject.getJSONArray("data");
                            // The "no log" text is hidden only when there is at least one entry,
                            // so an empty array keeps it visible.
                            if (jDataArray.length() != 0) {
                                 noLogtext.setVisibility(View.GONE);
                            }
                            ArrayList<AppointmentCallLogDataObject> appointmentCallLogDataObjectArrayList = new ArrayList<>();
                            // Each entry carries four string fields. A missing key throws
                            // JSONException, which ends parsing for the whole list.
                            for (int i = 0; i < jDataArray.length(); i++) {

                                AppointmentCallLogDataObject aclDataObject = new AppointmentCallLogDataObject();
                                JSONObject jObjDataJsonObject = jDataArray.getJSONObject(i);

                                aclDataObject.setStartTime(jObjDataJsonObject.getString("StartTime"));
                                aclDataObject.setDuration(jObjDataJsonObject.getString("Duration"));
                                aclDataObject.setInitiatedBy(jObjDataJsonObject.getString("InitiatedBy"));
                                aclDataObject.setStatus(jObjDataJsonObject.getString("Status"));
                                appointmentCallLogDataObjectArrayList.add(aclDataObject);
                            }

                            call_log_dialog_recycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                            call_log_dialog_recycler.setAdapter(new AppointmentCallLogRecyclerAdapter(appointmentCallLogDataObjectArrayList));

                            call_log_dialog_close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hcpCallLogDialog.dismiss();
                                    // Closing the dialog is the only place that makes the view-log
                                    // button clickable again after the request.
                                    videoCallHistoryHCPViewLog.setClickable(true);

                                }
                            });


                            break;
                        case 1:
                            Utils.showMessageDialog(mContext, message);
                            // Code 1 signs out here, as in most requests of this class; only
                            // UpdateVitals treats 1 as success.
                            Utils.signOut(mContext);


                            break;
                        case 2:
                            Utils.showMessageDialog(mContext, message);

                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String error) {
            }
        }


        /**
         * Loads the saved rating for a completed appointment and shows it in an editable dialog.
         * The three yes/no answers live in these fields. They start as "1", follow the radio
         * groups, and are sent by SaveAppointmentRatings when OK is pressed.
         */
        public class GetHCPRating implements VolleyInterface {
            String sessionId, id;
            String patientName;
            /**
             * Holds "1" for yes and "0" for no. The other two answer fields below use the same
             * encoding.
             */
            String patientLookingAnswer = "1";
            String zaldabexUseAgain = "1";
            String zaldabexRecommendation = "1";
            String hcpName;
            String imageHcp;

            public GetHCPRating(String sessID, String appointmentid, String hcp_name, String patient_name, String image) {
                sessionId = sessID;
                id = appointmentid;
                hcpName = hcp_name;
                patientName = patient_name;
                imageHcp = image;
                JSONObject object = new JSONObject();
                try {
                    object.put("SessionId", sessionId);
                    object.put("AppointmentId", id);
                    new VolleyPostRequest(this, mContext).makePOSTRequest("https://telehealth.example/mobileappointment/GetAppointmentRating", object, mContext);
                    Utils.showProgressDialog(mContext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifySuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int status = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");
                    switch (status) {
                        case 0:

                            final Dialog dialog = new Dialog(mContext, R.style.ThemeDialogCustom);
                            dialog.setContentView(R.layout.rating_dialog);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                            TextView ratehcptext = (TextView) dialog.findViewById(R.id.ratehcptext);
                            TextView rateVal = (TextView) dialog.findViewById(R.id.rateVal);
                            CircleImageView rating_dialog_hcp_image = (CircleImageView) dialog.findViewById(R.id.pm_profile_picture);
                            TextView rating_dialog_hcp_name = (TextView) dialog.findViewById(R.id.rating_dialog_hcp_name);
                            final AppCompatRatingBar dialog_hcp_rating = (AppCompatRatingBar) dialog.findViewById(R.id.dialog_hcp_rating);
                            final AppCompatRatingBar dialog_video_rating = (AppCompatRatingBar) dialog.findViewById(R.id.dialog_video_rating);
                            final EditText rating_dialog_feedback = (EditText) dialog.findViewById(R.id.rating_dialog_feedback);
                            Button rating_dialog_ok = (Button) dialog.findViewById(R.id.rating_dialog_ok);
                            Button rating_dialog_cancel = (Button) dialog.findViewById(R.id.rating_dialog_cancel);
                            final RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.rg);
                            final RadioGroup rg2 = (RadioGroup) dialog.findViewById(R.id.rg2);
                            final RadioGroup rg3 = (RadioGroup) dialog.findViewById(R.id.rg3);
                            // The first button of each group maps to "1" and the second to "0".
                            // The listeners are attached before the server values are applied
                            // below, so those checks also set the fields.
                            rg.setOnCheckedChangeListener(
                                    new RadioGroup.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(RadioGroup arg0, int id) {
                                            switch (id) {
                                                case R.id.rb:

                                                    rg.check(R.id.rb);

                                                    patientLookingAnswer = "1";
                                                    break;
                                                case R.id.rb2:
                                                    rg.check(R.id.rb2);
                                                    patientLookingAnswer = "0";
                                                    break;
                                            }

                                        }
                                    });
                            rg2.setOnCheckedChangeListener(
                                    new RadioGroup.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(RadioGroup arg0, int id) {
                                            switch (id) {
                                                case R.id.rb3:

                                                    rg2.check(R.id.rb3);

                                                    zaldabexUseAgain = "1";
                                                    break;
                                                case R.id.rb4:
                                                    rg2.check(R.id.rb4);
                                                    zaldabexUseAgain = "0";

                                                    break;
                                            }

                                        }
                                    });
                            rg3.setOnCheckedChangeListener(
                                    new RadioGroup.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(RadioGroup arg0, int id) {
                                            switch (id) {
                                                case R.id.rb5:

                                                    rg3.check(R.id.rb5);

                                                    zaldabexRecommendation = "1";
                                                    break;
                                                case R.id.rb6:
                                                    rg3.check(R.id.rb6);
                                                    zaldabexRecommendation = "0";
                                                    break;
                                            }

                                        }
                                    });

                            JSONObject ratingData = jsonObject.getJSONObject("data");
                            float hcp;
                            float tech;
                            try {
                                // A rating that is not a number jumps to the catch before the
                                // three answers are read. Both ratings become 0, and the groups
                                // keep their layout state while the fields stay "1".
                                hcp = Float.parseFloat(ratingData.getString("Hcprating"));
                                tech = Float.parseFloat(ratingData.getString("Techrating"));
                                // Only "0" means no. Any other value, including "null", is treated
                                // as yes.
                                if (ratingData.getString("patientLookingAnswer").equals("0")) {

                                    patientLookingAnswer = "0";
                                    rg.check(R.id.rb2);
                                } else {

                                    patientLookingAnswer = "1";
                                    rg.check(R.id.rb);
                                }
                                if (ratingData.getString("zaldabexUseAgain").equals("0")) {

                                    zaldabexUseAgain = "0";
                                    rg2.check(R.id.rb4);
                                } else {

                                    zaldabexUseAgain = "1";
                                    rg2.check(R.id.rb3);
                                }
                                if (ratingData.getString("zaldabexRecommendation").equals("0")) {

                                    zaldabexRecommendation = "0";
                                    rg3.check(R.id.rb6);
                                } else {

                                    zaldabexRecommendation = "1";
                                    rg3.check(R.id.rb5);
                                }
                            } catch (NumberFormatException e) {
                                hcp = 0;
                                tech = 0;
                            }
                            String feedBack = ratingData.getString("Patientfeedback");
                            Picasso.with(mContext).load("https://telehealth.example/MediaUploads/UserUpload/" + imageHcp).into(rating_dialog_hcp_image);
                            // The question reads the patient name, the localized phrase, the HCP
                            // name and a question mark, joined with no extra spaces.
                            ratehcptext.setText(patientName + mContext.getString(R.string.would_you_recommend) + hcpName + "?");
                            rating_dialog_hcp_name.setText(hcpName);
                            dialog_hcp_rating.setRating(hcp);
                            dialog_video_rating.setRating(tech);
                            rating_dialog_feedback.setText(feedBack);
                            // The cast truncates, so 3.5 stars shows the 3-star text. A rating
                            // below 1 leaves the label as the layout sets it.
                            int rate = (int) dialog_hcp_rating.getRating();
                            if (rate == 1) {
                                rateVal.setVisibility(View.VISIBLE);

                                rateVal.setText(mContext.getString(R.string.never));
                            } else if (rate == 2) {
                                rateVal.setVisibility(View.VISIBLE);

                                rateVal.setText(mContext.getString(R.string.probably_not));
                            } else if (rate == 3) {
                                rateVal.setVisibility(View.VISIBLE);

                                rateVal.setText(mContext.getString(R.string.maybe));
                            } else if (rate == 4) {
                                rateVal.setVisibility(View.VISIBLE);

                                rateVal.setText(mContext.getString(R.string.probably));
                            } else if (rate == 5) {
                                rateVal.setVisibility(View.VISIBLE);

                                rateVal.setText(mContext.getString(R.string.highly));
                            }
                            // Applies the same star-to-text mapping each time the HCP rating
                            // changes, whether the user or code changed it.
                            dialog_hcp_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                    int rate = (int) dialog_hcp_rating.getRating();
                                    if (rate == 1) {
                                        rateVal.setVisibility(View.VISIBLE);

                                        rateVal.setText(mContext.getString(R.string.never));
                                    } else if (rate == 2) {
                                        rateVal.setVisibility(View.VISIBLE);

                                        rateVal.setText(mContext.getString(R.string.probably_not));
                                    } else if (rate == 3) {
                                        rateVal.setVisibility(View.VISIBLE);

                                        rateVal.setText(mContext.getString(R.string.maybe));
                                    } else if (rate == 4) {
                                        rateVal.setVisibility(View.VISIBLE);

                                        rateVal.setText(mContext.getString(R.string.probably));
                                    } else if (rate == 5) {
                                        rateVal.setVisibility(View.VISIBLE);

                                        rateVal.setText(mContext.getString(R.string.highly));
                                    }
                                    System.out.println("Rate for Module is" + rate);
                                }
                            });

                            rating_dialog_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Both ratings must be non-zero. For example, HCP 4 with video
                                    // 0 shows the minimum-rating message and keeps the dialog
                                    // open.
                                    if ((dialog_hcp_rating.getRating() != 0) && (dialog_video_rating.getRating() != 0)) {
                                        // The video rating goes out as the tech rating and the HCP
                                        // rating as the HCP rating. String.valueOf turns 4f into
                                        // "4.0".
                                        new SaveAppointmentRatings(sessionId, id, String.valueOf(dialog_video_rating.getRating()), String.valueOf(dialog_hcp_rating.getRating()), rating_dialog_feedback.getText().toString(), patientLookingAnswer, zaldabexUseAgain, zaldabexRecommendation);
                                        dialog.dismiss();
                                    } else {
                                        Utils.showMessageDialog(mContext, mContext.getString(R.string.please_enter_minimum_rating));
                                    }
                                }
                            });

                            rating_dialog_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });


                            break;
                        case 1:
                            Utils.showMessageDialog(mContext, message);
                            Utils.signOut(mContext);


                            break;
                        case 2:
                            Utils.showMessageDialog(mContext, message);

                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String error) {
            }
        }


        /**
         * Sends the ratings, feedback and three answers for one appointment. Success only shows
         * the server message as a toast, so the card itself does not change.
         */
        public class SaveAppointmentRatings implements VolleyInterface {


            public SaveAppointmentRatings(String sessionID, String id, String techRating, String hcpRating, String feedBack, String patientLookingAnswer, String zaldabexUseAgain, String zaldabexRecommendation) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("SessionId", sessionID);
                    jsonObject.put("AppointmentId", id);
                    jsonObject.put("Techrating", techRating);
                    jsonObject.put("Hcprating", hcpRating);
                    jsonObject.put("Patientfeedback", feedBack);
                    jsonObject.put("patientLookingAnswer", patientLookingAnswer);
                    jsonObject.put("zaldabexUseAgain", zaldabexUseAgain);
                    jsonObject.put("zaldabexRecommendation", zaldabexRecommendation);
                    new VolleyPostRequest(this, mContext).makePOSTRequest("https://telehealth.example/mobileappointment/SaveAppointmentRating", jsonObject, mContext);
                    Utils.showProgressDialog(mContext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifySuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int status = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");
                    switch (status) {
                        case 0:
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Utils.showMessageDialog(mContext, message);
                            Utils.signOut(mContext);

                            break;
                        case 2:
                            Utils.showMessageDialog(mContext, message);

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String error) {
            }
        }
    }


    /**
     * A plain holder for one call-log entry, with all four values kept as the strings received
     * from the server.
     */
    public class AppointmentCallLogDataObject {
        private String startTime, duration, initiatedBy, status;

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getInitiatedBy() {
            return initiatedBy;
        }

        public void setInitiatedBy(String initiatedBy) {
            this.initiatedBy = initiatedBy;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Shows call-log entries in the log dialog, one card per entry, in the order of the server's
     * array.
     */
    public class AppointmentCallLogRecyclerAdapter extends RecyclerView.Adapter<AppointmentCallLogRecyclerAdapter.CallLogViewHolder> {

        private ArrayList<AppointmentCallLogDataObject> appointmentCallLogDataObjectArrayList;

        public AppointmentCallLogRecyclerAdapter(ArrayList<AppointmentCallLogDataObject> aCallDataObjectArrayList) {
            this.appointmentCallLogDataObjectArrayList = aCallDataObjectArrayList;
        }

        @Override
        public CallLogViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_log_card, parent, false);
            return new CallLogViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AppointmentCallLogRecyclerAdapter.CallLogViewHolder holder, final int position) {
            holder.setItem(appointmentCallLogDataObjectArrayList.get(position));
        }

        @Override
        public int getItemCount() {
            return appointmentCallLogDataObjectArrayList.size();
        }

        public class CallLogViewHolder extends RecyclerView.ViewHolder {
            private TextView call_log_dialog_card_starttime, call_log_dialog_card_duration, call_log_dialog_card_initiatedby, call_log_dialog_card_status;
            public View v;

            /**
             * v and itemView are the same view, so the lookups below find their children in the
             * same card.
             */
            public CallLogViewHolder(View itemView) {
                super(itemView);
                v = itemView;
                call_log_dialog_card_starttime = (TextView) itemView.findViewById(R.id.call_log_dialog_card_starttime);
                call_log_dialog_card_duration = (TextView) v.findViewById(R.id.call_log_dialog_card_duration);
                call_log_dialog_card_initiatedby = (TextView) v.findViewById(R.id.call_log_dialog_card_initiatedby);
                call_log_dialog_card_status = (TextView) v.findViewById(R.id.call_log_dialog_card_status);
            }

            public void setItem(final AppointmentCallLogDataObject aclDataObject) {

                call_log_dialog_card_starttime.setText(aclDataObject.getStartTime());
                call_log_dialog_card_duration.setText(aclDataObject.getDuration());
                call_log_dialog_card_initiatedby.setText(aclDataObject.getInitiatedBy());
                call_log_dialog_card_status.setText(aclDataObject.getStatus());
            }
        }
    }

    /**
     * Asks for a reason and then hands the cancellation to the hosting screen. cancelOrReject is
     * the card's reject text. It becomes the status and chooses whether the body names
     * cancelled_by or rejected_by.
     */
    private void openDialog(final String strAppointmentId, final String cancelOrReject) {
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.dialog_ask_call_cancel_reason);
        final EditText editCallCancelReason = (EditText) dialog.findViewById(R.id.editCallCancelReason);
        View ok = dialog.findViewById(R.id.btnOk);
        View cancel = dialog.findViewById(R.id.btnCancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a reason of only spaces counts as empty. The field then
                // shows an error and the dialog stays open.
                String strCancelReason = editCallCancelReason.getText().toString().trim();

                if (strCancelReason.isEmpty()) {
                    editCallCancelReason.setError(mContext.getString(R.string.please_enter_a_reason_for_cancellation));

                } else {

                    dialog.dismiss();
                    AppPreferences mPrefs = new AppPreferences(mContext);
                    JSONObject cancleRequestObject = new JSONObject();
                    try {

                        cancleRequestObject.put("SessionId", mPrefs.getSessionId());
                        cancleRequestObject.put("AppointmentId", strAppointmentId);
                        // Only text equal to "cancel", in any case, produces cancelled_by. Every
                        // other text, such as a localized reject label, produces rejected_by.
                        if (cancelOrReject.equalsIgnoreCase("cancel")) {
                            cancleRequestObject.put("cancelled_by", "Patient");
                        } else {
                            cancleRequestObject.put("rejected_by", "Patient");
                        }
                        cancleRequestObject.put("status", cancelOrReject);
                        cancleRequestObject.put("cancelled_reason", strCancelReason);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only a VideocallHistoryActivity sends the request, through its cancelCall
                    // with the "Pending" key. With any other context the dialog closes and nothing
                    // is sent.
                    if (mContext instanceof VideocallHistoryActivity) {
                        ((VideocallHistoryActivity) mContext).cancelCall(cancleRequestObject, "Pending");
                    }
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Fetches an HCP's free blocks for a pending appointment and shows them in a two-column
     * dialog. Each block takes the appointment id and fee from the request this object sent.
     */
    public class getAvailableCallBlocks implements VolleyInterface {
        VolleyInterface mRequestCallback = this;
        VolleyPostRequest mVolleyService = new VolleyPostRequest(mRequestCallback, mContext);
        private JSONObject jsonObject;

        public getAvailableCallBlocks(JSONObject jsonObject, String strCallKey) {

            Utils.printLogs("getAvailableCallBlocks");
            this.jsonObject = jsonObject;
            mVolleyService.makePOSTRequest("https://telehealth.example/mobileappointment/GetAvailableBlockOfAppointment", jsonObject, mContext);
            Utils.showProgressDialog(mContext);


        }

        @Override
        public void notifySuccess(String data) {
            // The progress dialog is closed before the reply is read, so it closes even when
            // parsing fails.
            Utils.dismissProgressDialog();
            if (data != null && !data.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String message = jsonObject.getString("message");
                    switch (jsonObject.getInt("success")) {
                        case 0: {
                            Utils.printLogs("call success 0");
                            //success
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            if (dataArray.length() > 0) {
                                ArrayList<CallAvailabilityBlockDTO> availabilityBlockDTOS = new ArrayList<>();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject aBlock = dataArray.getJSONObject(i);
                                    CallAvailabilityBlockDTO aBlockObj = new CallAvailabilityBlockDTO();
                                    aBlockObj.blockTitle = aBlock.getString("BlockTitle");
                                    aBlockObj.approvedStartTime = aBlock.getLong("BlockStartTime");
                                    aBlockObj.approvedEndTime = aBlock.getLong("BlockEndTime");
                                    aBlockObj.BlockStatus = aBlock.getString("BlockStatus");
                                    // The appointment id and fee come from this object's own
                                    // request, not from the block, so every block carries the same
                                    // two values.
                                    aBlockObj.AppointmentId = this.jsonObject.getString("AppointmentId");

                                    aBlockObj.appointment_fee = this.jsonObject.getString("appointment_fee");
                                    // paymentRequired is read per block as an int. A non-integer
                                    // value throws, and the whole reply is then dropped by the
                                    // catch.
                                    aBlockObj.paymentRequired = aBlock.getInt("paymentRequired");

                                    availabilityBlockDTOS.add(aBlockObj);


                                }

                                // The dialog opens only when at least one block arrived. An empty
                                // array with code 0 shows nothing at all.
                                if (availabilityBlockDTOS.size() > 0) {
                                    showAvailableBlocks(availabilityBlockDTOS);
                                }
                            }
                            break;
                        }

                        case 1: {
                            Utils.showMessageDialog(mContext, message);
                            Utils.signOut(mContext);
                            Utils.dismissProgressDialog();
                            break;
                        }
                        case 2: {
                            Utils.showMessageDialog(mContext, message);
                            break;
                        }
                        // Code 3 opens the blocks dialog with an empty list, whose title becomes
                        // the no-availability text, and then shows the server message on top of
                        // it.
                        case 3: {
                            ArrayList<CallAvailabilityBlockDTO> availabilityBlockDTOS = new ArrayList<>();
                            showAvailableBlocks(availabilityBlockDTOS);

                            Utils.showMessageDialog(mContext, message);
                            break;
                        }
                        case 4: {
                            Utils.showMessageDialog(mContext, message);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void notifyError(String error) {
        }
    }

    /**
     * The title is the availability text when there are blocks and the no-availability text when
     * the list is empty. The blocks fill a two-column grid, and the close icon dismisses the
     * dialog.
     */
    private void showAvailableBlocks(ArrayList<CallAvailabilityBlockDTO> blocks) {
        final Dialog dlg = new Dialog(mContext, R.style.ThemeDialogCustom);
        dlg.setContentView(R.layout.dialog_show_call_available_blocks);


        CustomTextView tvAlert = (CustomTextView) dlg.findViewById(R.id.Availability);
        if (blocks.size() > 0) {
            tvAlert.setText(mContext.getString(R.string.availability));

        } else {
            tvAlert.setText(mContext.getString(R.string.no_availability_found));

        }
        RecyclerView gridView = (RecyclerView) dlg.findViewById(R.id.callsBlocksRecyclerView);
        gridView.setLayoutManager(new GridLayoutManager(mContext, 2));
        RecyclerView.Adapter adapter = new CallsAvailableBlocksRecyclerAdapter(mContext, blocks);
        gridView.setAdapter(adapter);

        dlg.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }


    // Downloads a file by its path, inserted unencoded after the base URL
    interface FileHandlerService {
        @GET("{fullUrl}")
        Call<ResponseBody> downloadFile(@Path(encoded = true, value = "fullUrl") String fileUrl);
    }

    /**
     * fileName and UserName are passed through unchanged to writeResponseBodyToDisk. UserName is
     * the patient id that DownloadTask received and names the target folder.
     */
    private void startDownload(String fileUrl, String fileName, String UserName) {
        // Retrofit requires the base URL to end in "/" and resolves the path against it. The host
        // goes through the server setting, as every request of the app does. The callbacks run on
        // the main thread, where they show their toasts.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(VolleyPostRequest.serverUrl("https://telehealth.example/"))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
        FileHandlerService handlerService = retrofit.create(FileHandlerService.class);
        Call<ResponseBody> serverRequest = handlerService.downloadFile(fileUrl);
        // enqueue returns at once, and the body is read and written inside onResponse, which then
        // says whether the prescription was downloaded.
        serverRequest.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any non-2xx status skips writing and shows the failure toast.
                if (response.isSuccessful()) {
                    ResponseBody serverResponse = response.body();
                    // The body is read and written here on the callback thread, which is the main
                    // thread. The toast reports the result of that write.
                    if (writeResponseBodyToDisk(serverResponse, fileName, UserName)) {
                        System.out.println(response + "-- -- - - --  -" + call);
                        Toast.makeText(mContext, mContext.getString(R.string.prescription_downloaded_successfully), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.prescription_download_failed), Toast.LENGTH_LONG).show();
                    }
                } else {
                    //When the server returned an unsuccessful response
                    System.out.println(response + "-- -- - - --  -" + call);
                    Toast.makeText(mContext, mContext.getString(R.string.prescription_download_failed), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                //When the call fails
                System.out.println(t + " ------- --------- --  -- - --  " + call);
                t.printStackTrace();
                Toast.makeText(mContext, mContext.getString(R.string.prescription_download_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Copies the body into "<external storage>/<UserName>/<fileName with '/' as '-'>.pdf" and
     * returns true only when the whole body was written and both streams closed cleanly.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, String fileName, String UserName) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] fileReader = new byte[4096];

            // OkHttp reports -1 when the length is unknown. The value is only used in the progress
            // log.
            long fileSize = body.contentLength();
            long fileSizeDownloaded = 0;
            // The folder is created only when storage permission is granted and storage is
            // writable. Otherwise, unless the folder already exists, opening the output file
            // throws IOException and false is returned.
            if (isStoragePermissionGranted() && Utils.isExternalStorageWritable()) {
                Utils.createFolder(UserName);
            }
            inputStream = body.byteStream();
            File userFolder = new File(Environment.getExternalStorageDirectory() + "/" + UserName);
            // The name holds a date such as "14/05/2024 10:30 AM"; a file name cannot hold "/",
            // so it is written as "-" (Utils.checkPrescription looks for it the same way).
            File outputFile = new File(userFolder, fileName.replace("/", "-") + ".pdf");
            // Canonical paths resolve "." and ".." parts. A file name that would land outside
            // the user folder fails this prefix check and is reported as a failed write. The
            // trailing separator stops a sibling folder whose name only starts with the user
            // folder's name from passing.
            if (!outputFile.getCanonicalPath().startsWith(userFolder.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            outputStream = new FileOutputStream(outputFile);

            while (true) {
                // read returns -1 at the end. A body of 10,000 bytes arrives as chunks of 4096,
                // 4096 and 1808, and the log shows the running total against the reported size.
                int read = inputStream.read(fileReader);
                if (read == -1) {
                    break;
                }
                outputStream.write(fileReader, 0, read);
                fileSizeDownloaded += read;
                Log.d("Downloaded File", "file download: " + fileSizeDownloaded + " of " + fileSize);
            }
            outputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A return in the finally block replaces the try's result, so a failure while
                // closing turns a finished write into false.
                return false;
            }
        }
    }

    /**
     * Below API 23 the install-time grant counts and this returns true. From API 23 on, a missing
     * grant starts the system request with code 1 and returns false at once. The answer arrives
     * later at the Activity, which is why mContext must be an Activity.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Storage Permission", "Permission is granted");
                return true;
            } else {

                Log.v("Storage Permission", "Permission is revoked");
                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Storage Permission", "Permission is granted");
            return true;
        }
    }


    /**
     * Shows a start toast, then only enqueues the Retrofit call. The task therefore finishes long
     * before the file is written, and the result toasts come from startDownload's callbacks. The
     * second constructor argument is the folder name and the third is the file name.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private String fileName, userName;

        public DownloadTask(Context context, String UserName, String fileName) {
            this.context = context;
            this.fileName = fileName;
            this.userName = UserName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the toast can be shown directly.
            Toast.makeText(mContext, mContext.getString(R.string.downloaded_started), Toast.LENGTH_LONG).show();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }


        @Override
        protected String doInBackground(String... sUrl) {
            try {
                // Concatenating with "" turns a null path into the text "null" rather than
                // throwing.
                String fileFullPath = "" + sUrl[0];
                startDownload(fileFullPath, fileName, userName);
            } catch (Exception e) {
                // The exception text becomes the task result; onPostExecute only calls super, so
                // nothing else reads it.
                return e.toString();
            }
            return null;
        }
    }

}
