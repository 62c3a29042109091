/*
 * Lets a user request their medical ID by phone number and date of birth, then hands off to OTP
 * verification. onCreate wires a date-of-birth picker capped at 18 years ago, a phone field whose
 * formatter follows the country picker, and the find button. onClick validates the inputs, builds
 * findMedicalID_JSON and posts it. notifySuccess reuses that same JSON object as the extra for
 * VerifyOTPActivity, so it must still hold the last request. Both onCreateView overrides route
 * view inflation through DatePickerFix while fixOn is true.
 */
package com.zaldabex.activities.loginActivities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldabex.R;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.views.views.CustomButton;
import com.zaldabex.views.views.DatePickerFix;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hbb20.CountryCodePicker;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotMedical_ID extends AppCompatActivity implements View.OnClickListener, VolleyInterface {

    /**
     * Both fields point back at this activity, which implements VolleyInterface, so POST results
     * are expected in notifySuccess and notifyError.
     */
    VolleyInterface mResultCallback;
    VolleyPostRequest mVolleyService;
    private static final String TAG = "ForgotMedical_ID";
    private EditText editMobile, editDOB;
    private CustomButton findIdButton;
    private AppPreferences mPrefs;
    /**
     * Built in onClick and read again in notifySuccess; a second tap before the reply replaces it,
     * so the OTP screen gets the most recent request body.
     */
    JSONObject findMedicalID_JSON;
    private Activity mActivity;
    private boolean fixOn = true;


    private CountryCodePicker forgotmedicalID_country_code_dropdown;
    /**
     * Kept in a field so the current formatter can be removed before a new one is added when the
     * country changes; otherwise two formatters would rewrite the same text.
     */
    PhoneNumberFormattingTextWatcher textWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_medical__id);
        mActivity = this;
        mResultCallback = this;
        mVolleyService = new VolleyPostRequest(this, this);
        editMobile = findViewById(R.id.editMedicalId);
        editDOB = findViewById(R.id.editDOB);
        forgotmedicalID_country_code_dropdown = findViewById(R.id.forgotmedicalID_country_code_dropdown);
        mPrefs = new AppPreferences(mActivity);
        findIdButton = findViewById(R.id.btn_find_ID);
        findIdButton.setOnClickListener(this);

        editDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One Calendar serves three roles: it seeds the dialog with today, is then shifted
                // to set the maximum date, and finally receives the picked date in onDateSet.
                final Calendar myCalendar = Calendar.getInstance();


                DatePickerDialog datePicker = new DatePickerDialog(mActivity,
                        R.style.DobDatePickerStyle, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // The text uses displayDateFormat; onClick parses it back with the same
                        // format before converting to the server format, so the two must stay in
                        // step.
                        editDOB.setText(Utils.displayDateFormat.format(myCalendar.getTime()));

                    }
                }, myCalendar
                        .get(Calendar.YEAR), myCalendar
                        .get(Calendar.MONTH), myCalendar
                        .get(Calendar.DAY_OF_MONTH));

                // Only allow dates at least 18 years in the past
                myCalendar.add(Calendar.YEAR, -18);

                // The initial date was read before the shift above, so with today in year Y the
                // dialog starts in year Y while the latest selectable day is the same day in year
                // Y minus 18.
                datePicker.getDatePicker().setMaxDate(myCalendar.getTimeInMillis());
                datePicker.show();

            }
        });

        // Formatting starts with US rules until the country picker reports a change.
        editMobile.addTextChangedListener(textWatcher = new PhoneNumberFormattingTextWatcher("US"));

        forgotmedicalID_country_code_dropdown.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {

            @Override
            public void onCountrySelected() {

                // The previous country's formatter is swapped for the new one's
                editMobile.removeTextChangedListener(textWatcher);
                editMobile.addTextChangedListener(textWatcher = new PhoneNumberFormattingTextWatcher(forgotmedicalID_country_code_dropdown.getSelectedCountryNameCode()));
            }
        });

        FirebaseCrashlytics.getInstance().log("6ForgotMedical_IDonCreate");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onClick(View view) {

        // Country calling code and digits are joined with a leading plus; for code 91 and input
        // 98765 43210 the separators are stripped, giving +919876543210, 13 characters.
        String phoneNumber = "+" + forgotmedicalID_country_code_dropdown.getSelectedCountryCodeAsInt() + PhoneNumberUtils.stripSeparators(editMobile.getText().toString());
        String DOB = editDOB.getText().toString();
        if (phoneNumber.length() <= 0) {
            Toast.makeText(mActivity, getResources().getString(R.string.err_invalid_mobilenumber), Toast.LENGTH_LONG).show();
        } else if (phoneNumber.length() < 10) {
            Toast.makeText(mActivity, getResources().getString(R.string.err_invalid_mobilenumber), Toast.LENGTH_LONG).show();
        } else if (DOB.length() <= 0) {
            Toast.makeText(mActivity, getResources().getString(R.string.err_invalid_dob), Toast.LENGTH_LONG).show();
        } else {
            findMedicalID_JSON = new JSONObject();
            try {
                // Display text is parsed and reformatted for the server; on a parse or JSON error
                // the exception is only printed, and the remaining puts in this block are skipped.
                findMedicalID_JSON.put("DOB", Utils.serverDateFormat.format(Utils.displayDateFormat.parse(DOB)));
                findMedicalID_JSON.put("phone", phoneNumber);
                findMedicalID_JSON.put("UDID", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Utils.printLogs("postParameters find medical Id  " + findMedicalID_JSON.toString());
            // The request is sent only when Utils.isOnline reports a connection; otherwise a
            // dialog shows the no-internet message and nothing is posted.
            if (Utils.isOnline(mActivity)) {
                mVolleyService.makePOSTRequest("https://service.example/mobileaccount/ForgotMedicalId", findMedicalID_JSON, mActivity);
                Utils.showProgressDialog(mActivity);
            } else {
                Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
            }
        }
    }


    @Override
    public void notifySuccess(String result) {

        if (result != null && !result.equals("")) {
            try {
                JSONObject rootJSONObject = new JSONObject(result);
                String message = rootJSONObject.getString("message");
                int code = rootJSONObject.getInt("success");
                Utils.printLogs("response code " + message);
                // Only code 0 moves on: it opens VerifyOTPActivity with the request body as the
                // data extra and closes this screen; codes 1, 2 and 3 show the server's message,
                // and any other code does nothing.
                switch (code) {
                    case 3:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        Intent intent = new Intent(mActivity, VerifyOTPActivity.class);
                        intent.putExtra("data", findMedicalID_JSON.toString());
                        Utils.printLogs(findMedicalID_JSON.toString());
                        startActivity(intent);
                        finish();
                        break;
                    case 2:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (JSONException e) {
                // A reply missing message or success lands here and is only printed, so the user
                // sees no feedback.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void notifyError(String error) {

    }


    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View picker = null;

        // While fixOn is true, each view is first offered to DatePickerFix.fixDatePicker; a null
        // result falls back to normal inflation.
        if (fixOn)
            picker = DatePickerFix.fixDatePicker(parent, name, context, attrs);

        return picker == null ? super.onCreateView(parent, name, context, attrs) : picker;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View picker = null;

        // Same routing as the four-argument overload, but with no parent view available, so null
        // is passed.
        if (fixOn)
            picker = DatePickerFix.fixDatePicker(null, name, context, attrs);

        return picker == null ? super.onCreateView(name, context, attrs) : picker;
    }


}
