/*
 * Runs the Options tab of the bottom navigation: it highlights the tab, shows the patient's name,
 * the app version and the profile image, and lists menu entries whose visibility depends on the
 * subscription and the country. Every entry shares one onClick, which compares view ids and opens
 * the matching screen; the logout entry first opens a confirmation dialog. Two inner request
 * classes each send their POST from their constructor. PatientDetailsData refreshes the profile
 * image when the screen opens, and LogOut signs the user out once the logout is confirmed.
 * Pressing back replaces the task with VideoCallRequestActivity_New.
 */
package com.zaldabex.activities.navDrawer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.zaldabex.R;
import com.zaldabex.Structure.PatientDTO;
import com.zaldabex.activities.NewsFeedGhana;
import com.zaldabex.activities.SettingNew_Activity;
import com.zaldabex.activities.SymptomsCheck;
import com.zaldabex.activities.bottomview.BottomViewActivity;
import com.zaldabex.activities.chatprocess.ChatListActivity;
import com.zaldabex.activities.setting.AllergyActivity;
import com.zaldabex.activities.setting.ChangeReferralsCodeActivity;
import com.zaldabex.activities.setting.MedicalHistoryActivity;
import com.zaldabex.activities.setting.MedicationsActivity;
import com.zaldabex.activities.setting.PaymentHistoryActivity;
import com.zaldabex.activities.setting.ProfileManagerActivity;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class OptionActivity extends BottomViewActivity implements View.OnClickListener {
    /**
     * Menu entries, each registered in onCreate with this activity as its click listener and told
     * apart in onClick by view id.
     */
    TextView chat, noteshistory, report, newsfeed, billing, prescription, promotioncode, systemcheck, mypharmacy, pharmacy,
            currentdiagnosis, curentmedication, currentallergy, setting, logout;
    AppPreferences mPrefs;
    CircleImageView settings_profile_image;
    TextView user_name;
    // Picasso holds its targets weakly, so the profile image's targets are kept here while they load.
    Target storedImageTarget, profileImageTarget;
Activity mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.activity_option, null, false);
        mainview.addView(contentView, 0);
        // bt is the inherited bottom navigation view; this marks the Options item as the selected
        // tab.
        bt.getMenu().findItem(R.id.bt_options).setChecked(true);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(getString(R.string.options));
        mActivity=this;
        mPrefs = new AppPreferences(this);
        bt.getMenu().findItem(R.id.bt_options).setChecked(true);
        // While this screen is open, the tab's icon is replaced with R.drawable.icon_f_option.
        bt.getMenu().findItem(R.id.bt_options).setIcon(R.drawable.icon_f_option);
        user_name=(TextView)findViewById(R.id.user_name);
        settings_profile_image = (CircleImageView) findViewById(R.id.settings_profile_image);
        chat = (TextView) findViewById(R.id.chat);
        noteshistory = (TextView) findViewById(R.id.noteshistory);
        prescription = (TextView) findViewById(R.id.prescription);
        promotioncode = (TextView) findViewById(R.id.promotioncode);
        billing = (TextView) findViewById(R.id.billing);
        report = (TextView) findViewById(R.id.report);
        newsfeed = (TextView) findViewById(R.id.newsfeed);
        systemcheck = (TextView) findViewById(R.id.systemcheck);
        mypharmacy = (TextView) findViewById(R.id.mypharmacy);
        pharmacy = (TextView) findViewById(R.id.pharmacy);
        currentdiagnosis = (TextView) findViewById(R.id.currentdiagnosis);
        curentmedication = (TextView) findViewById(R.id.curentmedication);
        currentallergy = (TextView) findViewById(R.id.currentallergy);
        setting = (TextView) findViewById(R.id.setting);
        logout = (TextView) findViewById(R.id.logout);
        chat.setOnClickListener(this);
        noteshistory.setOnClickListener(this);
        prescription.setOnClickListener(this);
        promotioncode.setOnClickListener(this);
        billing.setOnClickListener(this);
        report.setOnClickListener(this);
        newsfeed.setOnClickListener(this);
        systemcheck.setOnClickListener(this);
        mypharmacy.setOnClickListener(this);
        pharmacy.setOnClickListener(this);
        currentdiagnosis.setOnClickListener(this);
        curentmedication.setOnClickListener(this);
        currentallergy.setOnClickListener(this);
        setting.setOnClickListener(this);
        logout.setOnClickListener(this);
        PatientDTO patientDTO=mPrefs.getPatient();
        // The name comes from the patient record kept in AppPreferences, so it reflects the last
        // saved profile and not the server.
        user_name.setText(patientDTO.FirstName+" "+patientDTO.LastName);
        setVersionName();
        // When getSubscription_type is true, the billing entry is hidden; otherwise it is shown.
        if (mPrefs.getSubscription_type())
            billing.setVisibility(View.GONE);
        else
            billing.setVisibility(View.VISIBLE);
        // For country status "US", the pharmacy and my-pharmacy entries are shown and prescription
        // is hidden; for any other status the reverse holds.
        if (!mPrefs.getCountryStatus().equals("US")) {
            pharmacy.setVisibility(View.GONE);
            mypharmacy.setVisibility(View.GONE);
            prescription.setVisibility(View.VISIBLE);
        } else {
            pharmacy.setVisibility(View.VISIBLE);
            mypharmacy.setVisibility(View.VISIBLE);
            prescription.setVisibility(View.GONE);
        }
        // The first load uses the image name saved in preferences. The Target is stored in a field
        // as it is created so it is still referenced when Picasso calls back. A failed load is
        // ignored, and the view keeps its layout image.
        Picasso.with(mActivity).load("https://api.example/MediaUploads/UserUpload/" + mPrefs.getPatient().Image).into(storedImageTarget = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // rotate is called with 0 degrees before the bitmap is shown; the
                // PatientDetailsData callback does the same.
                settings_profile_image.setImageBitmap(ProfileManagerActivity.rotate(bitmap, 0));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
        // This request runs alongside the cached image load. Both targets write to the same view,
        // so the picture that stays is whichever bitmap arrives last.
        new PatientDetailsData();
    }

    @Override
    public void onClick(View v) {
        // Each branch starts its screen on top of this one and leaves this activity in place.
        if (v.getId() == R.id.chat) {
            startActivity(new Intent(OptionActivity.this, ChatListActivity.class));
        } else if (v.getId() == R.id.noteshistory) {
            startActivity(new Intent(OptionActivity.this, Notes.class));
        } else if (v.getId() == R.id.prescription) {
            startActivity(new Intent(OptionActivity.this, PrescriptionActivity.class));
        } else if (v.getId() == R.id.promotioncode) {
            // flagKey "promotion" is passed to ChangeReferralsCodeActivity along with the intent.
            Intent in = new Intent(OptionActivity.this, ChangeReferralsCodeActivity.class);
            in.putExtra("flagKey", "promotion");
            startActivity(in);
        } else if (v.getId() == R.id.newsfeed) {
            startActivity(new Intent(OptionActivity.this, NewsFeedGhana.class));
        } else if (v.getId() == R.id.systemcheck) {
            startActivity(new Intent(OptionActivity.this, SymptomsCheck.class));
        } else if (v.getId() == R.id.pharmacy) {
            startActivity(new Intent(OptionActivity.this, Pharmacy.class));
        } else if (v.getId() == R.id.mypharmacy) {
            startActivity(new Intent(OptionActivity.this, MyPharmacy.class));
        } else if (v.getId() == R.id.nav_connectvitals) {
            startActivity(new Intent(OptionActivity.this, CommingSoon.class));
        } else if (v.getId() == R.id.billing) {
            startActivity(new Intent(OptionActivity.this, PaymentHistoryActivity.class));
        } else if (v.getId() == R.id.currentdiagnosis) {
            startActivity(new Intent(OptionActivity.this, MedicalHistoryActivity.class));
        } else if (v.getId() == R.id.curentmedication) {
            startActivity(new Intent(OptionActivity.this, MedicationsActivity.class));
        } else if (v.getId() == R.id.currentallergy) {
            startActivity(new Intent(OptionActivity.this, AllergyActivity.class));
        } else if (v.getId() == R.id.report) {
            startActivity(new Intent(OptionActivity.this, CommingSoon.class));
        } else if (v.getId() == R.id.nav_easyvitals) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.easyvitals", "com.easyvitals.activities.loginActivities.LoginViaMedicalId"));
            startActivity(intent);
        } else if (v.getId() == R.id.setting) {
            startActivity(new Intent(OptionActivity.this, SettingNew_Activity.class));
        } else if (v.getId() == R.id.logout) {
            // The confirmation dialog cannot be closed by touching outside it, so only its two
            // buttons dismiss it. Its text is set after show(), which works because setContentView
            // has already inflated its views.
            final Dialog two_buttons_dialog = new Dialog(mActivity, R.style.ThemeDialogCustom);
            two_buttons_dialog.setContentView(R.layout.two_buttons_dialog);
            two_buttons_dialog.setCanceledOnTouchOutside(false);
            two_buttons_dialog.show();
            TextView title = (TextView) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_title);
            TextView message = (TextView) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_message);
            Button ok = (Button) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_ok);
            Button cancel = (Button) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_cancel);
            title.setText(getString(R.string.logout));
            message.setText(getString(R.string.are_sure_want_to_logout));
            ok.setText(getString(R.string.logout));
            cancel.setText(getString(R.string.cancel));
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The logout body carries the stored session id plus the extra "Password "
                    // field.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("SessionId", mPrefs.getSessionId());
                        jsonObject.put("Password ", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The request is sent from LogOut's constructor, and the dialog closes at once
                    // without waiting for the server's reply.
                    new LogOut(jsonObject);
                    two_buttons_dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    two_buttons_dialog.dismiss();
                }
            });
        }
    }

    /**
     * Sends the logout request and signs the user out locally, depending on the server's reply.
     */
    private class LogOut implements VolleyInterface {
        VolleyInterface mResultCallback = LogOut.this;
        VolleyPostRequest mVolleyService;

        public LogOut(JSONObject jsonObject) {
            mVolleyService = new VolleyPostRequest(LogOut.this, mActivity);
            mVolleyService.makePOSTRequest("https://api.example/mobileaccount/Logout", jsonObject, mActivity);
        }

        @Override
        public void notifySuccess(String result) {
            // A null or empty reply is ignored. Codes 0 and 1 both call Utils.signOut; code 2 and
            // any other code leave the session as it is. A parse failure is only printed, and
            // notifyError does nothing, so a failed request also leaves the user signed in.
            if (result != null && !result.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.getString("message");
                    int success = jsonObject.getInt("success");
                    switch (success) {
                        case 0:
                            Utils.signOut(mActivity);

                            break;
                        case 1:
                            Utils.signOut(mActivity);
                            break;
                        case 2:
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void notifyError(String error) {

        }
    }

    private void setVersionName() {
        TextView version_name = (TextView) findViewById(R.id.version_name);
        try {
            // The version comes from this app's own package info, shown with the prefix "Version
            // ".
            version_name.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent in = new Intent(OptionActivity.this, VideoCallRequestActivity_New.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
        finish();
    }

    private void getPatientDetails() {
    }

    /**
     * Fetches the patient's information from the server when the screen opens and uses it only to
     * reload the profile image.
     */
    private class PatientDetailsData implements VolleyInterface {
        VolleyInterface mResultCallback = PatientDetailsData.this;
        VolleyPostRequest mVolleyService;

        public PatientDetailsData() {
            // The VolleyPostRequest is created before the body, so it exists even if building the
            // body fails, but in that case the request is never sent.
            mVolleyService = new VolleyPostRequest(PatientDetailsData.this, mActivity);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("SessionId", mPrefs.getSessionId());
                mVolleyService.makePOSTRequest("https://api.example/mobilepatient/GetPatientInformation", jsonObject, mActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String result)
        {   try {
                JSONObject jsonObject=new JSONObject(result);
                int success=jsonObject.getInt("success");
                String message=jsonObject.getString("message");
                String data=jsonObject.optString("data");
                // In this response, 0 means success and the profile image is reloaded from data.
                // Code 1 shows the message and signs out, and 2 shows the message in a dialog. A
                // response without "data" still reaches its case; only code 0 needs it.
                switch (success)
                {
                    case 0:
                        // If "data" was missing, optString gives an empty string, and this
                        // constructor throws a JSONException. The catch below prints it, and the
                        // profile image is left unchanged.
                        JSONObject data_object=new JSONObject(data);
                        // This uses a second field-held Target, so its reference is kept apart
                        // from the first image load.
                        Picasso.with(mActivity).load("https://api.example/MediaUploads/UserUpload/"+ data_object.getString("image")).into(profileImageTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                settings_profile_image.setImageBitmap(ProfileManagerActivity.rotate(bitmap, 0));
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
                        Toast.makeText(mActivity,message,Toast.LENGTH_SHORT).show();
                        // The server's message appears in a toast just before Utils.signOut runs.
                        Utils.signOut(mActivity);
                        break;
                    case 2:
                        Utils.showMessageDialog(mActivity,message);
                        break;
                }
            }  catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void notifyError(String error) {
        }
    }

}
