/*
 * Collects a one-time code typed across four entry fields, adds it to the JSON object passed in
 * through the intent extra "data", and posts that object to the VerifyForgotIdOTP endpoint. Text
 * watchers and a key listener move focus forward as each field gets a character and backward when
 * one is emptied, so the user moves through the boxes in order. The server's reply arrives in
 * notifySuccess. Success code 0 shows the returned data as the medical ID and swaps the
 * verification card for the ID card. Codes 1 to 3 show the server's message as a toast. mData is
 * set in onCreate, and the click handler later writes "OTP" into it.
 */
package com.zaldabex.activities.loginActivities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.zaldabex.R;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.views.views.CustomTextView;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOTPActivity extends AppCompatActivity implements View.OnKeyListener, VolleyInterface {

    EditText editOTP1, editOTP2, editOTP3, editOTP4;
    /**
     * Request body parsed from the "data" extra; the verify button adds the entered code to it
     * under "OTP".
     */
    private JSONObject mData;
    private String strOTP;
    private Activity mActivity;
    VolleyPostRequest mVolleyService;
    VolleyInterface mResultCallback;
    private AppPreferences mPrefs;
    private static final String TAG = "VerifyOTPActivity";
    /**
     * verifyOtp is hidden and layoutMedicalId shown once the server returns a medical ID with
     * success code 0.
     */
    CardView verifyOtp, layoutMedicalId;
    CustomTextView medicalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);

        // This activity is the Volley callback, so replies come back through notifySuccess and
        // notifyError below.
        mResultCallback = VerifyOTPActivity.this;
        mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);

        verifyOtp=findViewById(R.id.verifyOtp);
        layoutMedicalId=findViewById(R.id.medicalId_lay);
        medicalId=findViewById(R.id.medicalId);

        mActivity = VerifyOTPActivity.this;
        mPrefs = new AppPreferences(VerifyOTPActivity.this);

        try {
            // The "data" extra is expected to be a JSON object in string form; a JSONException is
            // only printed, so mData keeps its previous value.
            mData = new JSONObject(getIntent().getExtras().getString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        editOTP1 = (EditText) findViewById(R.id.editOTP1);
        editOTP2 = (EditText) findViewById(R.id.editOTP2);
        editOTP3 = (EditText) findViewById(R.id.editOTP3);
        editOTP4 = (EditText) findViewById(R.id.editOTP4);

        // The first field gets no key listener because a delete there has no earlier field to
        // return to.
        editOTP2.setOnKeyListener(this);
        editOTP3.setOnKeyListener(this);
        editOTP4.setOnKeyListener(this);

        editOTP1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The requestFocus() in the condition pulls focus onto the first field and returns
                // whether it took it; in both branches a first field that already holds text then
                // sends focus on to the second field.
                if (editOTP1.requestFocus()) {
                    if (editOTP1.getText().toString().length() > 0)
                        editOTP2.requestFocus();
                }
                if (editOTP1.getText().toString().length() > 0) {
                    editOTP2.requestFocus();
                }

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // One character completes this box, so focus moves on; for example, typing "7"
                // makes the length 1 and focus goes to editOTP2.
                if (editOTP1.getText().toString().length() == 1) {
                    editOTP2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // An emptied first field keeps focus, since there is no earlier field to fall back
                // to.
                if (editOTP1.getText().toString().length() == 0) {
                    editOTP1.requestFocus();
                }
            }
        });
        editOTP2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Length 1 moves forward and length 0 moves back, so deleting the only character
                // here returns focus to editOTP1.
                if (editOTP2.getText().toString().length() == 1) {
                    editOTP3.requestFocus();
                } else if (editOTP2.getText().toString().length() == 0) {
                    editOTP1.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editOTP3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // As with the first field, a third field that already holds text sends focus on to
                // the fourth before the edit.
                if (editOTP3.getText().toString().length() > 0) {
                    editOTP4.requestFocus();
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (editOTP3.getText().toString().length() == 1) {
                    editOTP4.requestFocus();
                } else if (editOTP3.getText().toString().length() == 0) {
                    editOTP2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editOTP4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The last field has no next field, so a filled box leaves focus where it is; only
                // emptying it moves focus back to the third.
                if (editOTP4.getText().toString().length() == 1) {

                } else if (editOTP4.getText().toString().length() == 0) {
                    editOTP3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        findViewById(R.id.btn_verify_otp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The four trimmed fields are joined in order, e.g. "1", "2", "3", "4" gives
                // "1234"; an empty field adds nothing, so the result can be shorter than four
                // characters.
                StringBuilder sbOtp = new StringBuilder();
                sbOtp.append(editOTP1.getText().toString().trim());
                sbOtp.append(editOTP2.getText().toString().trim());
                sbOtp.append(editOTP3.getText().toString().trim());
                sbOtp.append(editOTP4.getText().toString().trim());

                // The only check is that something was entered; a code of one to four characters
                // is sent as is.
                if (sbOtp.toString().trim().length() > 0) {

                    try {
                        // put replaces any earlier "OTP" value, so each press sends the code
                        // currently in the fields.
                        mData.put("OTP", sbOtp.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The request goes out with mData as its body, and the progress dialog is
                    // shown right after it is queued.
                    mVolleyService.makePOSTRequest("https://api.example/mobileaccount/VerifyForgotIdOTP", mData, mActivity);
                    Utils.showProgressDialog(mActivity);
                } else {
                    return;
                }
            }
        });


        // Breadcrumb string recorded in the Crashlytics log for this screen's creation.
        FirebaseCrashlytics.getInstance().log("6VerifyOTPActivityonCreate");
    }

    /**
     * Returns false so the delete event still reaches the field's own handling after the field is
     * cleared. Only the key press acts: its release reaches the field that now has focus.
     */
    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        int id = view.getId();
        // Only the key press is handled; any other action returns false straight away.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) return false;

        switch (i) {
            case KeyEvent.KEYCODE_DEL:

                // Delete in a field clears the whole field and moves focus to the field before it;
                // clearing also fires that field's text watcher, which asks for the same focus
                // move.
                if (id == R.id.editOTP2) {
                    editOTP2.setText("");
                    editOTP1.requestFocus();
                } else if (id == R.id.editOTP3) {
                    editOTP3.setText("");
                    editOTP2.requestFocus();
                } else if (id == R.id.editOTP4) {
                    editOTP4.setText("");
                    editOTP3.requestFocus();
                }
        }
        return false;
    }

    @Override
    public void notifySuccess(String response) {

        JSONObject object = null;
        // A null or empty response is ignored, and nothing changes on screen.
        if (response != null && !response.equals("")) {

            try {
                object = new JSONObject(response);
                // getString and getInt throw JSONException when "message" or "success" is missing;
                // the catch below only prints it.
                String message = object.getString("message");
                int success = object.getInt("success");
                Utils.printLogs("response message " + message);

                switch (success) {
                    case 0: {
                        // The "data" value is turned into a string whatever its JSON type and
                        // shown as the found medical ID.
                        String foundMedicalId=object.get("data").toString();
                        if (foundMedicalId!=null)
                        {
                            medicalId.setText(foundMedicalId);
                            verifyOtp.setVisibility(View.GONE);
                            layoutMedicalId.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    // Codes 1, 2 and 3 all show the server's message as a short toast; any other
                    // code changes nothing.
                    case 1: {
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 2: {
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 3: {
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String message) {

    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

}
