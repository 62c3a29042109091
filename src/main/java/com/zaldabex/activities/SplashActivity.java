/*
 * Starts the app. It first reads a mobile number and date of birth from the launch extras and
 * sends the user to LoginViaMedicalId when no patient is stored or when the stored patient
 * differs. Otherwise it applies the saved language and sends a GET for the app config from the
 * portal. The activity passes itself to VolleyPostRequest as its VolleyInterface, and
 * notifySuccess parses the config reply, stores it through AppPreferences and compares the
 * server's app version with the installed one. That comparison decides between an update dialog
 * and the login screen, and openPlayStore backs both update buttons.
 */
package com.zaldabex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldabex.BuildConfig;
import com.zaldabex.R;
import com.zaldabex.Structure.PatientDTO;
import com.zaldabex.activities.loginActivities.LoginViaMedicalId;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements VolleyInterface  {
    private final int SPLASH_DISPLAY_LENGTH = 3000;
    AppPreferences mPrefs;
    VolleyPostRequest  mVolleyService;
    VolleyInterface mResultCallback;
    Activity mActivity;
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;
    private static final int FLEXIBLE_APP_UPDATE_REQ_CODE = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mActivity = this;
        mPrefs = new AppPreferences(this);

        // When the launch intent has no extras, getExtras() returns null and the resulting
        // exception is caught below, so a normal launch skips the deep-link checks and carries on
        // to the config fetch.
        try {
            Intent inet = getIntent();
            String deepLinkMobNo = inet.getExtras().getString("mobileNo");
            String deepLinkDOB = inet.getExtras().getString("dob");
            System.out.println("deeplinkingcallback");

            // An empty phone or the literal text "null" means no patient is stored. The deep-link
            // number and DOB are passed to the login screen as username and password, and return
            // stops the rest of onCreate.
            if(mPrefs.getPATIENT_USER_Phone().equals("") || mPrefs.getPATIENT_USER_Phone().equals("null")) {
                Intent intent = new Intent(SplashActivity.this, LoginViaMedicalId.class);
                intent.putExtra("username", deepLinkMobNo);
                intent.putExtra("password", deepLinkDOB);
                startActivity(intent);
                finish();
                return;
            }
            // Both the stored phone and the stored DOB must equal the link's values to keep the
            // current session. Any difference, including a null extra, takes the sign-out branch.
            String USER_PHONE_NUMBER = mPrefs.getPatient().phone;
            String DOB = mPrefs.getPatientUserDob();
            // A deep link for another patient signs the current one out
            if(!(USER_PHONE_NUMBER.equals(deepLinkMobNo) && DOB.equals(deepLinkDOB))){
                Utils.signOut(mActivity);
                Intent intent = new Intent(SplashActivity.this, LoginViaMedicalId.class);
                intent.putExtra("username", deepLinkMobNo);
                intent.putExtra("password", deepLinkDOB);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return;
            }
        } catch (Exception pe) {
            pe.printStackTrace();
        }

        // The saved language is set as the default locale and on the base resources before any
        // string is read, so later getString calls, such as the offline message, resolve in that
        // language, and so does the NumberFormat used in notifySuccess.
        Locale myLocale = new Locale(Utils.getLanguage(mActivity));
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());


        mResultCallback = this;
        mVolleyService = new VolleyPostRequest (this, mActivity);

        // Without a connection no request is sent, and nothing in this activity moves on from the
        // splash.
        if(Utils.isOnline(mActivity)){
            String getConfigUrl = "https://portal.example/mobilepatient/getConfig";
            mVolleyService.makeGETRequest(getConfigUrl, new JSONObject(),mActivity);
        }else{
            Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
        }

        Utils.startStopCallServices(mActivity,false);
    }

    /**
     * Expects JSON with success, message and a data string that itself holds a JSON object. A null
     * or empty response is ignored, and any parse failure is printed and swallowed, leaving the
     * splash on screen.
     */
    @Override
    public void notifySuccess(String response) {
        if (response != null && !response.equals("")) {
            try {
                JSONObject json = new JSONObject(response);
                int status = json.getInt("success");
                String message =  json.getString("message");
                JSONObject element = new JSONObject(json.getString("data"));
                // Statuses 0 and 1 both take the config and version path, 2, 3 and 4 show the
                // server message, and any other value does nothing.
                switch (status) {
                    case 0:
                    case 1:
                        // The four Android fields are required because getString throws when a key
                        // is absent. The RSS and symptom URLs are copied only when present, so
                        // missing ones keep whatever a new PatientDTO holds.
                        JSONObject dataelements = element.getJSONObject("Android");
                        PatientDTO mPatientDetails = new PatientDTO();
                        mPatientDetails.app_version = dataelements.getString("app_version");
                        mPatientDetails.app_desc = dataelements.getString("app_desc");
                        mPatientDetails.app_path= dataelements.getString("app_path");
                        mPatientDetails.device_type = dataelements.getString("device_type");
                        if(element.has("INDIA_RSS_URL"))  mPatientDetails.INDIA_RSS_URL =  element.getString("INDIA_RSS_URL");
                        if(element.has("GHANA_RSS_URL"))  mPatientDetails.GHANA_RSS_URL =  element.getString("GHANA_RSS_URL");
                        if(element.has("USA_RSS_URL"))  mPatientDetails.USA_RSS_URL =  element.getString("USA_RSS_URL");
                        if(element.has("CHECK_SYMPTOMS_URL"))  mPatientDetails.CHECK_SYMPTOMS_URL =  element.getString("CHECK_SYMPTOMS_URL");
                        mPrefs.addPatientConfig(mPatientDetails);

                        String[] appVersion = dataelements.getString("app_version").split("\\.");
                        // The flag is read as a string, and only the exact text "true" selects the
                        // forced dialog.
                        String ForceUpdateAndroid = element.getString("ForceUpdateAndroid");

                        // Compare the server's version with the installed one, part by part (a missing part counts as 0)
                        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
                        String[] currentVersion = BuildConfig.VERSION_NAME.split("\\.");
                        // Example: server 2.10 against installed 2.9 compares 2 with 2 and then 10
                        // with 9, so newer becomes 1 and an update is offered. Server 2.1 against
                        // installed 2.1.3 reaches 0 against 3, so newer is -1 and login opens.
                        int newer = 0;
                        // The loop stops at the first unequal part, so newer holds the sign of the
                        // first difference, or 0 when every part matches.
                        for (int i = 0; newer == 0 && i < Math.max(appVersion.length, currentVersion.length); i++)
                            newer = Integer.compare(i < appVersion.length ? nf.parse(appVersion[i]).intValue() : 0, i < currentVersion.length ? nf.parse(currentVersion[i]).intValue() : 0);
                        if(newer > 0){
                            // The forced dialog cannot be cancelled and has only UPDATE. That
                            // button opens the store without finishing, so the splash and its
                            // dialog stay in place behind it.
                            if(ForceUpdateAndroid.equals("true")){
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setTitle("New update found");
                                builder.setMessage("Check out the new update for this App!\n" +
                                        "Available now on Google Play.")
                                        .setCancelable(false)
                                        .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                openPlayStore(mActivity);
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }else{
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setTitle("New update found");
                                builder.setMessage("Check out the new update for this App!\n" +
                                        "Available now on Google Play.")
                                        .setCancelable(false)
                                        .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                openPlayStore(mActivity);
                                                // Unlike the forced dialog, UPDATE here also
                                                // finishes the splash. IGNORE goes on to login
                                                // without the task-clearing flags used when no
                                                // update exists.
                                                finish();
                                            }
                                        });
                                builder.setNeutralButton("IGNORE", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(SplashActivity.this, LoginViaMedicalId.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }else{
                            // The installed version is equal or newer, so login opens directly.
                            Intent intent = new Intent(SplashActivity.this, LoginViaMedicalId.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    case 2:{
                        Utils.showMessageDialog(mActivity,message);
                        break;
                    }
                    case 3:{
                        Utils.showMessageDialog(mActivity,message);
                        break;
                    }
                    case 4:{
                        Utils.showMessageDialog(mActivity,message);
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
        // Request errors are shown as given, with no retry or navigation, so the splash stays.
        Utils.showMessageDialog(mActivity, error);
    }


    void openPlayStore(Context context) {
        String appId = context.getPackageName();
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            // No store app installed, fall back to the browser
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(webIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
