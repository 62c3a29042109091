/*
 * Video-call home screen: it inserts its layout into the drawer inherited from MainActivity,
 * greets the stored patient and sends taps on scheduling, help and the three call-status tiles to
 * other screens. Each onResume checks connectivity and then starts two POST requests, each wrapped
 * in an inner VolleyInterface class. One reads the patient's subscriptions and shows or hides the
 * billing item in the navigation drawer. The other reads pending and approved counts, which drive
 * the tile badges and the pending-tile animation. A receiver registered in onResume and removed in
 * onPause reruns the count request whenever an "Appointment" broadcast arrives, and the last
 * tapped status is kept in key so a later permission grant can open the same list.
 */
package com.zaldabex.activities.videocallActivities;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.activities.HelpActivity;
import com.zaldabex.activities.SettingNew_Activity;
import com.zaldabex.activities.navDrawer.MainActivity;
import com.zaldabex.adapters.HomeFeedAdapter;
import com.zaldabex.model.FeedModel;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Constants;
import com.zaldabex.utils.Utils;
import com.zaldabex.views.views.CustomTextView;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class VideoCallOptionsActivity extends MainActivity implements View.OnClickListener, Constants, EasyPermissions.PermissionCallbacks {
    private static final String TAG = "VideoCallOptionsActivity";
    private Activity mActivity;
    private RecyclerView newsRecyclerView;
    private static ArrayList<FeedModel> arrayList;
    HomeFeedAdapter newsAdapter;
    Button btn_help;
    TextView pending_request_badge,approved_badge,viewallfeed;
    private AppPreferences mPrefs;
    CustomTextView textPatientName;
    /**
     * Replaced with a new instance on every onResume and unregistered in onPause, so registration
     * lasts only while the screen is resumed.
     */
    BroadcastReceiver appointmentReceiver;
    /**
     * Drawable of the pending-calls image; RemainingCallsCounter starts it while the pending count
     * is nonzero and stops it when the count is "0".
     */
    AnimationDrawable frameAnimation;
    /**
     * Status of the last tapped tile ("Pending", "Approved" or "Past"); onPermissionsGranted sends
     * it as the appointment_status extra once the permission dialog finishes.
     */
    String key;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate a layout and add it to the drawer inherited from MainActivity, as CommingSoon does
        drawer.addView(inflater.inflate(R.layout.activity_videocall_options, null, false), 0);


        /*get language from preference and set locale*/
        Locale locale = new Locale(Utils.getLanguage(this));
        // The default locale and the resource configuration are updated before any getString call
        // below, so the title and welcome text resolve in the stored language; moving this after
        // setTitle would show the old language until the next recreation.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        mActivity = this;
        mPrefs = new AppPreferences(this);
        mPrefs.setStatus(true);
        setTitle(getString(R.string.lbl_home));
        pending_request_badge = (TextView) findViewById(R.id.pending_request_badge);
        approved_badge = (TextView) findViewById(R.id.approved_badge);

        findViewById(R.id.schedulingLay).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        ImageView video_call_req = (ImageView) findViewById(R.id.pendingCallsLay);
        video_call_req.setOnClickListener(this);
        findViewById(R.id.approvedCallsLay).setOnClickListener(this);
        findViewById(R.id.completedcallsLay).setOnClickListener(this);
        findViewById(R.id.viewallfeed).setOnClickListener(this);
        textPatientName= (CustomTextView)findViewById(R.id.textPatientName);
        // Greeting is the welcome label, a space, the first name, a space and the last name, all
        // from the patient stored in preferences.
        textPatientName.setText(getString(R.string.lbl_welcome)+" "+mPrefs.getPatient().FirstName+" "+mPrefs.getPatient().LastName);
        // The pending tile's image must be an AnimationDrawable or this cast throws; binding the
        // callback to the view and making it visible lets the frames advance once start() is
        // called from the count response.
        frameAnimation =
                (AnimationDrawable) video_call_req.getDrawable();
        frameAnimation.setCallback(video_call_req);
        frameAnimation.setVisible(true, true);
        FirebaseCrashlytics.getInstance().log("6VideoCallOptionsActivityonCreate");
        Utils.logfile();

        // Both the compat wrapper and the platform NotificationManager clear every notification
        // posted by this app each time the screen is created.
        NotificationManagerCompat.from(VideoCallOptionsActivity.this).cancelAll();
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.custom_menu, menu);
        return true;
    }

   @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; every other id, including drawer toggles, goes
        // to MainActivity's handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.settings) {
            Intent mIntent = new Intent(mActivity, SettingNew_Activity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registerReceiver call at the end of onResume, which always runs, whether
        // or not the device is online.
        unregisterReceiver(appointmentReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When offline, a dialog is shown and neither request is sent, but the broadcast receiver
        // is still registered below.
        if (!Utils.isOnline(mActivity)) {
            Utils.showMessageDialog(mActivity, getResources().getString(R.string.nointernate_msg));
        } else {
            // Constructing each object sends its request at once; its results come back through
            // that same object's notifySuccess, so neither object is stored.
            new SetSubcriptions();
            new RemainingCallsCounter();
        }

        // Any broadcast with the action "Appointment" refreshes the badge counts while the screen
        // is resumed.
        IntentFilter intentFilter = new IntentFilter("Appointment");
        appointmentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This path skips the online check made in onResume, so the count request is sent
                // without first checking connectivity.
                new RemainingCallsCounter();
            }
        };
        registerReceiver(appointmentReceiver, intentFilter);
    }

    /**
     * Handling Click events
     */
    @Override
    public void onClick(View view) {
        // The same three permissions gate all three status tiles and are checked again in
        // onPermissionsGranted before the list opens.
        String[] perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        switch (view.getId()) {
            case R.id.btn_help:
                if (!Utils.isOnline(mActivity)) {
                    Utils.showMessageDialog(mActivity, getResources().getString(R.string.nointernate_msg));
                } else {
                    Intent intent = new Intent(mActivity, HelpActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.schedulingLay:
                if (!Utils.isOnline(mActivity)) {
                    Utils.showMessageDialog(mActivity, getResources().getString(R.string.nointernate_msg));
                } else {
                    Intent mIntent = new Intent(mActivity, VideoCallRequestActivity_New.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mIntent);
                }
                break;
            case R.id.pendingCallsLay:
                 // key is set before the connectivity check, so it already names this tile when
                 // the permission result comes back.
                 key ="Pending";
                if (!Utils.isOnline(mActivity)) {
                    Utils.showMessageDialog(mActivity, getResources().getString(R.string.nointernate_msg));
                } else {
                    // With all three permissions held, the list opens at once; otherwise a request
                    // with code 112 goes out, and its result returns through
                    // onRequestPermissionsResult to onPermissionsGranted or onPermissionsDenied.
                    if (EasyPermissions.hasPermissions(mActivity, perms)) {
                        Intent mIntent = new Intent(mActivity, VideocallHistoryActivity.class);
                        mIntent.putExtra("appointment_status", "Pending");
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mIntent);
                    } else
                        EasyPermissions.requestPermissions(mActivity, getResources().getString(R.string.rationale_videoCall), 112, perms);
                }
                break;
            case R.id.approvedCallsLay:
                key= "Approved";
                if (!Utils.isOnline(mActivity)) {
                    Utils.showMessageDialog(mActivity, getResources().getString(R.string.nointernate_msg));
                } else {
                    if (EasyPermissions.hasPermissions(mActivity, perms)) {
                        Intent mIntent = new Intent(mActivity, VideocallHistoryActivity.class);
                        mIntent.putExtra("appointment_status", "Approved");
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mIntent);
                    } else
                        EasyPermissions.requestPermissions(mActivity, getResources().getString(R.string.rationale_videoCall), 112, perms);
                }
                break;
            case R.id.completedcallsLay:
                key = "Past";
                if (!Utils.isOnline(mActivity)) {
                    Utils.showMessageDialog(mActivity, getResources().getString(R.string.nointernate_msg));
                } else {
                    if (EasyPermissions.hasPermissions(mActivity, perms)) {
                        Intent mIntent = new Intent(mActivity, VideocallHistoryActivity.class);
                        mIntent.putExtra("appointment_status", "Past");
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mIntent);
                    } else
                        EasyPermissions.requestPermissions(mActivity, getResources().getString(R.string.rationale_videoCall), 112, perms);
                }
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // Opens the list for the last tapped status, once camera and storage are all granted (a
        // grant of only some of them also arrives here). requestCode is not checked, so every
        // grant delivered to this activity takes this path.
        if (!EasyPermissions.hasPermissions(mActivity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        // The three status tiles are the only places here that request permissions, and each sets
        // key first, so key names the tile that led to this grant.
        Intent mIntent = new Intent(mActivity, VideocallHistoryActivity.class);
        mIntent.putExtra("appointment_status", key);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only when a permission has been permanently denied does a dialog offer the app settings
        // (request code 112); a denial that can still be asked again shows nothing and leaves the
        // screen as it was.
        if (EasyPermissions.somePermissionPermanentlyDenied(mActivity, perms)) {
            new AppSettingsDialog.Builder(mActivity).setTitle(getResources().getString(R.string.msg_permission_required)).setPositiveButton(getResources().getString(R.string.btn_permission_settings)).setNegativeButton(getResources().getString(R.string.btn_cancel)).setRequestCode(112).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the raw result to EasyPermissions, which works out the granted and denied lists
        // and calls back into this activity's PermissionCallbacks methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * This class is responsible for Fetching Subscribed plans
     */
    private class SetSubcriptions implements VolleyInterface {
        VolleyInterface mResultCallback = this;
        private VolleyPostRequest mVolleyService;

        /**
         * Builds a body with SessionId and patientId (lower-case p, unlike the count request) and
         * posts it only when online, showing the progress dialog after the request is queued; a
         * JSONException prints its stack trace and sends nothing.
         */
        SetSubcriptions() {
            mVolleyService = new VolleyPostRequest(this, mActivity);
            JSONObject sendObj = new JSONObject();
            try {
                sendObj.put("SessionId", mPrefs.getSessionId());
                sendObj.put("patientId", mPrefs.getPatientPatientId());
                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makePOSTRequest("https://service.example/mobilepatient/getSubscriptionList", sendObj, mActivity);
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
                JSONObject obj = new JSONObject(response);
                String message = obj.getString("message");
                int status = obj.getInt("success");
                switch (status) {
                    case 0:
                        Utils.showMessageDialog(mActivity, message);
                        break;
                    case 1:
                        JSONArray jsonDataArray = obj.getJSONArray("data");
                        if (jsonDataArray.length() > 0) {
                            // A non-empty data array counts as subscribed, e.g.
                            // {"success":1,"data":[{...}]} stores true and hides billing, while
                            // "data":[] stores false and shows it; VideoCallSubmitResultActivity
                            // reads this flag to choose its fee text.
                            mPrefs.setSubscription_type(true);
                            final NavigationView nv = (NavigationView) findViewById(R.id.nav_view);
                            Menu nav_Menu = nv.getMenu();
                            MenuItem item = nav_Menu.findItem(R.id.nav_billing);
                            item.setVisible(false);
                        } else{
                              mPrefs.setSubscription_type(false);
                            final NavigationView nv = (NavigationView) findViewById(R.id.nav_view);
                            Menu nav_Menu = nv.getMenu();
                            MenuItem item = nav_Menu.findItem(R.id.nav_billing);
                            item.setVisible(true);
                        }
                        break;
                    case 2:
                        Utils.showMessageDialog(mActivity, message);
                        // After showing the message, the back action runs, so the activity leaves
                        // this screen.
                        onBackPressed();
                        break;
                    case 3:
                        Utils.showMessageDialog(mActivity, message);
                        break;
                    case 4:
                        Utils.showMessageDialog(mActivity, message);
                        break;
                    default:
                        Utils.showMessageDialog(mActivity, message);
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
     * This class is responsible for fetching count of calls *filter by patient id
     */
    private class RemainingCallsCounter implements VolleyInterface {
        /**
         * Request body built afresh for each instance, so overlapping refreshes from onResume and
         * the receiver never share a body.
         */
        JSONObject callCounts = new JSONObject();

        public RemainingCallsCounter() {

            try {
                callCounts.put("SessionId", mPrefs.getSessionId());
                // PatientId is sent as a number; Integer.parseInt throws NumberFormatException for
                // a non-numeric id, and only JSONException is caught here.
                callCounts.put("PatientId", Integer.parseInt(mPrefs.getPatient().PatientId));

                // Unlike SetSubcriptions, this request shows no progress dialog and has no online
                // check of its own.
                new VolleyPostRequest(this, mActivity).makePOSTRequest("https://service.example/mobileappointment/GetAppointmentCnt", callCounts, mActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject obj = new JSONObject(response);
                String message = obj.getString("message");
                int status = obj.getInt("success");
                switch (status) {
                    case 0:
                        JSONObject object = obj.getJSONObject("data");
                        String PendingCnt = object.getString("PendingCnt");
                        // Counts are compared as strings, so only the exact text "0" hides the
                        // badge; for example "0" hides it and "3" shows "3".
                        if (!PendingCnt.equals("0") ){
                            pending_request_badge.setVisibility(View.VISIBLE);
                            pending_request_badge.setText(PendingCnt);

                            // Makes the badge square using the larger side, e.g. a measured 40x30
                            // becomes 40x40; the measured sizes come from the last layout pass,
                            // before this new text is measured.
                            if(pending_request_badge.getMeasuredWidth() > pending_request_badge.getMeasuredHeight()) {
                                pending_request_badge.setHeight(pending_request_badge.getMeasuredWidth());
                            } else if (pending_request_badge.getMeasuredHeight() > pending_request_badge.getMeasuredWidth()) {
                                pending_request_badge.setWidth(pending_request_badge.getMeasuredHeight());
                            }
                              // The pending-tile animation runs only while there are pending
                              // requests and is stopped as soon as a refresh reports "0".
                              frameAnimation.start();

                        } else {
                            frameAnimation.stop();
                            pending_request_badge.setVisibility(View.GONE);
                        }
                        // Approved badge uses the same show, square-up and hide rules as the
                        // pending badge but has no animation.
                        String ApprovedCnt = object.getString("ApprovedCnt");
                        if (!ApprovedCnt.equals("0")){
                            approved_badge.setVisibility(View.VISIBLE);
                            approved_badge.setText(ApprovedCnt);
                            if(approved_badge.getMeasuredWidth() > approved_badge.getMeasuredHeight()) {
                                approved_badge.setHeight(approved_badge.getMeasuredWidth());
                            } else if (approved_badge.getMeasuredHeight() > approved_badge.getMeasuredWidth()) {
                                approved_badge.setWidth(approved_badge.getMeasuredHeight());
                            }
                        } else {
                            approved_badge.setVisibility(View.GONE);
                        }

                        break;
                    case 1:
                        Utils.signOut(mActivity);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyError(String error) {

        }
    }
}
