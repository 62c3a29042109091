/*
 * Collects a patient's first and last name as the first sign-up step, stores them trimmed in
 * AppPreferences and opens SignUpThree. The last-name field stays disabled until the first-name
 * field is edited. Pressing back wipes the stored patient contact fields, the session id and all
 * other preferences, then closes the screen.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldabex.R;
import com.zaldabex.utils.AppPreferences;

public class SignUpFirst extends AppCompatActivity {

    EditText FirstName,LastName;
    Button Next;
    private Activity mActivity;
    private AppPreferences mPrefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_signup_first);
        mActivity=this;
        mPrefs=new AppPreferences(this);
        // Must run after setContentView, because initialization looks up the views from that
        // layout.
        initialization();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the current text under the keys "FirstName" and "LastName" so it goes into the
        // saved instance state.
        outState.putString("FirstName", FirstName.getText().toString());
        outState.putString("LastName", LastName.getText().toString());
    }


    private void initialization() {
        FirstName= findViewById(R.id.signup_first_name);
        LastName= findViewById(R.id.signup_last_name);
        Next= findViewById(R.id.btn_next);

        // Keeps the last name locked until the first name has been touched.
        LastName.setEnabled(false);

        FirstName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Any edit enables the last name, even one that deletes the first name back to
                // empty. Nothing in this class disables it again.
                LastName.setEnabled(true);
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });



        Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validate();
            }
        });

    }


    /**
     * Checks the first name, then the last name, and stops at the first blank one. Whitespace-only
     * input counts as blank, since "  " trims to "". The names are stored and SignUpThree is
     * started only when both checks pass, and this activity stays open beneath it.
     */
    private void validate() {
        if (FirstName.getText().toString().trim().isEmpty()) {
            FirstName.setError(getResources().getString(R.string.this_field_is_required));
            Toast.makeText(mActivity,getResources().getString(R.string.this_field_is_required),Toast.LENGTH_SHORT).show();
        } else if (LastName.getText().toString().trim().isEmpty()) {
            Toast.makeText(mActivity,getResources().getString(R.string.this_field_is_required),Toast.LENGTH_SHORT).show();
            LastName.setError(getResources().getString(R.string.this_field_is_required));
        }  else{
            mPrefs.setPatientFname(FirstName.getText().toString().trim());
            mPrefs.setPatientLname(LastName.getText().toString().trim());
            startActivity(new Intent(mActivity,SignUpThree.class));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so the preferences are cleared as the screen is
        // being dismissed.
        clearPref();

    }

    /**
     * Blanks each patient field one by one, then calls logoutPatient and removeAllPrefferense,
     * then finishes the activity.
     */
    private void clearPref() {
        AppPreferences preffs = new AppPreferences(mActivity);
        preffs.setPATIENT_USER_Phone("");
        preffs.setPATIENT_USER_Email("");
        preffs.setPATIENT_USER_PhoneWork("");
        preffs.setPATIENT_USER_PhoneHome("");
        preffs.setPATIENT_USER_Zip("");
        preffs.setPATIENT_USER_state("");
        preffs.setPATIENT_USER_Adress("");
        preffs.setPATIENT_USER_City("");
        preffs.setPATIENT_USER_Gender("");
        preffs.setPatientUserDob("");
        preffs.setSessionId("");
        preffs.logoutPatient();
        preffs.removeAllPrefferense();
        finish();
    }

}
