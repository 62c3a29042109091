/*
 * Confirmation screen shown after an appointment request: it parses the JSON string in the
 * "successReport" extra and fills in the doctor's name, the requested time range, the slot length
 * and the fee. Of its two buttons, one opens report submission for this appointment's id and
 * doctor, and the other returns to the request screen in a fresh task. The fee text depends on the
 * subscription flag in preferences and on the stored country code, and the back key does nothing
 * here.
 */
package com.zaldabex.activities.videocallActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zaldabex.R;
import com.zaldabex.activities.videocallActivities.reportsubmit.ReportSubmitionActivity;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCallSubmitResultActivity extends AppCompatActivity {
    private static final String TAG = "VideoCallSubmitResultActivity";
    ActionBar actionBar;
    Activity mActivity;
    private AppPreferences mPrefs;
    Button successOkBtn;
    LinearLayout submitReport;
    TextView timeslot,hcp_fee, paymentSuccessMessage,doctor_Name,requestedtime,success_message;
    JSONObject successJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call_submit_result);
        // The launching intent must carry extras with "successReport" set to a JSON object string;
        // without extras, getString is called on null.
        Bundle mBundle = getIntent().getExtras();
        String successReport = mBundle.getString("successReport");
        String appoinmentmesssage = mBundle.getString("appointmentMessage");
        actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(getString(R.string.video_call_request));
        try {
            // If the report fails to parse or lacks HCP_Name, the catch runs before the views are
            // bound, so the screen shows only its layout defaults and neither button responds.
            successJson = new JSONObject(successReport);
            String hcpName = successJson.getString("HCP_Name");
            mActivity = this;
            mPrefs = new AppPreferences(this);
            // Views must be bound here, before the listeners and texts below use them.
            initialize();
            String appoinmentId = successJson.getString("Appointment_Id");
            submitReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mActivity, ReportSubmitionActivity.class);
                    mIntent.putExtra("appointmentId",appoinmentId);
                    mIntent.putExtra("hcpName",hcpName);
                    startActivity(mIntent);

                }
            });
            successOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mActivity, VideoCallRequestActivity_New.class);
                    // NEW_TASK together with CLEAR_TASK starts the request screen in a fresh task,
                    // dropping this screen and the ones beneath it.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mIntent);
                }
            });
            String timeSlot = successJson.getString("RequestedTimeSlot");
            // The range is split on "to" in any letter case, and each piece is epoch seconds, e.g.
            // "1000 TO 4600" gives the pieces "1000 " and " 4600".
            String StrDate[] = timeSlot.split("(?i)TO");
            success_message.setText(getResources().getString(R.string.appointment_placed_successfully));
            doctor_Name.setText(hcpName);
            if (StrDate != null) {
                StringBuilder timeslots = new StringBuilder();
                // Every piece but the last adds its date, a newline, "(", its time and " to "; the
                // last adds its time and ")". Two pieces give "<date>\n(<start> to <end>)", while
                // a range without "to" shows only "<time>)".
                for (int i = 0; i < StrDate.length; i++) {
                    if (i == StrDate.length - 1) {
                        Date slotDate = new Date();
                        // Seconds are multiplied by 1000 for Date; a non-numeric piece throws
                        // NumberFormatException, which the JSONException catch does not handle.
                        slotDate.setTime(Long.parseLong(StrDate[i].trim()) * 1000);
                        timeslots.append(Utils.displayTimeFormat.format(slotDate) + ")");
                    } else {
                        Date slotDate = new Date();
                        slotDate.setTime(Long.parseLong(StrDate[i].trim()) * 1000);
                        timeslots.append(Utils.getDateFormat(mPrefs.getCountryStatus()).format(slotDate));
                        timeslots.append("\n(" + Utils.displayTimeFormat.format(slotDate) + " " + getResources().getString(R.string.to) + " ");
                    }
                }
                requestedtime.setText(timeslots.toString());
            }
            // Slot length is shown as the raw Appointment_SlotTime value followed by the minutes
            // label.
            timeslot.setText(successJson.getString("Appointment_SlotTime")+mActivity.getString(R.string.minutes));
            // Subscribers see the free label and an empty payment message. Otherwise "IN" shows
            // the bare fee and leaves the payment message from the layout, "GH" adds the ghc
            // label, and any other country adds the usd label; the last two also spell out the
            // card charge.
            if(!mPrefs.getSubscription_type()) {
                if (mPrefs.getCountryStatus().equals("IN")) {
                    hcp_fee.setText(successJson.getString("Fees_Paid"));
                } else if (mPrefs.getCountryStatus().equals("GH")) {
                    hcp_fee.setText(successJson.getString("Fees_Paid") + mActivity.getString(R.string.ghc));
                    paymentSuccessMessage.setText(getResources().getString(R.string.if_your_call_is_accepted_by_hcp_then_your_card) + " " + successJson.getString("Fees_Paid") + mActivity.getString(R.string.ghc) + getResources().getString(R.string.hour_before_hcp_set_Scheduled_time));
                } else {
                    hcp_fee.setText(successJson.getString("Fees_Paid") + mActivity.getString(R.string.usd));
                    paymentSuccessMessage.setText(getResources().getString(R.string.if_your_call_is_accepted_by_hcp_then_your_card) + " " + successJson.getString("Fees_Paid") + mActivity.getString(R.string.usd) + getResources().getString(R.string.hour_before_hcp_set_Scheduled_time));
                }
            } else {  // Free for you
                hcp_fee.setText(getResources().getString(R.string.free_for_you));
                paymentSuccessMessage.setText("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FirebaseCrashlytics.getInstance().log("6VideoCallSubmitResultActivityonCreate");
        Utils.logfile();
    }

    /*initialize views here*/
    private void initialize() {
        success_message= (TextView)findViewById(R.id.succes_message);
        doctor_Name = (TextView)findViewById(R.id.doctorName);
        requestedtime = (TextView)findViewById(R.id.requestedtime);
        paymentSuccessMessage = (TextView)findViewById(R.id.paymentSuccess_message);
        hcp_fee = (TextView)findViewById(R.id.hcp_fee);
        timeslot = (TextView)findViewById(R.id.Slottime);
        submitReport= (LinearLayout)findViewById(R.id.submit_labreport);
        successOkBtn= (Button)findViewById(R.id.success_ok_btn) ;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }
}
