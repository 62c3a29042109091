/*
 * Settings screen for a signed-in patient: it inflates its own layout into the container it
 * inherits from BottomViewActivity, applies the stored language to the resources, and shows the
 * stored patient's name and the app version. Each menu row opens another screen, an external page,
 * a bug-report email or a dialog. On every resume it posts the session id to the patient
 * information endpoint, and notifySuccess acts on the reply's success code. The inner classes
 * LogOut and UpdateReferralStatus each send their request from their constructor and handle their
 * own reply. The request body is built in onCreate, and onResume reuses it.
 */
package com.zaldabex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import com.zaldabex.R;
import com.zaldabex.Structure.PatientDTO;
import com.zaldabex.activities.bottomview.BottomViewActivity;
import com.zaldabex.activities.navDrawer.OptionActivity;
import com.zaldabex.activities.setting.AllergyActivity;
import com.zaldabex.activities.setting.ChangeMobileNumberActivity;
import com.zaldabex.activities.setting.ChangeReferralsCodeActivity;
import com.zaldabex.activities.setting.InsuranceActivity;
import com.zaldabex.activities.setting.MedicalHistoryActivity;
import com.zaldabex.activities.setting.MedicationsActivity;
import com.zaldabex.activities.setting.MyServicesActivity;
import com.zaldabex.activities.setting.PaymentHistoryActivity;
import com.zaldabex.activities.setting.PaymentMethodActivity;
import com.zaldabex.activities.setting.ProfileManagerActivity;
import com.zaldabex.activities.setting.SubscribeServicesActivity;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves every clickable row, and this activity is also the Volley callback for the
 * patient information request sent from onResume.
 */
public class SettingNew_Activity extends BottomViewActivity implements View.OnClickListener, VolleyInterface {
    Activity mActivity;
    /**
     * Body for the patient information request, holding only SessionId; built once in onCreate and
     * resent unchanged on each resume.
     */
    JSONObject post;
    /**
     * All bound in initialization; onClick dispatches on the view id, not on these fields.
     */
    TextView contactUs, aboutUs, privacy_policy, myReferral, ProfileMangaer, Logout, UserName,
            Medicatiopn, getVitalsReport, Allergy, ChangeMobileNumber, medication_history, insurance_details,
            myService, subscribeService, bugReport, paymentHistory, language, paymentMethod;
    AppPreferences mPrefs;
    String language_name;
    private static final String TAG = "SettingNew_Activity";
    VolleyInterface mResultCallback;
    /**
     * Created in onCreate with this activity as the callback, so its replies arrive in
     * notifySuccess and notifyError below.
     */
    VolleyPostRequest mVolleyService;
    /**
     * Read from preferences once per onCreate; supplies the displayed name and the initial
     * referral switch state, and the server reply does not overwrite it.
     */
    PatientDTO patientDTO;
    Switch statusswitch;
    /**
     * Holds the payment rows; initialization decides whether it is visible.
     */
    LinearLayout payment_layout;
    CircleImageView profileIMage;
    LinearLayout settingsProfileImageContainer;
    // Picasso holds its target only weakly, so the screen keeps it until the image arrives.
    com.squareup.picasso.Target profileTarget;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate this screen's content without attaching it, then add it to the parent's container.
        @SuppressLint("InflateParams") final View view =
                inflater.inflate(R.layout.manage_user, null, false);
        // Added at child index zero of the mainview layout.
        mainview.addView(view, 0);
        // Context handed to helpers, dialogs and both inner request classes.
        mActivity = this;
        mPrefs = new AppPreferences(this);
        // The title is set on the action bar and on the activity itself.
        final ActionBar _ActionBar = getSupportActionBar();
        _ActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        _ActionBar.setTitle(getString(R.string.setting));
        setTitle(getString(R.string.setting));
        mResultCallback = this;
        mVolleyService = new VolleyPostRequest(this, mActivity);
        // The stored language code becomes the default locale and is pushed into the base
        // context's resources, so strings fetched after this point resolve in that language; a
        // language change reaches here again because the screen is restarted.
        final Locale locale = new Locale(Utils.getLanguage(mActivity));
        Locale.setDefault(locale);
        final Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // Must be loaded before initialization(), because checkStatus reads referralStatus from
        // it.
        patientDTO = mPrefs.getPatient();
        // Has to run before the name is set below, since UserName is bound in here.
        initialization();
        setVersionName();
        // First and last name are joined by a single space.
        UserName.setText(patientDTO.FirstName + " " + patientDTO.LastName);
        // Any JSONException is only logged, which would leave the body without SessionId.
        post = new JSONObject();
        try {
            post.put("SessionId", mPrefs.getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Breadcrumb for Crashlytics crash reports.
        FirebaseCrashlytics.getInstance().log("6SettingNew_ActivityonCreate");
        Utils.logfile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from any sub-screen refreshes the profile image. When
        // offline no request is sent and only a message dialog appears.
        if (Utils.isOnline(mActivity)) {
            mVolleyService.makePOSTRequest("https://api.service.example/mobilepatient/GetPatientInformation", post, mActivity);
        } else Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
    }

    /**
     * Binds every row and attaches the shared click listener, sets the payment section's
     * visibility, then sets up the referral switch.
     */
    private void initialization() {
        contactUs = (TextView) findViewById(R.id.contactUs);
        aboutUs = (TextView) findViewById(R.id.aboutUs);
        privacy_policy = (TextView) findViewById(R.id.privacy_policy);
        contactUs.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        privacy_policy.setOnClickListener(this);
        myReferral = (TextView) findViewById(R.id.myReferrals);
        myReferral.setOnClickListener(this);
        // Hidden first; checkStatus then shows or hides it from the stored referral status.
        myReferral.setVisibility(View.GONE);
        ProfileMangaer = (TextView) findViewById(R.id.profileManager);
        ProfileMangaer.setOnClickListener(this);
        Logout = (TextView) findViewById(R.id.logout);
        Logout.setOnClickListener(this);
        UserName = (TextView) findViewById(R.id.user_name);
        Medicatiopn = (TextView) findViewById(R.id.medicationManager);
        Medicatiopn.setOnClickListener(this);
        Allergy = (TextView) findViewById(R.id.allergy);
        Allergy.setOnClickListener(this);
        ChangeMobileNumber = (TextView) findViewById(R.id.mobileNumber);
        ChangeMobileNumber.setOnClickListener(this);
        getVitalsReport = (TextView) findViewById(R.id.get_vitals_report);
        getVitalsReport.setOnClickListener(this);
        medication_history = (TextView) findViewById(R.id.medication_history);
        medication_history.setOnClickListener(this);
        insurance_details = (TextView) findViewById(R.id.insurance_details);
        insurance_details.setOnClickListener(this);
        myService = (TextView) findViewById(R.id.myService);
        myService.setOnClickListener(this);
        subscribeService = (TextView) findViewById(R.id.subscribeService);
        subscribeService.setOnClickListener(this);
        paymentHistory = (TextView) findViewById(R.id.paymentHistory);
        bugReport = (TextView) findViewById(R.id.bugReport);
        bugReport.setOnClickListener(this);
        paymentHistory.setOnClickListener(this);
        language = (TextView) findViewById(R.id.language);
        language.setOnClickListener(this);
        paymentMethod = (TextView) findViewById(R.id.paymentMethod);

        // Filled in later by notifySuccess once the server returns the image name.
        profileIMage = (CircleImageView) findViewById(R.id.settings_profile_image);

        paymentMethod.setOnClickListener(this);
        settingsProfileImageContainer = (LinearLayout) findViewById(R.id.settings_profile_image_container);
        settingsProfileImageContainer.setOnClickListener(this);

        payment_layout = (LinearLayout) findViewById(R.id.payment_layout);
        // The payment section is hidden when getSubscription_type() is true or the stored country
        // status is "IN"; for example false with "US" shows it. equals is called on the stored
        // value, so it is expected to be non-null.
        if (mPrefs.getSubscription_type()) {
            payment_layout.setVisibility(View.GONE);
        } else {
            if (mPrefs.getCountryStatus().equals("IN")) {
                payment_layout.setVisibility(View.GONE);
            } else {
                payment_layout.setVisibility(View.VISIBLE);
            }
        }
        checkStatus();
    }

    /**
     * The switch is set from the stored status before the listener is attached, so this initial
     * setChecked never sends an update to the server.
     */
    private void checkStatus() {
        statusswitch = findViewById(R.id.statusswitch);
        // 0 means off; any other value turns the switch on and shows the referrals row.
        if (patientDTO.referralStatus == 0) {
            statusswitch.setChecked(false);
            myReferral.setVisibility(View.GONE);
        } else {
            statusswitch.setChecked(true);
            myReferral.setVisibility(View.VISIBLE);
        }
        statusswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                // The row visibility and the stored preference change at once, before the server
                // answers. A failed or skipped request therefore still leaves the local value
                // changed.
                if (on) {
                    myReferral.setVisibility(View.VISIBLE);
                    mPrefs.setReferralStatus(1);
                    // Created only for its constructor, which sends the request; the reply is
                    // handled inside that class.
                    new UpdateReferralStatus("1");
                } else {
                    myReferral.setVisibility(View.GONE);
                    mPrefs.setReferralStatus(0);
                    new UpdateReferralStatus("0");
                }
            }
        });
    }


    @Override
    public void onClick(View view) {

        // Ids with no case here do nothing.
        switch (view.getId()) {
            // The three info rows open web pages in whatever app handles ACTION_VIEW.
            case R.id.contactUs:
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.service.example/#/static/contact")));
                break;
            case R.id.aboutUs:
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.service.example/#")));
                break;
            case R.id.privacy_policy:
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://service.example/privacy-policy/index.html")));
                break;
            case R.id.profileManager:
                // Every internal screen below is started with this same pair of flags.
                Intent prof_manager = new Intent(mActivity, ProfileManagerActivity.class);
                prof_manager.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                prof_manager.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(prof_manager);
                break;
            case R.id.logout:
                // Logout confirmation; setCanceledOnTouchOutside(false) means it closes only
                // through its two buttons.
                final Dialog two_buttons_dialog = new Dialog(mActivity, R.style.ThemeDialogCustom);
                two_buttons_dialog.setContentView(R.layout.two_buttons_dialog);
                two_buttons_dialog.setCanceledOnTouchOutside(false);
                two_buttons_dialog.show();
                final TextView two_buttons_dialog_title = (TextView) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_title);
                final TextView two_buttons_dialog_message = (TextView) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_message);
                final Button two_buttons_dialog_ok = (Button) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_ok);
                final Button two_buttons_dialog_cancel = (Button) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_cancel);
                two_buttons_dialog_title.setText(getString(R.string.logout));
                two_buttons_dialog_message.setText(getString(R.string.are_sure_want_to_logout));
                two_buttons_dialog_ok.setText(getString(R.string.logout));
                two_buttons_dialog_cancel.setText(getString(R.string.cancel));
                two_buttons_dialog_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logout body: SessionId plus an empty password entry, sent as given.
                        JSONObject js = new JSONObject();
                        try {
                            js.put("SessionId", mPrefs.getSessionId());
                            js.put("Password ", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The request is sent right away and the dialog closes without waiting;
                        // the actual sign-out happens in LogOut.notifySuccess.
                        new LogOut(js);
                        two_buttons_dialog.dismiss();
                    }
                });
                two_buttons_dialog_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        two_buttons_dialog.dismiss();
                    }
                });
                break;
            case R.id.medicationManager:
                Intent med_manager = new Intent(mActivity, MedicationsActivity.class);
                med_manager.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                med_manager.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(med_manager);
                break;
            case R.id.allergy:
                Intent allergy = new Intent(mActivity, AllergyActivity.class);
                allergy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                allergy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(allergy);
                break;
            case R.id.mobileNumber:
                Intent mobileNumber = new Intent(mActivity, ChangeMobileNumberActivity.class);
                mobileNumber.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mobileNumber.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mobileNumber);
                break;

            case R.id.medication_history:
                Intent medical_history = new Intent(mActivity, MedicalHistoryActivity.class);
                medical_history.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                medical_history.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(medical_history);
                break;

            case R.id.paymentMethod:
                Intent card_activity = new Intent(mActivity, PaymentMethodActivity.class);
                card_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                card_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(card_activity);
                break;
            // Tapping the profile picture opens the same profile manager as the profile row.
            case R.id.settings_profile_image_container:
                Intent settings_profile_image_container = new Intent(mActivity, ProfileManagerActivity.class);
                settings_profile_image_container.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                settings_profile_image_container.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(settings_profile_image_container);
                break;

            case R.id.insurance_details:
                Intent insurance_details = new Intent(mActivity, InsuranceActivity.class);
                insurance_details.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                insurance_details.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(insurance_details);
                break;
            case R.id.myReferrals:
                Intent myReferrals = new Intent(mActivity, ChangeReferralsCodeActivity.class);
                myReferrals.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myReferrals.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myReferrals);
                break;
            case R.id.paymentHistory:
                Intent paymentHistory = new Intent(mActivity, PaymentHistoryActivity.class);
                paymentHistory.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                paymentHistory.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(paymentHistory);
                break;
            case R.id.myService:
                Intent myService = new Intent(mActivity, MyServicesActivity.class);
                myService.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myService.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myService);
                break;
            case R.id.subscribeService:
                Intent subscribeService = new Intent(mActivity, SubscribeServicesActivity.class);
                subscribeService.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                subscribeService.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(subscribeService);
                break;

            case R.id.bugReport:
                // The log file path is built on external storage and is not checked for existence
                // before it is attached to the email.
                File logFile = new File(Environment.getExternalStorageDirectory() + "/EasyVitals/log/logcat_patient.txt");
                // ACTION_SEND email with a fixed recipient, subject and body, plus the log file as
                // an attachment.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, " Report Bug");
                email.setType("plain/text");
                email.putExtra(Intent.EXTRA_TEXT, "Bug Report For Zaldabex.");

                // From Android N on, file:// URIs can't be shared, so go through the FileProvider
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority is the package name plus ".provider"; it must match a
                    // FileProvider declared in the manifest with a path covering this file,
                    // otherwise getUriForFile throws IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getApplicationContext().getPackageName() + ".provider", logFile);
                    email.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
                }
                // Started directly without a chooser intent.
                startActivity(email);
                break;
            case R.id.language:
                popUpLanguage();
                break;

        }
    }

    /**
     * Shows the language picker, checks the button for the current language, and on a new choice
     * stores the code and restarts this screen.
     */
    private void popUpLanguage() {
        final Dialog language_popup = new Dialog(mActivity, R.style.ThemeDialogCustom);
        language_popup.setContentView(R.layout.language_popup);
        language_popup.setCanceledOnTouchOutside(false);
        language_popup.show();

        TextView language_dialog_cancel = (TextView) language_popup.findViewById(R.id.language_dialog_cancel);
        final RadioButton english, hindi, spanish, portuguese, punjabi;
        RadioGroup radioGroup;
        english = (RadioButton) language_popup.findViewById(R.id.english);
        hindi = (RadioButton) language_popup.findViewById(R.id.hindi);
        spanish = (RadioButton) language_popup.findViewById(R.id.spanish);
        portuguese = (RadioButton) language_popup.findViewById(R.id.portuguese);
        punjabi = (RadioButton) language_popup.findViewById(R.id.punjabi);
        radioGroup = (RadioGroup) language_popup.findViewById(R.id.radioGroup);


        // Pre-checking happens before the group listener is attached below, so it does not trigger
        // a restart. A code outside these five leaves no button checked.
        String language = Utils.getLanguage(mActivity);
        if (language.equalsIgnoreCase("en")) {
            english.setChecked(true);
        } else if (language.equalsIgnoreCase("hi")) {
            hindi.setChecked(true);
        } else if (language.equalsIgnoreCase("es")) {
            spanish.setChecked(true);
        } else if (language.equalsIgnoreCase("pt")) {
            portuguese.setChecked(true);
        } else if (language.equalsIgnoreCase("pa")) {
            punjabi.setChecked(true);
        }


        // Fires only when the checked button changes; tapping the already-checked language does
        // nothing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Maps button ids to codes: english en, hindi hi, spanish es, portuguese pt,
                // punjabi pa.
                switch (checkedId) {
                    case R.id.english:
                        Utils.setLanguage(mActivity, "en");
                        Utils.setLanguage(mActivity, "en");
                        // Restart this screen so the new language is applied
                        finish();
                        // Zero animations around finish and restart make the reload look instant;
                        // the new instance's onCreate then applies the stored code as its locale.
                        overridePendingTransition(0, 0);
                        startActivity(getIntent());
                        overridePendingTransition(0, 0);
                        break;
                    case R.id.hindi:
                        Utils.setLanguage(mActivity, "hi");
                        Utils.setLanguage(mActivity, "hi");
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(getIntent());
                        overridePendingTransition(0, 0);
                        break;
                    case R.id.spanish:
                    case R.id.portuguese:
                    case R.id.punjabi:
                        // Chooses the code from the id; for example the Portuguese button gives
                        // checkedId == R.id.portuguese, so "pt" is stored.
                        Utils.setLanguage(mActivity, checkedId == R.id.spanish ? "es" : checkedId == R.id.portuguese ? "pt" : "pa");
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(getIntent());
                        overridePendingTransition(0, 0);
                        break;

                }
                // The dialog is dismissed even though the activity is finishing, so its window is
                // not left attached to the old instance.
                language_popup.dismiss();
            }
        });
        // Cancel closes the picker and keeps the current language.
        language_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                language_popup.dismiss();
            }
        });

    }


    /**
     * Shows the versionName prefix string followed by the package's versionName;
     * NameNotFoundException is only logged and leaves the text unset.
     */
    private void setVersionName() {
        try {
            final TextView versionName = (TextView) findViewById(R.id.version_name);
            final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            final String version = pInfo.versionName;
            versionName.setText(getResources().getString(R.string.versionName) + version);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the patient information reply. success, message and data must all be present, or
     * getString or getInt throws and the catch only logs it, leaving the screen unchanged.
     */
    @Override
    public void notifySuccess(String string) {
        try {
            final JSONObject jsonObject = new JSONObject(string);
            final int success = jsonObject.getInt("success");
            final String message = jsonObject.getString("message");
            final String data = jsonObject.getString("data");
            // Codes other than 0, 1 and 2 are ignored.
            switch (success) {
                case 0:
                    // data is itself a JSON string, parsed again to read the image file name.
                    JSONObject patientInfo = new JSONObject(data);
                    String image = patientInfo.getString("image");
                    // The image name is appended to the fixed uploads base path to form the URL.
                    String URL = "https://api.service.example/MediaUploads/UserUpload/" + image;
                    Picasso.with(mActivity)
                            .load(URL)
                            .into(profileTarget = new com.squareup.picasso.Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    // The bitmap goes through ProfileManagerActivity.rotate with
                                    // an angle of 0 before it is shown; a failed load keeps the
                                    // current image.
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
                    // Code 1 shows the server message and then signs the user out.
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    Utils.signOut(mActivity);
                    break;

                case 2:
                    // Code 2 only shows the server message in a dialog.
                    Utils.showMessageDialog(mActivity, message);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String string) {
    }


    /**
     * Sends the logout request from its constructor. Success code 0 or 1 signs the user out; other
     * codes, an empty body, an unparsable reply or a network error leave the user signed in.
     */
    private class LogOut implements VolleyInterface {

        VolleyPostRequest mVolleyService;
        VolleyInterface mResultCallback = this;

        public LogOut(JSONObject js) {
            mVolleyService = new VolleyPostRequest(this, mActivity);
            mVolleyService.makePOSTRequest("https://api.service.example/mobileaccount/Logout", js, mActivity);
        }

        @Override
        public void notifySuccess(String string) {

            // A null or empty reply is skipped before parsing.
            if (string != null && !string.equals("")) {
                try {
                    final JSONObject response = new JSONObject(string);
                    // The value is discarded, but getString still throws if message is missing,
                    // and then the catch skips sign-out.
                    response.getString("message");
                    final int success = response.getInt("success");
                    switch (success) {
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

        @Override
        public void notifyError(String string) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        final Intent intent = new Intent(this, OptionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up button returns to OptionActivity and finishes this screen; the item is still
        // passed to super afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(this, OptionActivity.class));
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the session id, patient id and new referral status, and shows a progress dialog once
     * the request is queued; the reply is handled in notifySuccess below.
     */
    private class UpdateReferralStatus implements VolleyInterface {
        VolleyPostRequest mVolleyService;
        VolleyInterface mResultCallback;
        String check = "";

        /**
         * status is the string "1" or "0", sent as referralStatus. When offline, no request is sent,
         * but the switch and the stored preference have already changed by then.
         */
        UpdateReferralStatus(String status) {
            check = status;
            mResultCallback = this;
            mVolleyService = new VolleyPostRequest(this, mActivity);
            final JSONObject js = new JSONObject();
            try {
                js.put("SessionId", mPrefs.getSessionId());
                // The patient id is read fresh from preferences here, not from the activity's
                // patientDTO.
                js.put("patientId", mPrefs.getPatient().PatientId);
                js.put("referralStatus", status);
                // The online check is inside the try, so a JSON failure above means no request and
                // no offline message.
                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makePOSTRequest("https://api.service.example/mobilepatient/changeReferralStatus", js, mActivity);
                    Utils.showProgressDialog(mActivity);
                } else
                    Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Codes 0, 2, 3 and 4 each show the server message in a dialog; code 1 or any other code
         * shows nothing. A parse failure is only logged.
         */
        @Override
        public void notifySuccess(String string) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                final String message = jsonObject.getString("message");
                final int success = jsonObject.getInt("success");
                switch (success) {
                    case 0:
                        Utils.showMessageDialog(mActivity, message);
                        break;

                    case 2:
                        Utils.showMessageDialog(mActivity, message);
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
        public void notifyError(String string) {

        }
    }
}
