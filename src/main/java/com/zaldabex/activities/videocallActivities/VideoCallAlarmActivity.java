/*
 * Shows a full-screen incoming video call alarm that rings over the lock screen and lets the
 * patient accept or decline. onCreate reads the launch extras to pick one of two paths: a pushed
 * call that already carries a session and token, which gets an auto-close timer and a ring-started
 * report, or a scheduled call described by a CallDTO. A button tap stops the ringtone and cancels
 * the timer, then posts a Busy, Accept or Start request through the inner VolleyInterface classes,
 * whose callbacks open the call screen or the request screen. A one-second poll of the shared
 * Utils.callStatus closes the screen once it reads CallEnd.
 */
package com.zaldabex.activities.videocallActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.zaldabex.R;
import com.zaldabex.Structure.CallDTO;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.ApplicationContextProvider;
import com.zaldabex.utils.Constants;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCallAlarmActivity extends AppCompatActivity implements Constants, View.OnClickListener {
    private static final String TAG = "VideoCallAlarmActivity";


    private String strTokboxSessionId;
    private String strToken;
    private String strCallAppointmentId;

    /**
     * Replaced with a new MediaPlayer on each startAlarm call, because stopAlarmSound releases the
     * current one and a released player cannot be started again.
     */
    private MediaPlayer mPlayer;

    private String strCallerName;
    /**
     * Set only on the pushed-call path in onCreate and left null otherwise, which is why onClick
     * checks it before removing the auto-close runnable.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Seconds, parsed from the RingingTime extra and scaled to milliseconds when the auto-close
     * runnable is posted.
     */
    private int ringingTime;
    private AppPreferences mPrefs;
    private Handler handlerCallStatus;
    /**
     * Holds the most recently posted poll, because changeCallStatus assigns it on every
     * reschedule; onDestroy removes it to end the loop.
     */
    private Runnable runableCallStatus;
    private Activity mActivity;
    /**
     * Starts as the text "null", the same marker the extras check in onCreate compares against, so
     * an id that never arrived can be told apart from a real one.
     */
    String IdLog = "null";
    String HcpImage = "null";

    private String apiKEY;
    String type = "null";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inner request classes and listeners use this as their context for requests, toasts,
        // dialogs and intents.
        mActivity = VideoCallAlarmActivity.this;

        mPrefs = new AppPreferences(VideoCallAlarmActivity.this);
        new PhoneCallListener();

        setContentView(R.layout.activity_alarm_videocall);

        Window window = this.getWindow();
        if (window != null) {
            // Lets the alarm appear over the lock screen and dismiss the keyguard, so an incoming
            // call can be answered without unlocking first.
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            // Wakes the display and keeps it on while the alarm is showing.
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Clears the shared status first so that a CallEnd left over from an earlier call cannot
        // close this alarm at the first poll.
        Utils.callStatus = "";
        // onResume runs after onCreate and calls startAlarm again; that second call sees this
        // player playing, stops and releases it, then starts a fresh one.
        startAlarm();

        handlerCallStatus = new Handler();
        // Starts the once-per-second check of Utils.callStatus that closes this screen when the
        // call ends elsewhere.
        changeCallStatus();

        findViewById(R.id.btnBusy).setOnClickListener(this);
        findViewById(R.id.btnStart).setOnClickListener(this);

        TextView textPatientName = findViewById(R.id.textPatientName);
        TextView textCallAlarm = findViewById(R.id.textCallAlarm);
        TextView textAlarmTitle = findViewById(R.id.textAlarmTitle);

        textPatientName.setText(getResources().getString(R.string.lbl_hello) + " " +
                mPrefs.getPatient().FirstName);

        // A missing extra reads as the text "null" and keeps its default, so each extra that is
        // present is read even when another one is absent.
        try {
            if (!String.valueOf(getIntent().getExtras().get("click")).equals("null")) {
                type = getIntent().getExtras().get("click").toString();
            }
            if (!String.valueOf(getIntent().getExtras().get("IdLog")).equalsIgnoreCase("null")) {
                IdLog = getIntent().getExtras().get("IdLog").toString();
            }

            if (!String.valueOf(getIntent().getExtras().get("HCPImage")).equalsIgnoreCase("null")) {
                HcpImage = getIntent().getExtras().get("HCPImage").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the app is not in the foreground, the notification whose id arrives as the
        // notificationId string extra is cancelled so it does not stay after this screen opens.
        if (!ApplicationContextProvider.IS_APP_IN_FOREGROUND) {
            String notificationId = getIntent().getExtras().get("notificationId").toString();
            NotificationManagerCompat.from(VideoCallAlarmActivity.this).cancel(Integer.parseInt(notificationId));
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            strTokboxSessionId = getIntent().getExtras().getString("TokboxSessionId");
            apiKEY = getIntent().getExtras().getString("APIKey");
            // A Token extra marks a pushed call that already has a session to join; without it the
            // launch describes a scheduled call.
            if (extras.containsKey("Token")) {
                strToken = getIntent().getExtras().getString("Token");
                strCallAppointmentId = getIntent().getExtras().getString("AppointmentId");
                strCallerName = getIntent().getExtras().getString("CallerName");

                // RingingTime arrives as a string of seconds; for example "30" becomes 30, and
                // below 30 * 1000 = 30000 ms is the delay before the screen finishes by itself.
                ringingTime = Integer.parseInt(
                        getIntent().getExtras().getString("RingingTime"));

                textAlarmTitle.setText(strCallerName);
                textCallAlarm.setText(getResources().getString(R.string.lbl_calling));

                Utils.callStatus = "";
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                };
                // Unless a button tap removes this runnable first, the alarm closes once the
                // ringing time has passed.
                handler.postDelayed(runnable, ringingTime * 1000);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("SessionId", mPrefs.getSessionId());
                    jsonObject.put("UserType", "Patient");
                    jsonObject.put("AppointmentId", Integer.parseInt(strCallAppointmentId));
                    } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The constructor sends the POST at once, telling the server this device has
                // started ringing.
                new ringStarted(jsonObject);
            }
            else {
                // The scheduled-call path takes the name and appointment from the serialized
                // CallDTO; the session id stays null here, so Start will request a new call rather
                // than accept one, and no auto-close timer is set.
                CallDTO videoCallInfo = (CallDTO) extras.get("VideoCall");
                strCallerName = videoCallInfo.HCP_Name;
                strCallAppointmentId = videoCallInfo.appointmentId;

                textAlarmTitle.setText(strCallerName);
                textCallAlarm.setText(getResources().getString(R.string.lbl_call_alarm));

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("SessionId", mPrefs.getSessionId());
                    jsonObject.put("UserType", "Patient");
                    jsonObject.put("AppointmentId", videoCallInfo.appointmentId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Leaves a Crashlytics breadcrumb for this path and calls Utils.logfile.
                FirebaseCrashlytics.getInstance().log("6"+"VideoCallAlarmActivity"+"onCreate");
                Utils.logfile();
            }




        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Silences the ring whenever the screen leaves the foreground; onResume starts a new
        // player when it returns.
        stopAlarmSound();
    }

    @Override
    protected void onResume() {
        super.onResume();

        startAlarm();
    }

    @Override
    public void onClick(View v) {

        // The ring is silenced and the auto-close timer cancelled before any request, so the timer
        // cannot finish the screen while a request is still in flight.
        stopAlarmSound();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

        // Only the Start path below uses this base request; Busy and Accept build their own with
        // the IdLog added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SessionId", mPrefs.getSessionId());
            jsonObject.put("UserType", "Patient");
            jsonObject.put("AppointmentId", Integer.parseInt(strCallAppointmentId));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (v.getId()) {
            case R.id.btnBusy:
                JSONObject busyRequest = new JSONObject();
                try {
                    busyRequest.put("SessionId", mPrefs.getSessionId());
                    busyRequest.put("UserType", "Patient");
                    busyRequest.put("AppointmentId", Integer.parseInt(strCallAppointmentId));
                    // Sent as the string received, which is the text "null" when no IdLog extra
                    // came with the launch.
                    busyRequest.put("IdLog", IdLog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new makeStatusBusy(busyRequest);
                break;
            case R.id.btnStart:

                // A null session id means the scheduled-call path, where the server must create
                // the call; with a session already present the call is only accepted.
                if (strTokboxSessionId == null) {
                    new startCall(jsonObject, strCallerName);
                } else {
                    JSONObject acceptRequest = new JSONObject();
                    try {
                        acceptRequest.put("SessionId", mPrefs.getSessionId());
                        acceptRequest.put("UserType", "Patient");
                        acceptRequest.put("AppointmentId", Integer.parseInt(strCallAppointmentId));
                        // IdLog is sent as a number here, and left out when none arrived. The
                        // busy request sends it as the string received.
                        acceptRequest.put("IdLog", Integer.parseInt(IdLog));
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                    new acceptCall(acceptRequest);
                }

                 break;
            default:
                break;
        }
    }


    // Plays the default ringtone in a loop
    private void startAlarm() {
        try {

            // The device's default ringtone is used, so the alarm follows the user's chosen ring
            // sound.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            try {
                // On the first call mPlayer is null, and after stopAlarmSound it has been
                // released; in both cases isPlaying throws and the empty catch lets the method
                // carry on to build a new player.
                if(mPlayer.isPlaying()){
                    mPlayer.stop();
                    mPlayer.release();
                }

            } catch (Exception e) {

            }

            mPlayer=null;
           mPlayer = new MediaPlayer();
            mPlayer.setDataSource(this, uri);
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Playing on the ring stream makes the volume follow the phone's ringer setting rather
            // than media volume.
            mPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            if (!mPlayer.isPlaying()) {
                mPlayer.setVolume(1,1);
                // Looping keeps the ringtone going until stopAlarmSound runs; prepare is
                // synchronous, so start only runs once the source is loaded.
                mPlayer.setLooping(true);
                mPlayer.prepare();
                mPlayer.start();

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void stopAlarmSound() {
        try {

            // Stops looping playback, resets and releases the native player; any exception is
            // logged rather than thrown, so pausing and tapping never crash on a player in a bad
            // state.
            if (this.mPlayer != null) {
                this.mPlayer.stop();
                this.mPlayer.setLooping(false);
                this.mPlayer.reset();
                this.mPlayer.release();
            }
        } catch (Exception e) {


            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the pending poll stops the chain, since each run posts the next one; without
        // this the loop would keep reading the status after the activity is gone.
        if (handlerCallStatus != null) {
            if (runableCallStatus != null) {
                handlerCallStatus.removeCallbacks(runableCallStatus);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void changeCallStatus() {
        // The runnable is assigned to the field as it is posted, so the field names the one
        // currently waiting.
        handlerCallStatus.postDelayed(runableCallStatus= new Runnable() {
            @Override
            public void run() {

                Utils.printLogs("changeCallStatus Utils.isRingingCall "+Utils.callStatus);
                // CallEnd is set in Utils.callStatus by code elsewhere; the comparison ignores
                // case.
                if (Utils.callStatus.equalsIgnoreCase("CallEnd")) {
                    Toast.makeText(getApplication(), Utils.callStatus, Toast.LENGTH_LONG).show();
                    Utils.printLogs("call end*-*");
                    // The 2000 ms delay leaves the toast on screen before this alarm is replaced
                    // by the request screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Utils.printLogs("call alarm finish");
                            Utils.callStatus = "";
                            Intent intentCallFinish = new Intent(mActivity, VideoCallRequestActivity_New.class);
                            // CLEAR_TOP brings back an existing request screen and removes any
                            // screens above it rather than stacking another copy.
                            intentCallFinish.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentCallFinish);
                            finish();
                        }
                    }, 2000);
                } else {
                    // No end yet, so another check is posted one second later; the chain continues
                    // until CallEnd or onDestroy.
                    changeCallStatus();
                }
            }
        },1000);

    }

   @Override
    public void onBackPressed() {
        //do nothing
    }

    /**
     * Starts a call on the server for the scheduled-call path; the constructor posts the request
     * and shows a progress dialog, and the server's session, token, IdLog and API key are passed
     * on to the call screen.
     */
    private class startCall implements VolleyInterface {
        VolleyInterface mResultCallback = null;
        VolleyPostRequest mVolleyService;
        private JSONObject jsonObject;
        private String name;

        public startCall(JSONObject jsonObject, String name) {
            mResultCallback = this;
            mVolleyService = new VolleyPostRequest(mResultCallback,mActivity);
            this.jsonObject = jsonObject;

            this.name = name;
            mVolleyService.makePOSTRequest("https://telehealth.example/mobilecall/StartCall", jsonObject,mActivity);
            Utils.showProgressDialog(mActivity);

        }


        @Override
            public void notifySuccess(String response) {
                if (response != null && !response.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.getString("message");

                        // Unlike the accept response, both message codes here show the message and
                        // then close the alarm.
                        switch (jsonObject.getInt("success")) {
                            case 0: // success
                                Utils.printLogs("call success 0");
                                JSONObject output = jsonObject.getJSONObject("data");

                                String strTokboxSessionId, strToken;
                                strTokboxSessionId = output.getString("TokboxSessionId");
                                strToken = output.getString("Token");

                                Intent intent = new Intent(mActivity, VideoCallingNewActivity.class);
                                intent.putExtra("TokboxSessionId", strTokboxSessionId);
                                intent.putExtra("Token", strToken);
                                intent.putExtra("CallerName", name);
                                // AppointmentId is read back from the request body that was sent;
                                // getString yields the stored number as text.
                                intent.putExtra("AppointmentId", this.jsonObject.getString("AppointmentId"));
                                intent.putExtra("IdLog", output.getString("IdLog"));
                                intent.putExtra("APIKey", output.getString("APIKey"));
                                // The call screen shows this status until the call ends. It
                                // polls for "CallEnd" and opens the rating itself, so this
                                // screen closes rather than going home over the rating.
                                Utils.callStatus = getApplicationContext().getResources().getString(R.string.lbl_connecting);
                                startActivity(intent);
                                finish();
                                break;
                            //logout
                            case 1:
                                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                                Utils.signOut(mActivity);
                                break;
                            //show message
                            case 2:
                                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                            //Failed
                            default:
                                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        @Override
        public void notifyError(String error) {
            // Network errors only show a dialog; the screen stays open with the ring already
            // stopped by onClick.
            Utils.showMessageDialog(mActivity, error);
        }
    }


    /**
     * Confirms acceptance of a pushed call; the session, token, key and caller name all come from
     * the launch extras, so the server response is only checked for its success code.
     */
    private class acceptCall implements VolleyInterface {
        VolleyInterface mResultCallback = null;
        VolleyPostRequest mVolleyService;
        private JSONObject jsonObject;

        public acceptCall(JSONObject jsonObject) {
            mResultCallback = this;
            mVolleyService = new VolleyPostRequest(mResultCallback,mActivity);
            this.jsonObject = jsonObject;
            mVolleyService.makePOSTRequest("https://telehealth.example/mobilecall/CallAccepted", jsonObject,mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            if (response != null && !response.equals("")) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");


                    switch (jsonObject.getInt("success")) {
                        case 0: // success
                            Utils.printLogs("call success 0");
                            Intent intent = new Intent(mActivity, VideoCallingNewActivity.class);
                            intent.putExtra("Token", strToken);
                            intent.putExtra("TokboxSessionId", strTokboxSessionId);
                            intent.putExtra("AppointmentId", strCallAppointmentId);
                            // The image extra is forwarded only when one arrived, checked against
                            // the same "null" marker.
                            if (!HcpImage.equals("null")) {
                                 intent.putExtra("HCPImage", HcpImage);
                            }
                            intent.putExtra("CallerName", strCallerName);
                            intent.putExtra("IdLog", IdLog);
                            intent.putExtra("APIKey", apiKEY);
                            Utils.callStatus = getApplicationContext().getResources().getString(R.string.lbl_connecting);
                            startActivity(intent);
                            finish();
                            break;
                        //logout
                        case 1:
                            // On a non-success reply the progress dialog is dismissed and the
                            // alarm stays open, so the patient can tap a button again.
                            Utils.dismissProgressDialog();
                            Utils.signOut(mActivity);
                            break;
                        //show message
                        case 2:
                          Utils.dismissProgressDialog();
                            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                            break;
                        //Failed
                        default:
                            Utils.dismissProgressDialog();
                            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                            break;
                    }

                } catch (Exception e) {
                    // A reply that cannot be parsed also dismisses the dialog, so the screen is
                    // not left blocked.
                    Utils.dismissProgressDialog();
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void notifyError(String error) {
            Utils.showMessageDialog(mActivity, error);
        }

    }

    /**
     * Tells the server the patient is busy and declines the call, sending the IdLog received with
     * the launch.
     */
    private class makeStatusBusy implements VolleyInterface {
        VolleyInterface mResultCallback = null;
        VolleyPostRequest mVolleyService;
        private JSONObject jsonObject;

        public makeStatusBusy(JSONObject jsonObject) {
            mResultCallback = this;
            mVolleyService = new VolleyPostRequest(mResultCallback,mActivity);
            this.jsonObject = jsonObject;
            mVolleyService.makePOSTRequest("https://telehealth.example/mobilecall/MakeStatusBusy", jsonObject,mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            if (response != null && !response.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");

                    switch (jsonObject.getInt("success")) {
                        case 0: // success
                            Utils.printLogs("call success 0");

                            Toast.makeText(mActivity, "call disconnected", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(mActivity, VideoCallRequestActivity_New.class);
                            // NEW_TASK with CLEAR_TASK replaces the whole task with the request
                            // screen, so the alarm and anything beneath it are removed.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            break;
                        case 1:
                            //logout
                            Utils.signOut(mActivity);
                            break;
                        //Failed
                        default:
                            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void notifyError(String error) {
            Utils.showMessageDialog(mActivity, error);
        }
    }

    /**
     * Reports that ringing has started; a success reply changes nothing on screen, while code 1
     * signs the user out and other codes show the server message.
     */
    private class ringStarted implements VolleyInterface {
        VolleyInterface mResultCallback = null;
        VolleyPostRequest mVolleyService;
        private JSONObject jsonObject;

        public ringStarted(JSONObject jsonObject) {
            mResultCallback = this;
            mVolleyService = new VolleyPostRequest(mResultCallback,mActivity);
            this.jsonObject = jsonObject;
            mVolleyService.makePOSTRequest("https://telehealth.example/mobilecall/RingStarted", jsonObject,mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            if (response != null && !response.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");

                    switch (jsonObject.getInt("success")) {
                        case 0: // success
                            Utils.printLogs("call success 0");

                            break;
                        //logout
                        case 1:
                            Utils.signOut(mActivity);
                            break;
                        //Failed
                        default:
                            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void notifyError(String error) {
            Utils.showMessageDialog(mActivity, error);
        }

    }

    /**
     * Shows a short toast for each telephony state it receives; the three states are checked in
     * separate if statements.
     */
    public class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                //when Ringing

                Log.e("CallstartusDuring", "Ringing");
                Toast.makeText(mActivity, "Ringing", Toast.LENGTH_SHORT).show();
            }
            if (state == TelephonyManager.CALL_STATE_OFFHOOK){
                Log.e("CallstartusDuring", "Ringing");
                Toast.makeText(mActivity, "offhuk", Toast.LENGTH_SHORT).show();
            }

            if (state == TelephonyManager.CALL_STATE_IDLE){
                Log.e("CallstartusDuring", "Ringing");
                Toast.makeText(mActivity, "IDle mode", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*---------------  Phone call Listener  ------------------*/
    public class MyPhoneStateListener extends PhoneStateListener {
        Context context;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            super.onCallStateChanged(state, incomingNumber);

            // Shows a long toast naming the new state, using the context field; any other state
            // value shows nothing.
            switch (state) {

                case TelephonyManager.CALL_STATE_IDLE:

                    Toast.makeText(context, "Phone state Idle", Toast.LENGTH_LONG).show();

                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:

                    Toast.makeText(context, "Phone state Off hook", Toast.LENGTH_LONG).show();

                    break;

                case TelephonyManager.CALL_STATE_RINGING:

                    Toast.makeText(context, "Phone state Ringing", Toast.LENGTH_LONG).show();

                    break;
            }
        }
    }

}
