/*
 * Lets the user replace their account mobile number through a two-step OTP exchange with the
 * backend. The activity wires up the country picker, the number field, the OTP field and two
 * buttons. Pressing the OTP button builds a GETOTP object, whose constructor posts the full
 * international number and starts an 80-second resend countdown. Pressing the change button builds
 * a ChangeNumberApi object, which posts the number, the stored session id and the typed code. Each
 * inner request class passes itself to its own VolleyPostRequest, so server replies reach its own
 * notifySuccess or notifyError rather than the activity's.
 */
package com.zaldabex.activities.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zaldabex.R;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hbb20.CountryCodePicker;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileNumberActivity extends AppCompatActivity implements View.OnClickListener, VolleyInterface {

    private static final String TAG = "ChangeMobileNumberActivity";
    EditText mobileNumber, EnteredOTP;
    Button GetOTP, ChangeNumber;
    CountryCodePicker countryCodePicker;
    VolleyInterface mResultCallback;
    VolleyPostRequest mVolleyService;
    JSONObject postParameter;
    String getOtpData;
    PhoneNumberFormattingTextWatcher textWatcher;
    /**
     * Built once in timer() and restarted by each OTP request; its onFinish is what makes the OTP
     * button usable again after GETOTP disables it.
     */
    CountDownTimer downTimer;
    TextView TimeShow;
    private Activity mActivity;
    private AppPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chnage_mobile_number);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(getResources().getString(R.string.change_mobile_action_title));
        mActivity = this;
        mPrefs = new AppPreferences(this);
        mResultCallback = this;
        // This helper reports to the activity-level notifySuccess, which only logs the reply; the
        // OTP and change requests use helpers owned by their inner classes instead.
        mVolleyService = new VolleyPostRequest(this, mActivity);

        // Views are bound here before any click handler or timer tick can reach them, since those
        // callbacks dereference GetOTP, ChangeNumber and TimeShow.
        initialization();
        countryCodePicker.getSelectedCountryCode();
        timer();
        textWatcher = new PhoneNumberFormattingTextWatcher("US");

        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {


            }
        });

        // Records a breadcrumb in Crashlytics so crash reports show that this screen was created.
        FirebaseCrashlytics.getInstance().log("6" + TAG + "" + "onCreate");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {/*Adding Home Button Item Menu Bar to go to home Screen*/
        getMenuInflater().inflate(R.menu.homemenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {/*Back to the Home Screen*/
        // The home item comes from R.menu.homemenu and jumps back to VideoCallRequestActivity_New
        // with clear flags; any other item falls through to the superclass.
        if (item.getItemId() == R.id.home) {
            Intent i = new Intent(ChangeMobileNumberActivity.this, VideoCallRequestActivity_New.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            return true;

        }
        return super.onOptionsItemSelected(item);


    }

    private void timer() {
        // 80,000 ms in total with a tick each second; each tick turns the remaining time into
        // minutes and seconds, e.g. 75,000 ms left is 75 s, shown as "1 : 15", while 65,000 ms
        // shows "1 : 5" because seconds are not zero-padded.
        downTimer = new CountDownTimer(80000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                TimeShow.setText(getResources().getString(R.string.resend_otp) + "  " + millisUntilFinished / 1000 / 60 + " : " + (millisUntilFinished / 1000) % 60);
            }

            @Override
            public void onFinish() {
                // When the countdown ends the label is cleared and the OTP button returns to full
                // opacity and becomes clickable, allowing a resend.
                TimeShow.setText("");
                GetOTP.setEnabled(true);
                GetOTP.setAlpha(1);

            }
        };

    }

    private void initialization() {
        countryCodePicker = findViewById(R.id.countrycodepicker);
        mobileNumber = findViewById(R.id.mobilenumber);
        GetOTP = findViewById(R.id.verifywithotp);
        GetOTP.setOnClickListener(this);

        ChangeNumber = findViewById(R.id.chnagenumber);
        ChangeNumber.setOnClickListener(this);
        TimeShow = findViewById(R.id.timerTime);
        EnteredOTP = findViewById(R.id.enterOTP);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verifywithotp:
                // The GETOTP constructor itself sends the request, so the new object is not
                // stored; the change button is enabled at the same moment, before any OTP reply
                // has arrived.
                new GETOTP();
                ChangeNumber.setEnabled(true);
                ChangeNumber.setAlpha(1);
                break;
            case R.id.chnagenumber:
                // Likewise the ChangeNumberApi constructor posts the change request at once, using
                // whatever OTP text is currently entered.
                new ChangeNumberApi();
                break;
            case R.id.resendOtp:
                // Posts postParameter to the OTP endpoint through the activity-level helper, whose
                // reply goes only to the outer notifySuccess.
                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makePOSTRequest("https://api.example/mobilepatient/RequestOTP", postParameter, mActivity);
                    Utils.showProgressDialog(mActivity);
                } else {
                    Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));

                }


                break;
        }


    }

    private class ChangeNumberApi implements VolleyInterface {
        /**
         * Passing this to its own VolleyPostRequest routes the reply to this class's notifySuccess
         * and notifyError rather than the activity's handlers.
         */
        VolleyInterface mResultCallback = this;
        VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);

        public ChangeNumberApi() {
            JSONObject jsonObject = new JSONObject();
            // Builds an international number: e.g. picker code "44" and typed "7700 900123" become
            // "+447700900123", since stripSeparators drops spaces and other non-dialable
            // characters.
            String phoneNumber = "+" + countryCodePicker.getSelectedCountryCode() + PhoneNumberUtils.stripSeparators(mobileNumber.getText().toString());

            try {
                jsonObject.put("phone", phoneNumber);
                jsonObject.put("SessionId", mPrefs.getSessionId());
                jsonObject.put("OTP", EnteredOTP.getText());
                // Offline, no request is sent and only a dialog is shown; online, a progress
                // dialog appears while the post is pending.
                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makePOSTRequest("https://api.example/mobilepatient/ChangeMobileNumber", jsonObject, mActivity);
                    Utils.showProgressDialog(mActivity);
                } else {
                    Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject object = new JSONObject(response);
                String message = object.getString("message");
                int success = object.getInt("success");
                // The server's success code picks the outcome: 0 means the number changed, so the
                // task is restarted at VideoCallRequestActivity_New and the server message is
                // toasted; 1 shows the message and signs the user out; 2 shows it and leaves this
                // screen; 3 and 4 only show it; any other value does nothing.
                switch (success) {
                    case 0:
                        Intent i = new Intent(mActivity, VideoCallRequestActivity_New.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        Utils.showMessageDialog(mActivity, message);
                        Utils.signOut(mActivity);
                        break;
                    case 2:
                        Utils.showMessageDialog(mActivity, message);
                        onBackPressed();
                        break;
                    case 3:
                        Utils.showMessageDialog(mActivity, message);
                        break;
                    case 4:
                        Utils.showMessageDialog(mActivity, message);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        public void notifyError(String error) {
            Utils.showMessageDialog(mActivity, error);
        }
    }

    private class GETOTP implements VolleyInterface {
        VolleyInterface mResultCallback = this;
        VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);

        public GETOTP() {
            JSONObject jsonObject = new JSONObject();
            // Built the same way as in ChangeNumberApi, from the picker code plus the
            // separator-free typed digits.
            String phoneNumber = "+" + countryCodePicker.getSelectedCountryCode() + PhoneNumberUtils.stripSeparators(mobileNumber.getText().toString());
            try {
                jsonObject.put("phone", phoneNumber);
                jsonObject.put("Purpose", "For Change MobileNumber");

                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makePOSTRequest("https://api.example/mobilepatient/RequestOTP", jsonObject, mActivity);
                    Utils.showProgressDialog(mActivity);
                } else {
                    Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));

                }
                // These lines run after the online check in both branches, so the OTP button is
                // disabled, relabelled as resend and the countdown started whether or not a
                // request went out.
                GetOTP.setEnabled(false);
                GetOTP.setAlpha(0.5f);
                GetOTP.setText(getResources().getString(R.string.resend_otp));
                downTimer.start();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void notifySuccess(String response) {

            try {
                JSONObject object = new JSONObject(response);
                int success = object.getInt("success");
                String message = object.getString("message");
                // 0 stores the picker's country name code in preferences and confirms the send
                // with a toast; 1 shows the server message; other codes are ignored.
                switch (success) {
                    case 0:
                        mPrefs.setCountryStatus(countryCodePicker.getSelectedCountryNameCode());
                        Toast.makeText(mActivity, getResources().getString(R.string.otp_is_send_to_mobile_number), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Utils.showMessageDialog(mActivity, message);
                        break;

                }

            } catch (JSONException e) {
                // Unlike the change request, a malformed reply here shows the parse error text in
                // a dialog.
                Utils.showMessageDialog(mActivity, e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void notifyError(String error) {
            Utils.showMessageDialog(mActivity, error);
        }
    }


    @Override
    public void notifySuccess(String response) {
        // The activity-level callback only logs replies from its own helper, which the resend case
        // uses.
        Log.e("gbjhd", response);

    }

    @Override
    public void notifyError(String error) {

    }
}
