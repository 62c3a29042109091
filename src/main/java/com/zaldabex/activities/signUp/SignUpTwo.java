/*
 * Collects the second page of patient sign-up and then registers the patient through a phone OTP.
 * The page always asks for gender and birth date, and asks for address, zip, state and city when
 * the passed country contains "United States". onCreate refills the fields from AppPreferences and
 * starts a state-list request. Next validates the fields and posts an OTP request; its reply
 * reaches notifySuccess, which opens the OTP dialog with a countdown. Verify sends the details
 * plus device data through VeriFySignUP, which stores the new account in AppPreferences and opens
 * WelcomeActivity with a cleared task. Previous writes the current entries back to AppPreferences
 * so this page can refill them.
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
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Browser;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zaldabex.R;
import com.zaldabex.Structure.PatientDTO;
import com.zaldabex.activities.WelcomeActivity;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.MonthYearPickerDialog;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the VolleyInterface only for OTP requests. The state list and the sign-up call use their
 * own inner callback classes, so each reply lands in its own handler.
 */
public class SignUpTwo extends AppCompatActivity implements VolleyInterface {

    /**
     * Set in onCreate to "Tablet" or "Mobile" from Utils.isTablet, and read only when the Verify
     * button builds the sign-up body.
     */
    String DeviceType;

    /**
     * Sign-up body built in OTPVerification and extended on each Verify tap; keys that are put
     * again overwrite their earlier values.
     */
    JSONObject postData;
    /**
     * Replaced by a new dialog on every successful OTP request, including resends.
     */
    Dialog otpDialog;
    /**
     * Built anew by timer() for each OTP dialog; the resend, cancel and sign-up handlers cancel
     * it.
     */
    CountDownTimer downTimer;
    TextView TimeShow;
    TextView verificationHintText2;
    Button resendOtp;
    Button send_otp_cancel;
    /**
     * Holds the country_code extra. It stays empty when no extras arrive, so every "United States"
     * check is false and only gender and birth date are required.
     */
    String countryCode = "";
    // Volley
    private VolleyInterface mResultCallback = null;
    /**
     * Posts OTP requests with this activity as the callback, so their replies go to notifySuccess.
     */
    private VolleyPostRequest mVolleyService;
    private Activity mActivity;
    /**
     * Holds draft values between sign-up pages and the stored account after sign-up.
     */
    private AppPreferences mPrefs;
    EditText Gender, DOB, Country, Address, ZipCode, City;
    /**
     * Filled only when GetStateName receives a list; getSelectedItem is null until then.
     */
    Spinner State;
    Button Next;
    Button Previous;
    LinearLayout LinearlayoutCity;
    TextView signup_terms_privacy;
    LinearLayout layout_country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sign_up_two);

        mActivity = SignUpTwo.this;
        mPrefs = new AppPreferences(mActivity);
        mResultCallback = this;
        mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);

        // initialization uses mPrefs and mVolleyService, so both are created before it runs.
        initialization();

        // Computed after initialization; only the Verify handler reads it, and that runs later.
        if(Utils.isTablet(mActivity))
            DeviceType = "Tablet";
        else {
            DeviceType = "Mobile";
        }
    }

    /**
     * Binds the views and shows the United States-only rows, then refills the fields from prefs.
     * It wires all click handlers and finally requests the state list.
     */
    private void initialization() {


        DOB = (EditText) findViewById(R.id.pm_dob);
        Gender = (EditText) findViewById(R.id.pm_gender_dropdown);

        Address = (EditText) findViewById(R.id.pm_address);
        ZipCode = (EditText) findViewById(R.id.pm_zipcode);
        State = (Spinner) findViewById(R.id.pm_states_dropdown);
        City = (EditText) findViewById(R.id.pm_city_dropdown);
        LinearlayoutCity = findViewById(R.id.layout_city);
        Country = (EditText) findViewById(R.id.pm_countries_dropdown);
        Next = (Button) findViewById(R.id.btn_next);
        Previous = (Button) findViewById(R.id.btn_previous);
        signup_terms_privacy = (TextView) findViewById(R.id.signup_terms_privacy);
        layout_country = findViewById(R.id.layout_country);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // The address, city and country rows are made visible only for a country name
            // containing "United States"; otherwise they keep their layout visibility.
            countryCode = extras.getString("country_code");
            if(countryCode.contains("United States")){
                Address.setVisibility(View.VISIBLE);
                LinearlayoutCity.setVisibility(View.VISIBLE);
                layout_country.setVisibility(View.VISIBLE);
                Country.setVisibility(View.VISIBLE);
            }
        }

        // Runs after the views are bound, since it writes into them.
        checkData();

        Gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String[] singleChoiceItems = getResources().getStringArray(R.array.gender_options);

                // Preselects the matching option: "Male" gives 0, "Female" 1 and "Other" 2, and
                // anything else, including empty text, falls back to 0.
                int item;
                if (Gender.getText().toString().length() > 0 && Gender.getText().toString().equals("Male")) {
                    item = 0;

                } else if (Gender.getText().toString().length() > 0 && Gender.getText().toString().equals("Female")) {
                    item = 1;
                } else if (Gender.getText().toString().length() > 0 && Gender.getText().toString().equals("Other")) {
                    item = 2;
                } else {
                    item = 0;
                }

                AlertDialog.Builder genderDialogBuilder = new AlertDialog.Builder(mActivity)
                        .setTitle(getResources().getString(R.string.select_your_gender))
                        .setCancelable(false)
                        .setSingleChoiceItems(singleChoiceItems, item, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Picking an item writes it and closes the dialog at once;
                                // setCancelable(false) means a choice is the way to leave it.
                                Gender.setText(singleChoiceItems[i]);

                                dialogInterface.dismiss();

                            }
                        });
                genderDialogBuilder.show();

            }
        });

        DOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MonthYearPickerDialog monthYearPickerDialog = MonthYearPickerDialog.newInstance(2, 5, 1);
                monthYearPickerDialog.setListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Starts from the current time and overwrites year, month and date.
                        // Calendar.MONTH is zero-based, so a picker month of 5 is stored as 4,
                        // which is May.
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(Calendar.YEAR, year);
                        newDate.set(Calendar.MONTH, month - 1);
                        newDate.set(Calendar.DATE, day);

                        // The field shows the country-dependent format while prefs get
                        // displayDateFormatold; checkData later parses the pref with the country
                        // format.
                        DOB.setText(Utils.getDateFormat(mPrefs.getCountryStatus()).format(newDate.getTime()));

                        mPrefs.setPatientUserDob(Utils.displayDateFormatold.format(newDate.getTime()));

                    }
                });
                monthYearPickerDialog.show(getSupportFragmentManager(), "MonthYearPickerDialog");

            }
        });

        Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Next only requests the OTP; the sign-up call waits for the OTP dialog.
                validate();

            }
        });

        Previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Saves the current entries so checkData can refill them when this page opens
                // again. DOB is stored as shown, in the country format, and State as the selected
                // item's text, which is "null" when nothing is selected.
                mPrefs.setPATIENT_USER_Gender(Gender.getText().toString().trim());
                mPrefs.setPatientUserDob(DOB.getText().toString());
                mPrefs.setPATIENT_USER_Adress(Address.getText().toString().trim());
                mPrefs.setPATIENT_USER_City(City.getText().toString().trim());
                mPrefs.setPATIENT_USER_Zip(ZipCode.getText().toString().trim());
                mPrefs.setPATIENT_USER_state(String.valueOf(State.getSelectedItem()));

                // Returns to the screen that started this one, with no result.
                finish();


            }
        });

        // Both links open the same page in a browser; EXTRA_APPLICATION_ID lets the browser reuse
        // a tab tied to this app.
        TextView textView = (TextView) findViewById(R.id.term_and_service);
        textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://site.example/privacy-policy/index.html");
                Context context = v.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                context.startActivity(intent);
            }
        });

        TextView textPrivacy = (TextView) findViewById(R.id.privacy_policy);
        textPrivacy.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        textPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://site.example/privacy-policy/index.html");
                Context context = v.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                context.startActivity(intent);
            }
        });

        // The instance registers itself as the request callback in its constructor, so no
        // reference to it is kept here.
        new GetStateName();


    }


    /**
     * Checks the fields in order and reports only the first missing one: DOB, gender, then for the
     * United States address, zip, state and city. When all pass, both branches post the same OTP
     * request for the saved phone code and number, so code 44 and number 7000 become "+447000".
     */
    private void validate() {

        if (DOB.getText().toString().trim().isEmpty()) {

            DOB.setError(getResources().getString(R.string.this_field_is_required));
            Toast.makeText(mActivity, getResources().getString(R.string.this_field_is_required), Toast.LENGTH_SHORT).show();

        } else if (Gender.getText().toString().trim().isEmpty()) {

            Toast.makeText(mActivity, getString(R.string.please_enter_all_required_detail), Toast.LENGTH_SHORT).show();
            Gender.setError(getResources().getString(R.string.this_field_is_required));

        } else if (countryCode.contains("United States")) {
            if (Address.getText().toString().trim().isEmpty()) {

                Address.setError(getResources().getString(R.string.this_field_is_required));
                Toast.makeText(mActivity, getString(R.string.please_enter_all_required_detail), Toast.LENGTH_SHORT).show();

            } else if (ZipCode.getText().toString().trim().isEmpty()) {

                ZipCode.setError(getResources().getString(R.string.this_field_is_required));
                Toast.makeText(mActivity, getString(R.string.please_enter_all_required_detail), Toast.LENGTH_SHORT).show();

            } else if (State.getSelectedItem() == null) {

                // No state list (it failed to load), so no state can be chosen yet
                Toast.makeText(mActivity, getString(R.string.please_enter_all_required_detail), Toast.LENGTH_SHORT).show();

            } else if (State.getSelectedItem().toString().trim().contains("Select")) {

                Toast.makeText(mActivity, getString(R.string.please_enter_all_required_detail), Toast.LENGTH_SHORT).show();

                TextView errorTextview = (TextView) State.getSelectedView();
                errorTextview.setError("");  // any name of the error will do
                errorTextview.setTextColor(Color.RED); //text color in which you want your error message to be displayed
                errorTextview.setText(getResources().getString(R.string.this_field_is_required));

            } else if (City.getText().toString().trim().isEmpty()) {

                Toast.makeText(mActivity, getString(R.string.please_enter_all_required_detail), Toast.LENGTH_SHORT).show();
                City.setError(getResources().getString(R.string.this_field_is_required));

            }  else {

                JSONObject post = new JSONObject();
                try {
                    post.put("phone", "+" + mPrefs.getPATIENT_USER_PhoneCode() + mPrefs.getPATIENT_USER_Phone());
                    post.put("Purpose", "For Sign Up");
                    // When offline, nothing is sent and a message dialog is shown instead.
                    if (Utils.isOnline(mActivity)) {
                        mVolleyService.makePOSTRequest("https://api.example/mobilepatient/RequestOTP", post, mActivity);
                        Utils.showProgressDialog(mActivity);
                    } else {
                        Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        } else {
            JSONObject post = new JSONObject();
            try {
                post.put("phone", "+" + mPrefs.getPATIENT_USER_PhoneCode() + mPrefs.getPATIENT_USER_Phone());
                post.put("Purpose", "For Sign Up");
                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makePOSTRequest("https://api.example/mobilepatient/RequestOTP", post, mActivity);
                    Utils.showProgressDialog(mActivity);
                } else {
                    Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles RequestOTP replies from both Next and resend. A success of 0 opens a new OTP dialog,
     * 1 shows the server message, and other codes are ignored. A reply missing success or message
     * throws and is only logged.
     */
    @Override
    public void notifySuccess(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            int success = obj.getInt("success");
            String msg = obj.getString("message");
            switch (success) {
                case 0: // success
                    OTPVerification();
                    break;

                case 1:
                    Utils.showMessageDialog(mActivity, msg);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds postData from prefs and the fields when the OTP request succeeds, then shows the OTP
     * dialog. The Verify button later adds the OTP and device fields to this same object.
     */
    private void OTPVerification() {

        postData = new JSONObject();
        try {
            postData.put("phone", mPrefs.getPATIENT_USER_Phone());
            postData.put("mobileCountryCode", mPrefs.getPATIENT_USER_PhoneCode());
            postData.put("OrganizationAccessId", "");
            postData.put("first_name", mPrefs.getPatientFname());
            postData.put("last_name", mPrefs.getPatientLname());
            postData.put("email", mPrefs.getPATIENT_USER_Email());
            // The address block is sent only for the United States. The phone number goes without
            // its code, which travels separately in mobileCountryCode.
            if (countryCode.contains("United States")) {
                postData.put("address", Address.getText());
                postData.put("city", City.getText().toString());
                postData.put("state", State.getSelectedItem().toString());
                postData.put("pincode", ZipCode.getText());
                postData.put("work_phone_number", mPrefs.getPATIENT_USER_PhoneWork());
                postData.put("home_phone_number", mPrefs.getPATIENT_USER_PhoneHome());
            }
            postData.put("country", countryCode);
            postData.put("gender", Gender.getText().toString());
            try {
                // Re-parses the shown date with the country format and rewrites it in
                // serverDateFormat. If parsing fails, the dob key is left out and the dialog still
                // opens.
                postData.put("dob", Utils.serverDateFormat.format(Utils.getDateFormat(mPrefs.getCountryStatus()).parse(DOB.getText().toString())));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            otpDialog = new Dialog(mActivity, R.style.ThemeDialogCustom);
            otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            otpDialog.setContentView(R.layout.verify_signup);
            otpDialog.show();

            // timer() must create downTimer before start(). start() posts its first tick to the
            // main looper, so TimeShow and resendOtp are found below before onTick or onFinish
            // read them.
            timer();
            downTimer.start();

            TimeShow = (TextView) otpDialog.findViewById(R.id.timerTime);
            verificationHintText2 = (TextView) otpDialog.findViewById(R.id.verificationHintText2);

            resendOtp = (Button) otpDialog.findViewById(R.id.resendOtp);
            // Resend stays hidden until the countdown finishes.
            resendOtp.setVisibility(View.GONE);
            send_otp_cancel = (Button) otpDialog.findViewById(R.id.send_otp_cancel);

            final EditText otp = (EditText) otpDialog.findViewById(R.id.enterOTP);
            final Button VerifyOTP = (Button) otpDialog.findViewById(R.id.verifyOTP);

            // Show Verification Text
            final String mobileNo = "+" + mPrefs.getPATIENT_USER_PhoneCode() + mPrefs.getPATIENT_USER_Phone();
            String verificationText = getResources().getString(R.string.otp_sent_to_registered_mobile_no);
            verificationHintText2.setText(verificationText + "\n" + mobileNo);

            resendOtp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancels and closes this dialog; a successful reply to the new request opens
                    // a fresh dialog through notifySuccess.
                    downTimer.cancel();
                    JSONObject post = new JSONObject();
                    try {
                        post.put("phone", mobileNo);
                        post.put("Purpose", "For Sign Up");
                        mVolleyService.makePOSTRequest("https://api.example/mobilepatient/RequestOTP", post, mActivity);
                        Utils.showProgressDialog(mActivity);
                        otpDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            VerifyOTP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any JSON or package lookup failure is only logged, and no request is
                        // sent.
                        PackageManager manager = mActivity.getPackageManager();
                        PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                        String version = info.versionName;

                        // Each tap writes the OTP and device keys again into the shared postData,
                        // so a retry sends the latest OTP.
                        postData.put("OTP", otp.getText().toString());

                        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                        postData.put("UDID", android_id);
                        postData.put("DeviceToken", mPrefs.getFCMToken());
                        postData.put("DeviceManufacturer", Build.MANUFACTURER);
                        postData.put("DeviceModel", Build.MODEL);
                        postData.put("OS", "Android");
                        postData.put("OSVersion", Build.VERSION.SDK_INT);
                        postData.put("ApplicationType", "Patient App");
                        postData.put("ApplicationVersion", version);
                        postData.put("referralStatus", 0);
                        postData.put("DeviceType", DeviceType);

                        // VeriFySignUP posts the request in its constructor and handles the reply
                        // itself.
                        new VeriFySignUP(postData);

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

                    // Stopping the timer first keeps onTick and onFinish from running after the
                    // dialog is closed.
                    downTimer.cancel();
                    otpDialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down 80 seconds in one-second steps and shows minutes and seconds. At 80000 ms left,
     * 80000/1000/60 = 1 and 80 % 60 = 20, giving "01 : 20". At the end the time label hides and
     * resend appears in the theme's primary color.
     */
    private void timer() {
        downTimer = new CountDownTimer(80000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                TimeShow.setText(String.format("%02d", millisUntilFinished / 1000 / 60) + " : " + String.format("%02d", millisUntilFinished / 1000 % 60));
            }

            @Override
            public void onFinish() {
                TimeShow.setText("");
                resendOtp.setVisibility(View.VISIBLE);
                int themeColor = Utils.getThemeColor(mActivity, R.attr.colorPrimary);
                resendOtp.setTextColor(themeColor);
                TimeShow.setVisibility(View.GONE);
                resendOtp.setClickable(true);
            }
        };
    }

    /**
     * Failed OTP requests show no message.
     */
    @Override
    public void notifyError(String error) {

    }

    /**
     * Sends the full sign-up body, OTP included, through its own request helper, so the reply
     * reaches this class rather than the activity's notifySuccess.
     */
    private class VeriFySignUP implements VolleyInterface {

        VeriFySignUP(JSONObject postData) {
            VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);
            mVolleyService.makePOSTRequest("https://api.example/mobilepatient/PatientSignupAndLogin", postData, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        /**
         * The data key is read before the switch. A reply without it throws, is logged, and leaves
         * the OTP dialog open with its timer running.
         */
        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int success = jsonObject.getInt("success");
                jsonObject.getString("message");
                String data = jsonObject.getString("data");

                switch (success) {
                    case 0: // success
                        // On success the OTP dialog closes and a success dialog shows the returned
                        // MedicalId. Each key read below must be present, or the JSONException
                        // stops the steps partway.
                        downTimer.cancel();
                        otpDialog.dismiss();

                        JSONObject obj = new JSONObject(data);

                        String MedicalId = obj.getString("MedicalId");
                        obj.getString("UserId");
                        final Dialog dialog = new Dialog(mActivity, R.style.ThemeDialogCustomFullWidth);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.successfully_register_user);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();

                        Button button = (Button) dialog.findViewById(R.id.registration_ok_btn);
                        TextView textVerification = (TextView) dialog.findViewById(R.id.textVerification);
                        textVerification.setText(getString(R.string.yay_successfully_registered));
                        TextView verificationHintText = (TextView) dialog.findViewById(R.id.verificationHintText);
                        verificationHintText.setText(MedicalId);

                        PatientDTO patientDTO = new PatientDTO();
                        patientDTO.MedicalId = obj.getString("MedicalId");
                        patientDTO.PatientId = obj.getString("PatientId");
                        patientDTO.UserId = obj.getString("UserId");
                        patientDTO.FirstName = obj.getString("FirstName");
                        patientDTO.LastName = obj.getString("LastName");
                        patientDTO.email = obj.getString("email");
                        patientDTO.phone = obj.getString("phone");
                        patientDTO.Image = obj.getString("Image");
                        patientDTO.LogoutPermissionStatus = obj.getString("LogoutPermissionStatus");


                        // Stores the patient, session id, referral status and uuid; Utils.UserUUID
                        // is set to the same uuid.
                        mPrefs.addPatient(patientDTO);
                        mPrefs.setSessionId(obj.getString("SessionId"));
                        mPrefs.setReferralStatus(obj.getInt("referralStatus"));
                        mPrefs.setUser_uuid(obj.getString("uuid"));
                        Utils.UserUUID = obj.getString("uuid");
                        Utils.printLogs(mPrefs.getPatient().FirstName);
                        Utils.printLogs(mPrefs.getPatient().PatientId);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                                Intent intent = new Intent(mActivity, WelcomeActivity.class);
                                // Clearing the task leaves WelcomeActivity as the only screen, so
                                // Back cannot return to the sign-up pages.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();



                            }
                        });


                        break;

                    default: // any failure is reported as a wrong OTP
                        // The timer and dialog are stopped, so another OTP has to be requested
                        // through Next.
                        Utils.showMessageDialog(mActivity, getString(R.string.incorrect_otp));
                        downTimer.cancel();
                        otpDialog.dismiss();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Network failures of the sign-up call show no message.
         */
        @Override
        public void notifyError(String error) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Loads the state list once per page creation and fills the State spinner, reselecting the
     * state saved by Previous.
     */
    private class GetStateName implements VolleyInterface {

        String stateName;

        GetStateName() {

            // The state chosen before Previous is selected again once the list arrives.
            stateName = mPrefs.getPATIENT_USER_state();

            VolleyPostRequest taskData = new VolleyPostRequest(this, mActivity);

            JSONObject post = new JSONObject();

            try {
                // Posts the saved session id and a fixed country id. When offline, the spinner
                // stays empty and only a message appears.
                post.put("SessionId", mPrefs.getSessionId());
                post.put("idCountry", 231);
                if (Utils.isOnline(mActivity)) {

                    taskData.makePOSTRequest("https://api.example/mobilepatient/GetStateCountryWiseList", post, mActivity);
                    Utils.showProgressDialog(mActivity);
                } else {
                    Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


        /**
         * Fills the spinner only when success is 0; any other code leaves it empty, which validate
         * then reports as missing state details.
         */
        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int success = jsonObject.getInt("success");
                jsonObject.getString("message");
                String data = jsonObject.getString("data");
                AppPreferences mDto;
                ArrayList<AppPreferences> stateList = new ArrayList<>();

                switch (success) {

                    case 0: // success
                        JSONArray jsonArray = new JSONArray(data);
                        // Each row is held in a new AppPreferences through its state setters; only
                        // the names are read back, in server order.
                        for (int c = 0; c < jsonArray.length(); c++) {

                            JSONObject obj = new JSONObject(jsonArray.getString(c));
                            mDto = new AppPreferences(mActivity);

                            mDto.setStateId(obj.getInt("id"));
                            mDto.setStateName(obj.getString("StateName"));
                            mDto.setCountryId(obj.getInt("country_id"));
                            stateList.add(mDto);
                        }
                        ArrayList<String> listState = new ArrayList<>();
                        for (int i = 0; i < stateList.size(); i++) {
                            listState.add(stateList.get(i).getStateName());
                        }
                        String[] stateArray = listState.toArray(new String[listState.size()]);
                        // The adapter gets the names plus the select_state prompt text; validate
                        // treats a selection containing "Select" as no choice.
                        State.setAdapter(Utils.getSpinnerAdapter(mActivity, stateArray, getResources().getString(R.string.select_state)));

                        int selectedPosition = 0;
                        // Selection is the list index plus one, so a saved state at index 3
                        // selects spinner position 4. With no match the spinner keeps its default
                        // position, and with duplicate names the last match wins.
                        for (int i = 0; i < listState.size(); i++) {
                            if (listState.get(i).equals(stateName)) {
                                selectedPosition = i;
                                State.setSelection(selectedPosition + 1);
                            }
                        }
                        break;


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void notifyError(String error) {
            // Failures show the error text in a message dialog.
            Utils.showMessageDialog(mActivity, error);
        }

    }


    /**
     * Refills gender, date, address, city and zip from the values Previous saved. The outer catch
     * swallows any exception, leaving the fields after the failing step as they were.
     */
    private void checkData() {

        try {

            if (mPrefs.getPATIENT_USER_Gender() != null) {
                Gender.setText(mPrefs.getPATIENT_USER_Gender());
            }

            if (mPrefs.getPatientUserDob() != null) {
                try {
                    // Parses and reformats with the country format, so a stored value that does
                    // not parse leaves the date field empty.
                    Date date = Utils.getDateFormat(mPrefs.getCountryStatus()).parse(mPrefs.getPatientUserDob());
                    DOB.setText(Utils.getDateFormat(mPrefs.getCountryStatus()).format(date));
                } catch (Exception e) {
                    System.out.println(e);
                }

            }


            if (mPrefs.getPATIENT_USER_Adress() != null) {
                Address.setText(mPrefs.getPATIENT_USER_Adress());
            }

            if (mPrefs.getPATIENT_USER_City() != null) {
                City.setText(mPrefs.getPATIENT_USER_City());
            }

            ZipCode.setText(mPrefs.getPATIENT_USER_Zip());

        } catch (Exception e) {

        }


    }


}
