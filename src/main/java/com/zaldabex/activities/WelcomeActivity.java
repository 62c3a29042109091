/*
 * Greets the stored patient by name, adding the referral when one is set, then after five seconds
 * starts VideoCallRequestActivity_New in a cleared task. Back presses are ignored in the meantime,
 * and a result for REQUEST_CODE_ENABLE only shows a toast.
 */
package com.zaldabex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldabex.R;
import com.zaldabex.Structure.PatientDTO;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;
import com.zaldabex.utils.AppPreferences;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class WelcomeActivity extends AppCompatActivity {

    private AppPreferences mPrefs;
    private Activity mActivity;

    private static final String TAG = "WelcomeActivity";
    private static final int REQUEST_CODE_ENABLE = 11;
    TextView textPatientName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mActivity = this;
        mPrefs = new AppPreferences(this);

        textPatientName =  findViewById(R.id.textPName);

        PatientDTO patient = mPrefs.getPatient();
        // With no stored patient the text stays empty; otherwise it is lbl_welcome followed by the
        // first and last name.
        String welcomeText="";
        if(null!=patient) {
            welcomeText += getString(R.string.lbl_welcome);
            welcomeText = welcomeText+patient.FirstName+" "+patient.LastName;
        }

        // Example: a referralString of "Clinic" appends " to Clinic" and then the
        // personalizes_version_of_zaldabex text.
        if(null!=patient && patient.referralString.length()>0){
            welcomeText+=" to "+patient.referralString+getString(R.string.personalizes_version_of_zaldabex);
        }

        textPatientName.setText(welcomeText);

        // Move on to the video call screen after a short delay
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        Intent intent = new Intent(mActivity, VideoCallRequestActivity_New.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        WelcomeActivity.this.startActivity(intent);
                    }
                },
                5 * 1000);

        // Crashlytics breadcrumb recording that this screen was created.
        FirebaseCrashlytics.getInstance().log("6WelcomeActivityonCreate");
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CODE_ENABLE is only checked here; any other request code is passed to super and
        // otherwise ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ENABLE) {
            Toast.makeText(this, "PinCode enabled", Toast.LENGTH_SHORT).show();
        }
    }
}
