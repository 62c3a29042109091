package com.zaldabex.activities.videocallActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.zaldabex.R;
import com.zaldabex.activities.setting.RatingReview;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The app's own call screen for the session and token it is handed. It shows the caller and the
 * call state (Utils.callStatus, set by the caller before starting this screen) and keeps
 * BackgroundCallUpdateService running while the call is on. No video SDK is used, so the media
 * itself is not shown. The call ends on the hang-up button or when Utils.callStatus becomes
 * "CallEnd"; then the service stops and RatingReview opens for the appointment.
 *
 * Extras: TokboxSessionId, Token, AppointmentId, CallerName, and optionally IdLog, APIKey and
 * HCPImage. The service's notification opens this screen with no extras at all; it then shows the
 * call that is still on, from the extras this screen got when that call started.
 */
public class VideoCallingNewActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "VideoCallingNewActivity";

    /**
     * The extras of the call that is on. The notification's intent carries none, and its
     * CLEAR_TOP replaces the running screen with a new one, so they are kept here until the call
     * ends.
     */
    private static Bundle ongoingCall;

    private Activity mActivity;
    private AppPreferences mPrefs;

    private String strTokboxSessionId;
    private String strToken;
    private String strAppointmentId;
    private String strCallerName = "";
    private String strIdLog;
    private String strApiKey;
    private String strHcpImage;

    private TextView textCallStatus;
    private Handler handlerCallStatus;
    private Runnable runableCallStatus;
    /** Set once the call is ended, so a hang-up and the poll cannot both end it. */
    private boolean callEnded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = VideoCallingNewActivity.this;
        mPrefs = new AppPreferences(mActivity);
        setContentView(R.layout.activity_video_calling_new);
        // Keep the display on while the call is on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            ongoingCall = new Bundle(extras);
        } else {
            extras = ongoingCall;
        }
        if (extras != null) {
            strTokboxSessionId = extras.getString("TokboxSessionId");
            strToken = extras.getString("Token");
            strAppointmentId = extras.getString("AppointmentId");
            if (extras.getString("CallerName") != null) {
                strCallerName = extras.getString("CallerName");
            }
            strIdLog = extras.getString("IdLog");
            strApiKey = extras.getString("APIKey");
            strHcpImage = extras.getString("HCPImage");
        }
        Utils.printLogs(TAG + " session " + strTokboxSessionId + " appointment " + strAppointmentId
                + " IdLog " + strIdLog);

        TextView textCallerName = findViewById(R.id.textCallerName);
        textCallStatus = findViewById(R.id.textCallStatus);
        CircleImageView ivCallerPic = findViewById(R.id.ivCallerPic);
        Button btnEndCall = findViewById(R.id.btnEndCall);
        btnEndCall.setOnClickListener(this);

        textCallerName.setText(strCallerName);
        // The image is a file name under the upload folder; "null" is how some callers send none.
        if (strHcpImage != null && !strHcpImage.equals("") && !strHcpImage.equalsIgnoreCase("null")) {
            Picasso.with(mActivity)
                    .load("https://telehealth.example/MediaUploads/UserUpload/" + strHcpImage)
                    .fit()
                    .into(ivCallerPic);
        }
        showCallStatus();

        Utils.startStopCallServices(mActivity, true);

        handlerCallStatus = new Handler();
        changeCallStatus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnEndCall) {
            endCall();
        }
    }

    /**
     * Back is ignored while the call is on; the screen closes through hang-up or the call-end
     * poll, as the ringing screen does.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the poll stops here. The notification's CLEAR_TOP destroys this screen while the
        // call goes on, so the service is left running.
        if (handlerCallStatus != null && runableCallStatus != null) {
            handlerCallStatus.removeCallbacks(runableCallStatus);
        }
    }

    /** Shows Utils.callStatus; while it is empty the layout's text stays. */
    private void showCallStatus() {
        if (Utils.callStatus != null && !Utils.callStatus.equals("")) {
            textCallStatus.setText(Utils.callStatus);
        }
    }

    /**
     * Polls Utils.callStatus every 1000 ms, shows it, and ends the call when it reads "CallEnd"
     * (case-insensitive).
     */
    private void changeCallStatus() {
        handlerCallStatus.postDelayed(runableCallStatus = new Runnable() {
            @Override
            public void run() {
                Utils.printLogs("VideoCallingNewActivity callStatus " + Utils.callStatus);
                if (Utils.callStatus != null && Utils.callStatus.equalsIgnoreCase("CallEnd")) {
                    endCall();
                } else {
                    showCallStatus();
                    changeCallStatus();
                }
            }
        }, 1000);
    }

    /**
     * Stops the on-call service, marks the call ended, opens the rating screen for the
     * appointment (when there is one) and closes this screen.
     */
    private void endCall() {
        if (callEnded) {
            return;
        }
        callEnded = true;
        if (runableCallStatus != null) {
            handlerCallStatus.removeCallbacks(runableCallStatus);
        }
        Utils.startStopCallServices(mActivity, false);
        Utils.callStatus = "CallEnd";
        ongoingCall = null;

        if (strAppointmentId != null) {
            Intent intent = new Intent(mActivity, RatingReview.class);
            intent.putExtra("strAppoinmentId", strAppointmentId);
            intent.putExtra("strCallerName", strCallerName);
            intent.putExtra("PatientName", mPrefs.getPatient().FirstName);
            intent.putExtra("HCPImage", strHcpImage);
            startActivity(intent);
        }
        finish();
    }
}
