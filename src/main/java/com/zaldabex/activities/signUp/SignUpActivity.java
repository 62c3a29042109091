/*
 * Runs a patient sign-up screen in which the form fields unlock one after another, a one-time code
 * is requested for the entered phone number, and a final request then creates the account. The
 * sign-up button checks the required fields and posts an OTP request whose reply reaches this
 * activity's notifySuccess. When the reply has success 0, OTPVerification builds the shared
 * postData, opens a code dialog with an 80-second countdown, and the verify button hands postData
 * to VeriFySignUP. VeriFySignUP gets its own reply callback; on success it stores the returned
 * patient and session in AppPreferences and moves on to WelcomeActivity. The stored country code
 * sets the date format used both to show and to parse the date of birth.
 */
package com.zaldabex.activities.signUp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Browser;
import android.provider.Settings;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zaldabex.R;
import com.zaldabex.Structure.PatientDTO;
import com.zaldabex.activities.WelcomeActivity;
import com.zaldabex.activities.loginActivities.LoginViaMedicalId;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.MonthYearPickerDialog;
import com.zaldabex.utils.Utils;
import com.zaldabex.views.views.DatePickerFix;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hbb20.CountryCodePicker;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the gender, date-of-birth, sign-up and login views, and as the
 * Volley callback for OTP requests sent through mVolleyService.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, VolleyInterface {

    private static final String TAG = "SignUpActivity";
    /**
     * Gender and DOB are EditTexts opened by click, filled from dialogs, and not typed into
     * directly.
     */
    EditText FirstName, LastName, Gender, DOB, AccessId, signupEmail, referralcode;
    Button SignUp;
    /**
     * TimeShow, resendOtp and verificationHintText2 live in the OTP dialog and are reassigned each
     * time OTPVerification opens it.
     */
    TextView TimeShow, AllReadyHaveAccount, signup_terms_privacy, verificationHintText2;
    CountryCodePicker countryCodePicker;
    Dialog otpDialog;
    EditText MobileNumber;
    Button resendOtp, send_otp_cancel;
    /**
     * Created by timer() and started by OTPVerification; it is cancelled on resend, on cancel, and
     * on successful sign-up.
     */
    CountDownTimer downTimer;
    PhoneNumberFormattingTextWatcher textWatcher;
    private Activity mActivity;
    /**
     * DeviceType is "Tablet" or "Mobile" by Utils.isTablet and is sent with the final sign-up
     * data.
     */
    String DeviceType, mobileCountryCode;
    private AppPreferences mPrefs;
    private VolleyInterface mResultCallback;
    private VolleyPostRequest mVolleyService;
    /**
     * Makes both onCreateView overrides offer each view to DatePickerFix before the default
     * inflation.
     */
    private boolean fixOn = true;
    private RadioGroup radioRefGroup;
    private RadioButton radioRefButton;
    ArrayList<AppPreferences> courtyListWithCode;
    /**
     * Ids of the five text fields that OTPVerification checks for empty text before it opens the
     * code dialog.
     */
    int[] formValidationArray;
    /**
     * Filled by OTPVerification, extended with the OTP and device details by the verify button,
     * then posted by VeriFySignUP.
     */
    JSONObject postData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        mActivity = this;
        mPrefs = new AppPreferences(this);
        mResultCallback = this;
        // This request object reports to this activity, so replies to every OTP request sent
        // through it land in notifySuccess below.
        mVolleyService = new VolleyPostRequest(this, mActivity);
        textWatcher = new PhoneNumberFormattingTextWatcher("US");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(getResources().getString(R.string.signupTitle));


        // Must run before the country picker setup, because the listener below reads the DOB field
        // that initialization assigns.
        initialization();
        if (Utils.isTablet(mActivity)) {
            DeviceType = "Tablet";
        } else {
            DeviceType = "Mobile";
        }
        countryCodePicker = findViewById(R.id.signup_country_code_dropdown);
        // The date of birth is shown in the format of the stored country and parsed back with it
        // on sign-up, so the stored country follows the picker and the shown date follows it.
        mPrefs.setCountryStatus(countryCodePicker.getSelectedCountryNameCode());
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                try {
                    // The field is parsed with the old country's format, which is still stored in
                    // preferences, and shown again in the new country's format; the preference is
                    // updated only after that.
                    if (DOB.getText().length() > 0)
                        DOB.setText(Utils.getDateFormat(countryCodePicker.getSelectedCountryNameCode()).format(Utils.getDateFormat(mPrefs.getCountryStatus()).parse(DOB.getText().toString())));
                } catch (ParseException e) {
                    // A date that no longer parses is left unchanged, and the new country is still
                    // stored.
                    e.printStackTrace();
                }
                mPrefs.setCountryStatus(countryCodePicker.getSelectedCountryNameCode());
            }
        });
        // Leaves a Crashlytics breadcrumb so crash reports show that this screen was created.
        FirebaseCrashlytics.getInstance().log("6SignUpActivityonCreate");
    }


    //View Click--------->
    @Override
    public void onClick(View view) {
        // Routes clicks from the views registered in initialization to the gender dialog, the date
        // picker, the sign-up check or the login screen.
        int viewID = view.getId();
        switch (viewID) {
            case R.id.signup_gender_dropdown:
                // The preselected entry follows the current text, so reopening the dialog marks
                // the earlier choice; empty or unmatched text falls back to index 0.
                final String[] singleChoiceItems = getResources().getStringArray(R.array.gender_options);
                int itemSelected = 0;
                if (Gender.getText().toString().length() > 0 && Gender.getText().toString().equals("Male")) {
                    itemSelected = 0;
                } else if (Gender.getText().toString().length() > 0 && Gender.getText().toString().equals("Female")) {
                    itemSelected = 1;
                } else if (Gender.getText().toString().length() > 0 && Gender.getText().toString().equals("Other")) {
                    itemSelected = 2;
                }
                new AlertDialog.Builder(this)
                        .setTitle("Select your gender")
                        .setCancelable(false)
                        .setSingleChoiceItems(singleChoiceItems, itemSelected, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Choosing a gender is the last step of the unlock chain, so it
                                // enables the access-id and referral fields and closes the dialog
                                // with no separate confirm.
                                Gender.setText(singleChoiceItems[i]);
                                AccessId.setEnabled(true);
                                AccessId.requestFocus();
                                referralcode.setEnabled(true);
                                dialogInterface.dismiss();
                            }
                        }).show();
                break;

            case R.id.signup_dob:
                // Calendar months count from zero, so the month from the listener is treated as
                // one-based and reduced by one; a picked 5 is stored as Calendar index 4.
                MonthYearPickerDialog monthYearPickerDialog = MonthYearPickerDialog.newInstance(2, 5, 1);
                monthYearPickerDialog.setListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(Calendar.YEAR, year);
                        newDate.set(Calendar.MONTH, month - 1);
                        newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // The date is shown in the stored country's format, which OTPVerification
                        // later uses to parse it into the server format.
                        DOB.setText(Utils.getDateFormat(mPrefs.getCountryStatus()).format(newDate.getTime()));
                        // Picking a date is the only thing that unlocks the email field in the
                        // chain.
                        signupEmail.setEnabled(true);
                        signupEmail.requestFocus();
                    }
                });
                monthYearPickerDialog.show(getSupportFragmentManager(), "MonthYearPickerDialog");
                break;

            case R.id.signup_button:
                // The checks run in form order and break at the first empty field, so only that
                // field shows an error and only one toast appears.
                if (FirstName.getText().toString().trim().isEmpty()) {
                    FirstName.setError(getResources().getString(R.string.please_enter_first_name));
                    Toast.makeText(mActivity, getResources().getString(R.string.this_field_is_required), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (LastName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(mActivity, getResources().getString(R.string.this_field_is_required), Toast.LENGTH_SHORT).show();
                    LastName.setError(getResources().getString(R.string.please_enter_first_name));
                    break;
                }
                if (DOB.getText().toString().trim().isEmpty()) {
                    DOB.setError(getResources().getString(R.string.this_field_is_required));
                    Toast.makeText(mActivity, getResources().getString(R.string.this_field_is_required), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (signupEmail.getText().toString().trim().isEmpty()) {
                    signupEmail.setError(getResources().getString(R.string.this_field_is_required));
                    Toast.makeText(mActivity, getResources().getString(R.string.this_field_is_required), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (MobileNumber.getText().toString().trim().isEmpty()) {
                    MobileNumber.setError(getResources().getString(R.string.this_field_is_required));
                    Toast.makeText(mActivity, getResources().getString(R.string.this_field_is_required), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (Gender.getText().toString().trim().isEmpty()) {
                    Toast.makeText(mActivity, getResources().getString(R.string.this_field_is_required), Toast.LENGTH_SHORT).show();
                    break;
                }
                JSONObject jsonObject = new JSONObject();
                mPrefs.setEmail(signupEmail.getText().toString().trim());
                try {
                    // A referral code is required only while its field is on screen, that is after
                    // the first referral radio button is chosen.
                    if (referralcode.isShown() && referralcode.getText().toString().trim().isEmpty()) {
                        referralcode.setError(getResources().getString(R.string.this_field_is_required));
                        Toast.makeText(mActivity, getResources().getString(R.string.this_field_is_required), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    mPrefs.setCountryStatus(countryCodePicker.getSelectedCountryNameCode());
                    // The country calling code is put before the number with separators removed,
                    // so code 1 and "(555) 123-4567" become "+15551234567".
                    jsonObject.put("phone", "+" + countryCodePicker.getSelectedCountryCodeAsInt() + PhoneNumberUtils.stripSeparators(MobileNumber.getText().toString()));
                    jsonObject.put("Purpose", "For Sign Up");
                    if (Utils.isOnline(mActivity)) {
                        // Only the phone and purpose are sent here; the full sign-up data is built
                        // later, after a success-0 reply reaches notifySuccess.
                        mVolleyService.makePOSTRequest("https://api.example/mobilepatient/RequestOTP", jsonObject, mActivity);
                        // The progress dialog is shown only when a request was actually sent;
                        // offline, the message dialog appears instead.
                        Utils.showProgressDialog(mActivity);
                    } else {
                        Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.signup_login_now:
                // Takes the user to sign in with a medical id, with flags asking that the current
                // task and the activities above the target be cleared.
                Intent intent = new Intent(mActivity, LoginViaMedicalId.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    /**
     * Finds the form views, registers this activity for the clickable ones, locks the chained
     * fields through validate, and wires the legal links and the referral choice.
     */
    private void initialization() {
        formValidationArray = new int[]{R.id.signup_first_name, R.id.signup_last_name, R.id.signup_dob, R.id.signup_mobile_no, R.id.signup_email};
        FirstName = findViewById(R.id.signup_first_name);
        referralcode = findViewById(R.id.signup_rcode);
        LastName = findViewById(R.id.signup_last_name);
        DOB = findViewById(R.id.signup_dob);
        signupEmail = findViewById(R.id.signup_email);
        DOB.setOnClickListener(this);
        MobileNumber = findViewById(R.id.signup_mobile_no);
        Gender = findViewById(R.id.signup_gender_dropdown);
        Gender.setOnClickListener(this);
        AccessId = findViewById(R.id.signup_access_id);
        SignUp = findViewById(R.id.signup_button);
        SignUp.setOnClickListener(this);
        // Runs after every chained field has been found, because validate disables them and
        // attaches their listeners.
        validate();

        AllReadyHaveAccount = findViewById(R.id.signup_login_now);
        signup_terms_privacy = findViewById(R.id.signup_terms_privacy);
        TextView terms = findViewById(R.id.term_and_service);
        terms.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        terms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Uri uri = Uri.parse("https://portal.example/terms");
                final Context context = view.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Tagging the intent with the package name lets the browser reuse one window for
                // links opened from this app.
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                context.startActivity(intent);
            }
        });

        TextView privacy = findViewById(R.id.privacy_policy);
        privacy.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Uri uri = Uri.parse("https://portal.example/privacy");
                final Context context = view.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                context.startActivity(intent);
            }
        });
        AllReadyHaveAccount.setOnClickListener(this);
        radioRefGroup = findViewById(R.id.referralgroup);
        // Show the referral code field only when a referral is selected
        radioRefGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        switch (checkedId) {
                            case R.id.radio0:
                                referralcode.setVisibility(View.VISIBLE);
                                break;
                            case R.id.radio1:
                                referralcode.setVisibility(View.GONE);
                                // The text is cleared when the field is hidden, so a code typed
                                // earlier is not sent and referralStatus goes out as 0.
                                referralcode.getText().clear();
                                break;
                        }
                    }
                }
        );

    }

    /**
     * Called after each success-0 OTP reply, both the first one and the ones after a resend, so
     * each call rebuilds postData and opens a new code dialog.
     */
    private void OTPVerification() {
        postData = new JSONObject();
        try {
            // The number goes without the country code here; the code is sent in its own field.
            postData.put("phone", PhoneNumberUtils.stripSeparators(MobileNumber.getText().toString()));
            postData.put("mobileCountryCode", countryCodePicker.getSelectedCountryCodeAsInt());
            postData.put("OrganizationAccessId", AccessId.getText().toString());
            postData.put("first_name", FirstName.getText().toString());
            postData.put("last_name", LastName.getText().toString());
            postData.put("email", signupEmail.getText().toString());
            postData.put("referralCode", referralcode.getText().toString());
            // variable with initial value null
            Boolean status = null;
            // Any empty field sets status to false and it stays false, because later non-empty
            // fields change it only while it is still null; status ends true only if all five
            // fields have text.
            for (int i = 0; i < formValidationArray.length; i++) {
                EditText currentEditText = findViewById(formValidationArray[i]);
                String val = currentEditText.getText().toString();
                if (val.isEmpty()) {
                    currentEditText.setError("* required");
                    status = false;
                } else {
                    if (status == null) {
                        status = true;
                    }
                }
            }
            // A blank gender forces false; with text, the existing result is kept, as status is
            // already set by the loop over the five ids.
            if (Gender.getText().toString().trim().length() > 0) {
                if (status == null) {
                    status = true;
                }
            } else {
                status = false;
            }
            if (status) {
                postData.put("gender", Gender.getText().toString());
                try {
                    // The shown date is parsed with the stored country's format and reformatted
                    // for the server; if it fails to parse, dob is left out and the dialog still
                    // opens.
                    postData.put("dob", Utils.serverDateFormat.format(Utils.getDateFormat(mPrefs.getCountryStatus()).parse(DOB.getText().toString())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                otpDialog = new Dialog(mActivity, R.style.ThemeDialogCustom);
                otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                otpDialog.setContentView(R.layout.verify_signup);
                otpDialog.show();

                // timer() must run before start() because it creates downTimer; the first tick
                // arrives through the main thread's message queue, so the dialog views below are
                // assigned before onTick runs.
                timer();
                downTimer.start();
                TimeShow = otpDialog.findViewById(R.id.timerTime);
                verificationHintText2 = otpDialog.findViewById(R.id.verificationHintText2);
                resendOtp = otpDialog.findViewById(R.id.resendOtp);
                // Resend stays hidden until the countdown finishes and onFinish shows it.
                resendOtp.setVisibility(View.GONE);
                send_otp_cancel = otpDialog.findViewById(R.id.send_otp_cancel);
                final EditText otp = otpDialog.findViewById(R.id.enterOTP);
                Button verify = otpDialog.findViewById(R.id.verifyOTP);
                // The full international number is used for the hint text and for resend, matching
                // the phone sent in the first OTP request.
                final String mobileNo = "+" + countryCodePicker.getSelectedCountryCodeAsInt() + PhoneNumberUtils.stripSeparators(MobileNumber.getText().toString());
                verificationHintText2.setText("OTP sent to \n" + mobileNo);
                resendOtp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downTimer.cancel();
                        JSONObject resendOtpObject = new JSONObject();
                        try {
                            resendOtpObject.put("phone", mobileNo);
                            resendOtpObject.put("Purpose", "For Sign Up");
                            // The reply goes to the activity's notifySuccess, which calls
                            // OTPVerification again; this dialog is dismissed here, so that call
                            // opens a fresh one with a new countdown.
                            mVolleyService.makePOSTRequest("https://api.example/mobilepatient/RequestOTP", resendOtpObject, mActivity);
                            Utils.showProgressDialog(mActivity);
                            otpDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                verify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The app's version name goes into the sign-up data as
                            // ApplicationVersion.
                            final PackageInfo pinfo = mActivity.getPackageManager().getPackageInfo(getPackageName(), 0);
                            String versionName = pinfo.versionName;

                            // These keys are added to the shared postData, and JSONObject.put
                            // replaces existing keys, so pressing verify again resends the same
                            // data with the new code.
                            postData.put("OTP", otp.getText().toString());
                            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                            postData.put("UDID", android_id);
                            postData.put("DeviceToken", mPrefs.getFCMToken());
                            postData.put("DeviceManufacturer", Build.MANUFACTURER);
                            postData.put("DeviceModel", Build.MODEL);
                            postData.put("OS", "Android");
                            postData.put("OSVersion", Build.VERSION.SDK_INT);
                            postData.put("ApplicationType", "Patient App");
                            postData.put("ApplicationVersion", versionName);
                            postData.put("country", countryCodePicker.getSelectedCountryEnglishName());
                            // referralStatus is 1 only when a referral code was entered, otherwise
                            // 0.
                            if (referralcode.getText().toString().length() > 0) {
                                postData.put("referralStatus", 1);
                            } else {
                                postData.put("referralStatus", 0);
                            }
                            postData.put("DeviceType", DeviceType);
                            // The constructor sends the request at once; the object is not kept,
                            // and the request holds it as its callback.
                            VeriFySignUP veriFySignUP = new VeriFySignUP(postData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                });
                send_otp_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stopping the countdown before dismissing keeps onFinish from updating
                        // the closed dialog; the form keeps its values, so sign-up can be pressed
                        // again.
                        downTimer.cancel();
                        otpDialog.dismiss();
                    }
                });

            } else if (Gender.getText().toString().trim().isEmpty()) {
                Toast.makeText(mActivity, getResources().getString(R.string.this_field_is_required), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, getResources().getString(R.string.this_field_is_required), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void timer() {
        // Runs for 80 seconds and ticks once a second while the code dialog is open.
        downTimer = new CountDownTimer(80000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Shows the remaining time as minutes and seconds, so 65000 ms left gives 65
                // seconds and "01 : 05".
                TimeShow.setText(String.format("%02d", (millisUntilFinished / 1000) / 60) +
                        " : " +
                        String.format("%02d", (millisUntilFinished / 1000) % 60));
            }

            public void onFinish() {
                // When time runs out, the countdown text is hidden and the resend button is shown
                // in the theme's primary color and made clickable.
                TimeShow.setText("");
                resendOtp.setVisibility(View.VISIBLE);
                int color = Utils.getThemeColor(mActivity, R.attr.colorPrimary);
                resendOtp.setTextColor(color);
                TimeShow.setVisibility(View.GONE);
                resendOtp.setClickable(true);
            }
        };
    }


    @Override
    public void notifySuccess(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // Missing success or message keys throw JSONException, which is only printed, so
            // neither branch runs.
            int success = object.getInt("success");
            String message = object.getString("message");
            switch (success) {
                case 1:
                    Utils.showMessageDialog(mActivity, message);
                    break;
                case 0:
                    OTPVerification();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void notifyError(String error) {

    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;
        if (fixOn)
            view = DatePickerFix.fixDatePicker(parent, name, context, attrs);
        return (view == null) ? super.onCreateView(parent, name, context, attrs) : view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        View view = null;
        if (fixOn)
            view = DatePickerFix.fixDatePicker(null, name, context, attrs);
        return (view == null) ? super.onCreateView(name, context, attrs) : view;
    }

    // ===========Verification sign up ============= //
    private class VeriFySignUP implements VolleyInterface {

        VeriFySignUP(JSONObject postMobile) {
            // A separate request object with this inner class as its callback sends the reply to
            // the methods below and not to the activity's notifySuccess.
            VolleyPostRequest volleyPostRequest = new VolleyPostRequest(this, mActivity);
            volleyPostRequest.makePOSTRequest("https://api.example/mobilepatient/PatientSignupAndLogin", postMobile, mActivity);
            Utils.showProgressDialog(mActivity);
        }


        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject object = new JSONObject(response);
                int success = object.getInt("success");
                String message = object.getString("message");
                // data is read before the switch, so a reply without it throws JSONException and
                // neither branch runs, leaving the code dialog open.
                String data = object.getString("data");
                switch (success) {
                    // Any value other than 0 is a failure: its message is shown and the code
                    // dialog is closed without stopping the countdown.
                    default:
                        Utils.showMessageDialog(mActivity, message);
                        otpDialog.dismiss();
                        break;

                    case 0:
                        // Success stops the countdown and closes the code dialog before showing
                        // the registration dialog with the new medical id.
                        downTimer.cancel();
                        otpDialog.dismiss();
                        JSONObject dataObject = new JSONObject(data);
                        String medicalId = dataObject.getString("MedicalId");
                        String userId = dataObject.getString("UserId");
                        final Dialog dialog = new Dialog(mActivity, R.style.ThemeDialogCustomFullWidth);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.successfully_register_user);
                        // Touching outside does not close the dialog, so the user reaches the next
                        // screen through the OK button.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        Button Ok = dialog.findViewById(R.id.registration_ok_btn);
                        TextView hintText = dialog.findViewById(R.id.textVerification);
                        hintText.setText(getResources().getString(R.string.yay_successfully_registered));
                        TextView head = dialog.findViewById(R.id.verificationHintText);
                        head.setText(medicalId);
                        // Each listed key must be present in data; a missing one throws
                        // JSONException, and then neither the patient, the session id nor the
                        // referral status is stored.
                        PatientDTO user = new PatientDTO();
                        user.MedicalId = dataObject.getString("MedicalId");
                        user.PatientId = dataObject.getString("PatientId");
                        user.UserId = dataObject.getString("UserId");
                        user.FirstName = dataObject.getString("FirstName");
                        user.LastName = dataObject.getString("LastName");
                        user.email = dataObject.getString("email");
                        user.phone = dataObject.getString("phone");
                        user.Image = dataObject.getString("Image");
                        user.LogoutPermissionStatus = dataObject.getString("LogoutPermissionStatus");//Getting Logout Permission Status
                        // The patient is stored before the session id and referral status, and the
                        // log calls read the patient back from preferences.
                        mPrefs.addPatient(user);
                        mPrefs.setSessionId(dataObject.getString("SessionId"));
                        mPrefs.setReferralStatus(dataObject.getInt("referralStatus"));
                        Utils.printLogs(mPrefs.getPatient().FirstName);
                        Utils.printLogs(mPrefs.getPatient().PatientId);
                        Ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(mActivity, WelcomeActivity.class);
                                // These flags start the welcome screen in a fresh task with the
                                // earlier activities cleared, and finish closes this screen as
                                // well.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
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
     * Makes the form fill in order: every field after the first name starts disabled and is
     * enabled by a change or editor action in the field before it.
     */
    private void validate() {
        LastName.setEnabled(false);
        DOB.setEnabled(false);
        signupEmail.setEnabled(false);
        MobileNumber.setEnabled(false);
        Gender.setEnabled(false);
        AccessId.setEnabled(false);
        referralcode.setEnabled(false);
        // Any text change in the first name, even deleting, enables the last name, because
        // afterTextChanged does not check the text.
        FirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                LastName.setEnabled(true);
            }
        });

        LastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing in the last name enables the date-of-birth field; the email is enabled
                // only after a date is picked.
                DOB.setEnabled(true);
            }
        });
        signupEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                MobileNumber.setEnabled(true);
            }
        });
        MobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Gender.setEnabled(true);
            }
        });

        // Next or Done on an empty first name shows an error and keeps focus; returning true for
        // these actions stops the default focus move so the code decides where focus goes.
        FirstName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (FirstName.getText().toString().trim().isEmpty()) {
                        FirstName.setError(getResources().getString(R.string.this_field_is_required));
                    } else {
                        LastName.setEnabled(true);
                        LastName.requestFocus();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });


        LastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                    if (LastName.getText().toString().trim().isEmpty()) {
                        LastName.setError(getResources().getString(R.string.this_field_is_required));
                    } else {
                        DOB.setEnabled(true);
                        // Rather than moving focus, a filled last name opens the date picker at
                        // once through the DOB click handler.
                        DOB.callOnClick();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        signupEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Previous is also accepted here, so each of these keyboard actions on a filled
                // email moves focus to the mobile number.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                    if (signupEmail.getText().toString().trim().isEmpty()) {
                        signupEmail.setError(getResources().getString(R.string.this_field_is_required));
                    } else {
                        MobileNumber.setEnabled(true);
                        MobileNumber.requestFocus();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        MobileNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                    if (MobileNumber.getText().toString().trim().isEmpty()) {
                        MobileNumber.setError(getResources().getString(R.string.this_field_is_required));
                    } else {
                        Gender.setEnabled(true);
                        // A filled number opens the gender dialog through the same click handler
                        // that a tap on the gender field uses.
                        Gender.callOnClick();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });


    }
}
