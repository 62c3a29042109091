package com.zaldabex.activities.loginActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldabex.R;
import com.zaldabex.activities.WelcomeActivity;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of the login. LoginViaMedicalId starts it once GetLoginOTP has sent a code, with
 * the login request JSON (plus "phone") as the "data" extra and the server's text as the
 * "message" extra. The typed code is posted with that data to VerifyLoginOTP; success 0 stores
 * the patient and the session the same way as LoginViaMedicalId's direct login and opens
 * WelcomeActivity.
 */
public class LoginVerifyOTPActivity extends AppCompatActivity implements VolleyInterface {

    private static final String TAG = "LoginVerifyOTPActivity";
    private Activity mActivity;
    private AppPreferences mPrefs;
    VolleyInterface mResultCallback;
    VolleyPostRequest mVolleyService;
    private JSONObject mData;
    private EditText editOTP;
    private TextView txtOtpMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_verify_otp);
        mActivity = LoginVerifyOTPActivity.this;
        mResultCallback = LoginVerifyOTPActivity.this;
        mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
        mPrefs = new AppPreferences(mActivity);

        txtOtpMessage = (TextView) findViewById(R.id.txtOtpMessage);
        editOTP = (EditText) findViewById(R.id.editOTP);

        // The login request as LoginViaMedicalId sent it, with "phone" added. Without it the
        // request carries only the OTP.
        String data = getIntent().getStringExtra("data");
        try {
            mData = new JSONObject(data == null ? "{}" : data);
        } catch (JSONException e) {
            e.printStackTrace();
            mData = new JSONObject();
        }
        txtOtpMessage.setText(getIntent().getStringExtra("message"));

        findViewById(R.id.btn_verify_otp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String otp = editOTP.getText().toString().trim();
                // Nothing is sent until a code is typed.
                if (otp.length() <= 0) {
                    return;
                }
                try {
                    // Each tap overwrites the previous code, so the body is the login data plus
                    // the latest "OTP".
                    mData.put("OTP", otp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makePOSTRequest("https://telehealth.example/mobileaccount/VerifyLoginOTP", mData, mActivity);
                    Utils.showProgressDialog(mActivity);
                } else {
                    Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
                }
            }
        });

        FirebaseCrashlytics.getInstance().log("6" + TAG + "onCreate");
    }

    @Override
    public void notifySuccess(String response) {
        // Null or empty replies are ignored.
        if (response != null && !response.equals("")) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                String message = jsonResponse.getString("message");
                int status = jsonResponse.getInt("success");
                Utils.printLogs("response code " + message);
                switch (status) {
                    case 0:
                        // The code was right: signed in as by the direct login (status 10).
                        LoginViaMedicalId.storeLogin(mPrefs, jsonResponse.getJSONObject("data"));
                        Intent intent = new Intent(mActivity, WelcomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        break;
                    default:
                        // A wrong or expired code: the server says why.
                        Utils.showMessageDialog(mActivity, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String msg) {
        System.out.println("Volley_error  " + msg);
        Toast.makeText(mActivity, msg + "", Toast.LENGTH_SHORT).show();
    }
}
