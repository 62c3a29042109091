/*
 * Second sign-up step, which collects an email plus mobile, home and work numbers, each with a
 * country picker. checkData prefills the fields from AppPreferences, and the phone fields unlock
 * once the email is edited. When the main picker's country name contains "United States", the home
 * and work row is shown and both numbers become required. Next validates the fields, saves them
 * and sends the email to a server check through CheckEmail. A successful response opens SignUpTwo.
 * Previous saves the fields without validating and finishes.
 */
package com.zaldabex.activities.signUp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldabex.R;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.hbb20.CountryCodePicker;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class SignUpThree extends AppCompatActivity {

    EditText signupEmail, MobileNumber, HomeNumber, WorkNumber;
    CountryCodePicker countryCodePicker, countryCodePickerHome, countryCodePickerWork;
    LinearLayout LinearlayoutPhone;
    Button Next, Previous;
    private Activity mActivity;
    private AppPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_signup_three);

        mActivity = this;

        mPrefs = new AppPreferences(this);

        initialization();
    }

    private void initialization() {
        signupEmail = findViewById(R.id.signupemail);
        MobileNumber = findViewById(R.id.signupmobileno);
        LinearlayoutPhone = findViewById(R.id.layout_phone);
        HomeNumber = findViewById(R.id.signup_mobile_no_home);
        WorkNumber = findViewById(R.id.signup_mobile_no_work);
        countryCodePicker = findViewById(R.id.signup_country_code_dropdown);
        countryCodePickerHome = findViewById(R.id.signup_country_code_dropdownhome);
        countryCodePickerWork = findViewById(R.id.signup_country_code_dropdownwork);

        // Prefilling happens before the length check, so a stored email leaves the phone fields
        // enabled. It also happens before the watcher below is attached, so setText does not fire
        // it.
        checkData();

        // The phone fields start disabled only when the email is still empty after prefilling.
        if (signupEmail.getText().length() < 1) {
            MobileNumber.setEnabled(false);
            HomeNumber.setEnabled(false);
            WorkNumber.setEnabled(false);
        }


        signupEmail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Any email edit unlocks all three number fields. Clearing the email does not lock
                // them again.
                MobileNumber.setEnabled(true);
                HomeNumber.setEnabled(true);
                WorkNumber.setEnabled(true);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                // Stores the full country name on each selection. Next and Previous later
                // overwrite this with the country's name code.
                mPrefs.setCountryStatus(countryCodePicker.getSelectedCountryName());
                // Uses a substring match: "United States" shows the home and work row, while
                // "Canada" hides it.
                if (countryCodePicker.getSelectedCountryName().contains("United States")) {
                    LinearlayoutPhone.setVisibility(View.VISIBLE);
                } else {
                    LinearlayoutPhone.setVisibility(View.GONE);
                }
            }
        });
        countryCodePickerHome.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
            }
        });
        countryCodePickerWork.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
            }
        });

        Next = findViewById(R.id.btn_next);
        Previous = findViewById(R.id.btn_previous);


        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            bundle.getString("country_code").contains("United States");
        }

        Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               validate();

            }
        });

        Previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Saves the trimmed input without validation, so checkData restores it when this
                // screen is opened again.
                mPrefs.setPATIENT_USER_Email(signupEmail.getText().toString().trim());
                mPrefs.setPATIENT_USER_Phone(MobileNumber.getText().toString().trim());
                mPrefs.setPATIENT_USER_PhoneHome(HomeNumber.getText().toString().trim());
                mPrefs.setPATIENT_USER_PhoneWork(WorkNumber.getText().toString().trim());
                // The dialing code is stored as the decimal string of its int value, so code 1 is
                // stored as "1".
                mPrefs.setPATIENT_USER_PhoneCode(String.valueOf(countryCodePicker.getSelectedCountryCodeAsInt()));
                mPrefs.setCountryStatus(countryCodePicker.getSelectedCountryNameCode());
                finish();
            }
        });
    }

    /**
     * Copies each stored value into its field only if that value is non-null. Any exception is
     * ignored.
     */
    private void checkData() {
        try {
            if (mPrefs.getPATIENT_USER_Email()!= null)
                signupEmail.setText(mPrefs.getPATIENT_USER_Email());

            if (mPrefs.getPATIENT_USER_Phone() != null)
                MobileNumber.setText(mPrefs.getPATIENT_USER_Phone());

            if (mPrefs.getPATIENT_USER_PhoneWork() != null)
                WorkNumber.setText(mPrefs.getPATIENT_USER_PhoneWork());

            if (mPrefs.getPATIENT_USER_PhoneHome()!= null)
                HomeNumber.setText(mPrefs.getPATIENT_USER_PhoneHome());
        }catch (Exception ex){}
    }

    /**
     * Checks run in this order: email format through Utils.checkEmail, then mobile, then for the
     * United States work and then home. Each failure marks its field, shows a toast and stops the
     * chain. For example, a United States entry with both extra numbers blank is flagged only on
     * the work field.
     */
    private void validate() {

        if (!Utils.checkEmail(signupEmail.getText().toString().trim())) {
            signupEmail.setError(getResources().getString(R.string.this_field_is_required));
            Toast.makeText(mActivity, getResources().getString(R.string.this_field_is_required), Toast.LENGTH_SHORT).show();
        } else if (MobileNumber.getText().toString().trim().isEmpty()) {
            MobileNumber.setError(getResources().getString(R.string.this_field_is_required));
            Toast.makeText(mActivity, getResources().getString(R.string.this_field_is_required), Toast.LENGTH_SHORT).show();
        } else if (countryCodePicker.getSelectedCountryName().contains("United States")) {

            if (WorkNumber.getText().toString().trim().isEmpty()) {
                WorkNumber.setError(getResources().getString(R.string.this_field_is_required));
                Toast.makeText(mActivity, getResources().getString(R.string.this_field_is_required), Toast.LENGTH_SHORT).show();
            } else if (HomeNumber.getText().toString().trim().isEmpty()) {
                HomeNumber.setError(getResources().getString(R.string.this_field_is_required));
                Toast.makeText(mActivity, getResources().getString(R.string.this_field_is_required), Toast.LENGTH_SHORT).show();
            } else {
                mPrefs.setPATIENT_USER_Email(signupEmail.getText().toString().trim());
                mPrefs.setPATIENT_USER_Phone(MobileNumber.getText().toString().trim());
                mPrefs.setPATIENT_USER_PhoneHome(HomeNumber.getText().toString().trim());
                mPrefs.setPATIENT_USER_PhoneWork(WorkNumber.getText().toString().trim());
                mPrefs.setPATIENT_USER_PhoneCode(String.valueOf(countryCodePicker.getSelectedCountryCodeAsInt()));
                mPrefs.setCountryStatus(countryCodePicker.getSelectedCountryNameCode());
                // The constructor sends the request itself. The instance lives on only as the
                // request's callback.
                new CheckEmail(signupEmail.getText().toString().trim());
            }
        } else {
            // Outside the United States, the home and work numbers are saved as typed, empty or
            // not.
            mPrefs.setPATIENT_USER_Email(signupEmail.getText().toString().trim());
            mPrefs.setPATIENT_USER_Phone(MobileNumber.getText().toString().trim());
            mPrefs.setPATIENT_USER_PhoneHome(HomeNumber.getText().toString().trim());
            mPrefs.setPATIENT_USER_PhoneWork(WorkNumber.getText().toString().trim());
            mPrefs.setPATIENT_USER_PhoneCode(String.valueOf(countryCodePicker.getSelectedCountryCodeAsInt()));
            mPrefs.setCountryStatus(countryCodePicker.getSelectedCountryNameCode());
            new CheckEmail(signupEmail.getText().toString().trim());
        }
    }

    /**
     * Acts as its own VolleyInterface callback: the constructor issues a GET request, and
     * notifySuccess handles the reply.
     */
    private class CheckEmail implements VolleyInterface {
        VolleyInterface mResultCallback = this;
        VolleyPostRequest mVolleyService;

        CheckEmail(String email) {
            mVolleyService = new VolleyPostRequest(this, mActivity);
            try {
                // When offline, no request is made and a message dialog is shown instead.
                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makeGETRequest("https://clinic-portal.example/mobilepatient/checkEmailAddress?email="
                            + URLEncoder.encode(email, "UTF-8"), new JSONObject(), mActivity);
                    Utils.showProgressDialog(mActivity);
                } else {
                    Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            try {
                // Expects a JSON object with "message" and "success". Reading "message" first
                // means that if it is missing, a JSONException is caught below and nothing is
                // shown or opened.
                JSONObject myresponse = new JSONObject(response);
                String message = myresponse.getString("message");
                if (myresponse.getBoolean("success")) {
                    Intent intent = new Intent(mActivity, SignUpTwo.class);
                    // Passes the selected country name under the key "country_code".
                    intent.putExtra("country_code", countryCodePicker.getSelectedCountryName());
                    startActivity(intent);
                } else {
                    Utils.showMessageDialog(mActivity, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyError(String e) {

        }
    }

}
