/*
 * Runs the patient home screen: a navigation drawer that opens on the right, a bottom navigation
 * bar, and a drawer header with the patient's name and profile photo. onCreate sets up both menus,
 * applies the stored language, and shows or hides drawer items according to the subscription and
 * country preferences. It then posts the stored session id to fetch patient information. The reply
 * arrives in notifySuccess, which either loads the photo or signs out, depending on the success
 * code. Drawer choices launch other screens, and logout goes through a confirmation dialog and the
 * inner LogOut receiver.
 */
package com.zaldabex.activities.navDrawer;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zaldabex.R;
import com.zaldabex.Structure.PatientDTO;
import com.zaldabex.activities.NewsFeedGhana;
import com.zaldabex.activities.SettingNew_Activity;
import com.zaldabex.activities.SymptomsCheck;
import com.zaldabex.activities.chatprocess.ChatListActivity;
import com.zaldabex.activities.setting.AllergyActivity;
import com.zaldabex.activities.setting.ChangeReferralsCodeActivity;
import com.zaldabex.activities.setting.MedicalHistoryActivity;
import com.zaldabex.activities.setting.MedicationsActivity;
import com.zaldabex.activities.setting.PaymentHistoryActivity;
import com.zaldabex.activities.setting.ProfileManagerActivity;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;
import com.zaldabex.activities.videocallActivities.VideocallHistoryActivity;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Receives drawer clicks through onNavigationItemSelected and, as a VolleyInterface, the reply to
 * the patient-information request sent at the end of onCreate.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
        , VolleyInterface {
    private static final String TAG = "MainActivity";
    /**
     * The bottom bar is protected, so a subclass can reach it and its menu.
     */
    protected BottomNavigationView bt;
    TextView UserName;
    /**
     * Set to "Approved", "Pending" or "Past" on each history-tab tap, even when the tap ends at
     * the offline dialog or at a permission request.
     */
    String key;
    CircleImageView profileIMage;
    JSONObject post;
    protected DrawerLayout drawer;
    /**
     * Always this activity; anonymous listeners use it as their Context.
     */
    Activity mActivity;
    AppPreferences mPrefs;
    /**
     * Points to this activity, so the replies from mVolleyService land in notifySuccess and
     * notifyError below.
     */
    VolleyInterface mResultCallback;
    VolleyPostRequest mVolleyService;
    // Picasso holds its target weakly, so the header image's target is kept here while it loads.
    Target profileTarget;

    /**
     * The order matters: the layout is inflated first so every findViewById below succeeds, and
     * the Volley helper is built before the request that closes this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mActivity = this;
        mPrefs = new AppPreferences(this);
        mResultCallback = this;
        mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);

        // No toolbar is passed, so nothing in the layout opens the drawer here; the bottom bar's
        // options item opens and closes it from code.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // These four items are looked up early so their visibility can be set once the preferences
        // are read further down.
        Menu menu = navigationView.getMenu();
        final MenuItem pharmacymenuItem = menu.findItem(R.id.nav_pharmacy);
        final MenuItem mypharmacymenuItem = menu.findItem(R.id.nav_mypharmacy);
        final MenuItem billingmenuItem = menu.findItem(R.id.nav_billing);
        final MenuItem prescriptionsmenuItem = menu.findItem(R.id.prescriptions);

        bt = findViewById(R.id.bottomNavigationView);
        // A null tint list keeps the bottom icons in their own drawable colours instead of a
        // single tint.
        bt.setItemIconTintList(null);
        //changes for making nonselectable bottom navigation view
        bt.getMenu().setGroupCheckable(0, false, true);
        // Each bottom tab either toggles the drawer or opens a screen; returning true just
        // consumes the tap, since the group is not checkable.
        bt.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The three call-history tabs open their screen only when all three of these
                // permissions are held.
                String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                switch (item.getItemId()) {
                    // The drawer sits on the right edge, so every open and close in this class
                    // uses Gravity.RIGHT.
                    case R.id.bt_options:
                        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                            drawer.closeDrawer(Gravity.RIGHT);
                        } else {
                            drawer.openDrawer(Gravity.RIGHT);
                        }
                        break;
                    // Call history needs both a connection and the permissions. Offline, a dialog
                    // is shown; without the permissions, they are requested and nothing opens on
                    // this tap.
                    case R.id.bt_approvedappointment:
                        key = "Approved";
                        if (!Utils.isOnline(mActivity))
                            Utils.showMessageDialog(mActivity, getResources().getString(R.string.nointernate_msg));
                        else {
                            if (EasyPermissions.hasPermissions(mActivity, perms)) {
                                Intent intent = new Intent(mActivity, VideocallHistoryActivity.class);
                                intent.putExtra("appointment_status", "Approved");
                                startActivity(intent);
                            } else {
                                // Do not have permissions, request them now
                                EasyPermissions.requestPermissions(mActivity, getResources().getString(R.string.rationale_videoCall),
                                        112, perms);
                            }
                        }
                        break;
                    case R.id.bt_pendingappointment:
                        key = "Pending";
                        if (!Utils.isOnline(mActivity))
                            Utils.showMessageDialog(mActivity, getResources().getString(R.string.nointernate_msg));
                        else {
                            if (EasyPermissions.hasPermissions(mActivity, perms)) {
                                Intent intent = new Intent(mActivity, VideocallHistoryActivity.class);
                                intent.putExtra("appointment_status", "Pending");
                                startActivity(intent);
                            } else {
                                // Do not have permissions, request them now
                                EasyPermissions.requestPermissions(mActivity, getResources().getString(R.string.rationale_videoCall),
                                        112, perms);
                            }
                        }
                        break;

                    // Same checks as the other two history tabs, but this launch also adds the
                    // clear-top and clear-task flags.
                    case R.id.bt_calllogs:
                        key = "Past";
                        if (!Utils.isOnline(mActivity))
                            Utils.showMessageDialog(mActivity, getResources().getString(R.string.nointernate_msg));
                        else {
                            if (EasyPermissions.hasPermissions(mActivity, perms)) {
                                Intent intent = new Intent(mActivity, VideocallHistoryActivity.class);
                                intent.putExtra("appointment_status", "Past");
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                // Do not have permissions, request them now
                                EasyPermissions.requestPermissions(mActivity, getResources().getString(R.string.rationale_videoCall),
                                        112, perms);
                            }
                        }
                        break;

                    // Booking a call has no connection or permission check at this point.
                    case R.id.bt_makeaapointment:
                        Intent intent = new Intent(mActivity, VideoCallRequestActivity_New.class);
                        startActivity(intent);
                        break;
                }
                return true;
            }
        });

        // The locale is applied after the layout is inflated, so views already on screen keep
        // their text. Strings read later, such as dialog texts, follow the new language.
        String language = Utils.getLanguage(mActivity);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // Billing is hidden for patients whose subscription flag is true and shown otherwise.
        if (mPrefs.getSubscription_type())
            billingmenuItem.setVisible(false);
        else
            billingmenuItem.setVisible(true);
        // Only the exact value "US" shows the two pharmacy items and hides prescriptions; any
        // other country gets the reverse.
        if (mPrefs.getCountryStatus().equals("US")) {
            pharmacymenuItem.setVisible(true);
            mypharmacymenuItem.setVisible(true);
            prescriptionsmenuItem.setVisible(false);
        } else {
            pharmacymenuItem.setVisible(false);
            mypharmacymenuItem.setVisible(false);
            prescriptionsmenuItem.setVisible(true);
        }

        UserName = (TextView) headerView.findViewById(R.id.nav_name);
        profileIMage = (CircleImageView) headerView.findViewById(R.id.nav_imageView);
        // With no stored patient, the header name keeps the text from the layout.
        PatientDTO patient = mPrefs.getPatient();
        if (patient != null) {
            UserName.setText(patient.FirstName + " " + patient.LastName);
        }

        // This local object, not the field of the same name, carries the request, and it holds
        // only the session id.
        JSONObject post = new JSONObject();
        try {
            post.put("SessionId", mPrefs.getSessionId());
            if (Utils.isOnline(mActivity)) {
                mVolleyService.makePOSTRequest("https://clinic.example/mobilepatient/GetPatientInformation", post, mActivity);
                // The progress dialog is shown only when the request has actually been queued.
                Utils.showProgressDialog(mActivity);
            } else {
                Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The "success" code picks the action. 0 parses "data" as a JSON object and loads the profile
     * image named by its "image" field. 1 toasts the message and signs out, and 2 shows the
     * message in a dialog. Other codes do nothing. A missing "success" or "message" key throws a
     * JSONException that is only printed.
     */
    @Override
    public void notifySuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int Success = jsonObject.getInt("success");
            String Message = jsonObject.getString("message");
            String Data = jsonObject.optString("data");
            switch (Success) {
                case 0:
                    JSONObject data = new JSONObject(Data);

                    // The file name from "image" is appended to the upload folder address, so an
                    // image value of "p.jpg" loads the file p.jpg from that folder.
                    Picasso.with(mActivity).load("https://clinic.example/MediaUploads/UserUpload/" + data.getString("image")).into(profileTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The bitmap is passed to ProfileManagerActivity.rotate with argument
                            // 0 before display; if loading fails, the header keeps its current
                            // image.
                            profileIMage.setImageBitmap(ProfileManagerActivity.rotate(bitmap, 0));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
                    break;
                case 1:
                    Toast.makeText(mActivity, Message, Toast.LENGTH_SHORT).show();
                    Utils.signOut(mActivity);
                    break;
                case 2:
                    Utils.showMessageDialog(mActivity, Message);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors from the patient-information request change nothing on screen.
     */
    @Override
    public void notifyError(String error) {
    }

    /**
     * Back closes an open drawer first. Otherwise it looks at the top activity of the running
     * task: if that is the call-request screen, normal back handling runs, and if not, that screen
     * is started instead of leaving.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else {
            ActivityManager am = (ActivityManager) getSystemService(MainActivity.ACTIVITY_SERVICE);
            // Only one task is asked for, and its top activity is read; the comparison uses the
            // fully qualified class name.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            String topActivityName = taskInfo.get(0).topActivity.getClassName();

            if (topActivityName.equals("com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New")) {
                super.onBackPressed();
            } else {
                startActivity(new Intent(MainActivity.this, VideoCallRequestActivity_New.class));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The settings action is consumed without doing anything; other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Most items start their screen with new-task, clear-top and clear-task flags, so the existing
     * task is replaced and back does not return here. Promotion and the external login screen are
     * the exceptions: they stack on top. Every path, logout included, closes the drawer
     * afterwards.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Home and "my calls" both open the call-request screen with SelectedOption "All".
        if (id == R.id.nav_home) {
            Intent intent = new Intent(mActivity, VideoCallRequestActivity_New.class);
            intent.putExtra("SelectedOption", "All");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (id == R.id.mycalls) {
            Intent intent = new Intent(mActivity, VideoCallRequestActivity_New.class);
            intent.putExtra("SelectedOption", "All");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (id == R.id.prescriptions) {
            Intent intent = new Intent(this, PrescriptionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (id == R.id.promotion) {
            Intent intent = new Intent(this, ChangeReferralsCodeActivity.class);
            intent.putExtra("flagKey", "promotion");
            startActivity(intent);
        } else if (id == R.id.symptem) {
            Intent intent = new Intent(this, SymptomsCheck.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (id == R.id.chat) {
            Intent intent = new Intent(this, ChatListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (id == R.id.newsfeed) {
            Intent intent = new Intent(this, NewsFeedGhana.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (id == R.id.nav_notes) {
            Intent intent = new Intent(this, Notes.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (id == R.id.nav_pharmacy) {
            Intent intent = new Intent(this, Pharmacy.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (id == R.id.nav_mypharmacy) {
            Intent intent = new Intent(this, MyPharmacy.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (id == R.id.nav_setting) {
            Intent intent = new Intent(this, SettingNew_Activity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (id == R.id.nav_connectvitals) {
            Intent intent = new Intent(this, CommingSoon.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (id == R.id.nav_billing) {
            Intent intent = new Intent(this, PaymentHistoryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (id == R.id.curentdiagnosis) {
            Intent intent = new Intent(this, MedicalHistoryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (id == R.id.currentmedication) {
            Intent intent = new Intent(this, MedicationsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (id == R.id.currentallergy) {
            Intent intent = new Intent(this, AllergyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (id == R.id.nav_report) {
            Intent intent = new Intent(this, CommingSoon.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (id == R.id.nav_easyvitals) {
            // Launches an activity in another package by its explicit package and class name
            // rather than by an action.
            Intent launchIntent = new Intent();
            launchIntent.setComponent(new ComponentName("com.easyvitals", "com.easyvitals.activities.loginActivities.LoginViaMedicalId"));
            startActivity(launchIntent);
        } else if (id == R.id.nav_logout) {
            // Logout needs confirmation; touches outside do not close the dialog, so only the two
            // buttons decide.
            final Dialog two_buttons_dialog = new Dialog(mActivity, R.style.ThemeDialogCustom);
            two_buttons_dialog.setContentView(R.layout.two_buttons_dialog);
            two_buttons_dialog.setCanceledOnTouchOutside(false);
            two_buttons_dialog.show();

            TextView tv_dialog_two_buttons_title = (TextView) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_title);
            TextView tv_dialog_two_buttons_msg = (TextView) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_message);
            Button btn_two_buttons_ok = (Button) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_ok);
            Button btn_two_buttons_cancel = (Button) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_cancel);
            tv_dialog_two_buttons_title.setText(getString(R.string.logout));
            tv_dialog_two_buttons_msg.setText(getString(R.string.are_sure_want_to_logout));
            btn_two_buttons_ok.setText(getString(R.string.logout));
            btn_two_buttons_cancel.setText(getString(R.string.cancel));

            btn_two_buttons_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request carries the session id and an empty password value under the key
                    // written below.
                    JSONObject post = new JSONObject();
                    try {
                        post.put("SessionId", mPrefs.getSessionId());
                        post.put("Password ", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Creating LogOut sends the request at once; the dialog closes without waiting
                    // for the reply.
                    new LogOut(post);
                    two_buttons_dialog.dismiss();
                }
            });

            btn_two_buttons_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    two_buttons_dialog.dismiss();
                }
            });
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.RIGHT);
        return true;
    }

    /**
     * Sends the logout request from its constructor and handles the reply itself, apart from the
     * activity's own receiver.
     */
    private class LogOut implements VolleyInterface {
        /**
         * This field hides the activity's field of the same name, so the reply comes back to this
         * object and not to the activity's notifySuccess.
         */
        VolleyInterface mResultCallback = this;
        VolleyPostRequest mVolleyService;

        public LogOut(JSONObject post) {
            mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
            mVolleyService.makePOSTRequest("https://clinic.example/mobileaccount/Logout", post, mActivity);
        }

        @Override
        public void notifySuccess(String result) {
            // Null or empty replies are ignored. Success codes 0 and 1 both sign out, and any
            // other code leaves the session as it is.
            if ((result != null) && (!result.equals(""))) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String Message = jsonObject.getString("message");
                    int Success = jsonObject.getInt("success");

                    switch (Success) {
                        case 0:
                            Utils.signOut(mActivity);
                            break;
                        case 1:
                            Utils.signOut(mActivity);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * A failed logout request does nothing, so the user stays signed in.
         */
        @Override
        public void notifyError(String error) {
        }
    }

}
