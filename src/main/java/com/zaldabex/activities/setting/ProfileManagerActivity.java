/*
 * The form is filled first from the stored patient, then from the server's record once
 * GetPatientInformation answers. The date of birth lives in dobCalendar, which both that reply and
 * the date picker set through setDateOfBirth. Save checks the first name, the email and the date
 * of birth in that order, stopping at the first failure. Only when all three pass does it
 * construct an UpdatePatientInformation. That object reads the form at construction, posts it, and
 * on success copies those values into the preferences before closing the screen.
 */
package com.zaldabex.activities.setting;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zaldabex.R;
import com.zaldabex.Structure.PatientDTO;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The patient's profile. It shows what GetPatientInformation returns (name, email, mobile number,
 * date of birth, picture) and saves the name, email and date of birth with
 * UpdatePatientInformation. The mobile number is only shown: ChangeMobileNumberActivity changes
 * it. The GetPatientInformation reply arrives in this activity's notifySuccess, the save reply in
 * UpdatePatientInformation's.
 */
public class ProfileManagerActivity extends AppCompatActivity implements View.OnClickListener, VolleyInterface {

    /**
     * A file name is appended as is, so an image "abc.jpg" loads IMAGE_URL + "abc.jpg".
     */
    private static final String IMAGE_URL = "https://api.example/MediaUploads/UserUpload/";

    CircleImageView profileImage;
    EditText firstName, lastName, email, dateOfBirth;
    TextView phone;
    Button save;
    private Activity mActivity;
    private AppPreferences mPrefs;
    /**
     * Carries only the GetPatientInformation request, with this activity as callback. The save
     * uses UpdatePatientInformation's own instance, so its reply never reaches this class's
     * notifySuccess.
     */
    private VolleyPostRequest mVolleyService;
    /**
     * The picked or received date of birth; null until one is known.
     */
    private Calendar dobCalendar;
    /**
     * Picasso holds its Target weakly, so the field keeps it alive until the image arrives.
     */
    private Target imageTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_manager);
        mActivity = this;
        mPrefs = new AppPreferences(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(getString(R.string.profile));

        // Must run before the stored patient is written into the form, since it binds the views
        // those lines use.
        initialization();

        // The stored patient fills the form until the server's record arrives.
        PatientDTO patient = mPrefs.getPatient();
        // The stored patient gives no date of birth here, so dobCalendar stays null and save
        // refuses until the server reply or the picker supplies one.
        firstName.setText(patient.FirstName);
        lastName.setText(patient.LastName);
        email.setText(patient.email);
        phone.setText(patient.phone);
        loadImage(patient.Image);

        mVolleyService = new VolleyPostRequest(this, mActivity);
        JSONObject post = new JSONObject();
        try {
            post.put("SessionId", mPrefs.getSessionId());
            if (Utils.isOnline(mActivity)) {
                // The reply is handled in notifySuccess below; offline, only the stored values are
                // shown.
                mVolleyService.makePOSTRequest("https://api.example/mobilepatient/GetPatientInformation", post, mActivity);
                Utils.showProgressDialog(mActivity);
            } else {
                Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initialization() {
        profileImage = findViewById(R.id.profile_image);
        firstName = findViewById(R.id.profile_first_name);
        lastName = findViewById(R.id.profile_last_name);
        email = findViewById(R.id.profile_email);
        dateOfBirth = findViewById(R.id.profile_dob);
        phone = findViewById(R.id.profile_phone);
        save = findViewById(R.id.profile_save);
        dateOfBirth.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    /**
     * Returns the bitmap turned by the given degrees (clockwise); 0 gives an unturned copy.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // postRotate turns about the origin, and createBitmap fits the result to the turned
        // bounds, so a 200x100 bitmap turned 90 degrees comes back 100x200.
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Loads the named upload into the picture. An empty name or a failed load keeps the picture
     * as it is.
     */
    private void loadImage(String image) {
        // The text "null" counts as no image, as does an empty name.
        if (image == null || image.isEmpty() || image.equals("null")) {
            return;
        }
        // Each call replaces the held target, so only the latest load's target stays referenced by
        // the field.
        imageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                profileImage.setImageBitmap(rotate(bitmap, 0));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(mActivity).load(IMAGE_URL + image).into(imageTarget);
    }

    /**
     * Sets the date of birth and shows it in the country's date format.
     */
    private void setDateOfBirth(Calendar calendar) {
        // Clears any error the save check put on the field, since a date now exists.
        dobCalendar = calendar;
        dateOfBirth.setText(Utils.getDateFormat(mPrefs.getCountryStatus()).format(calendar.getTime()));
        dateOfBirth.setError(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_dob:
                // Opens on the current date of birth, or on today when none is known.
                final Calendar shown = Calendar.getInstance();
                // Copies the time rather than the Calendar, so the picker's starting date never
                // aliases dobCalendar.
                if (dobCalendar != null) {
                    shown.setTime(dobCalendar.getTime());
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, R.style.DobDatePickerStyle, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar picked = Calendar.getInstance();
                        // clear() zeroes the time fields, so picking 5 March 1990 gives 1990-03-05
                        // 00:00:00.000 in the default time zone. The picker's monthOfYear is
                        // zero-based like Calendar's, so it is passed through unchanged.
                        picked.clear();
                        picked.set(year, monthOfYear, dayOfMonth);
                        setDateOfBirth(picked);
                    }
                }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
                // Only past dates can be a date of birth.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
                break;
            case R.id.profile_save:
                // The last name may be left empty; only the first name is required.
                if (firstName.getText().toString().trim().isEmpty()) {
                    firstName.setError(getString(R.string.please_enter_first_name));
                    return;
                }
                String mail = email.getText().toString().trim();
                // An empty email passes; only a non-empty one must pass Utils.checkEmail.
                if (!mail.isEmpty() && !Utils.checkEmail(mail)) {
                    email.setError("Please enter a valid email.");
                    return;
                }
                if (dobCalendar == null) {
                    dateOfBirth.setError(getString(R.string.err_invalid_dob));
                    return;
                }
                // Constructing it sends the request. Its field initializers read the form and
                // dobCalendar at this moment, which the check above keeps non-null.
                new UpdatePatientInformation();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.homemenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item opens VideoCallRequestActivity_New instead of returning to the previous
        // screen.
        if (item.getItemId() == R.id.home) {
            Intent i = new Intent(ProfileManagerActivity.this, VideoCallRequestActivity_New.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The GetPatientInformation reply: 0 fills the form from data, 1 signs out, 2 shows the
     * message. Fields missing from data keep what the form already shows.
     */
    @Override
    public void notifySuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing "success" or "message" throws JSONException, which is only logged, so the
            // form keeps what it shows.
            int success = jsonObject.getInt("success");
            String message = jsonObject.getString("message");
            switch (success) {
                case 0:
                    // "data" is read as a string and parsed again, so a nested object and an
                    // object sent as JSON text both work.
                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                    // Each optString falls back to the field's current text, so a key absent from
                    // data keeps the stored or typed value.
                    firstName.setText(data.optString("first_name", firstName.getText().toString()));
                    lastName.setText(data.optString("last_name", lastName.getText().toString()));
                    email.setText(data.optString("email", email.getText().toString()));
                    phone.setText(data.optString("phone", phone.getText().toString()));
                    String dob = data.optString("dob", "");
                    if (!dob.isEmpty()) {
                        try {
                            Calendar calendar = Calendar.getInstance();
                            // A dob that serverDateFormat cannot parse is logged and leaves
                            // dobCalendar unchanged.
                            calendar.setTime(Utils.serverDateFormat.parse(dob));
                            setDateOfBirth(calendar);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // An absent image yields "", which loadImage ignores, so the stored picture
                    // stays.
                    loadImage(data.optString("image", ""));
                    break;
                case 1:
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    Utils.signOut(mActivity);
                    break;
                // Codes other than 0, 1 and 2 change nothing on screen.
                case 2:
                    Utils.showMessageDialog(mActivity, message);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String error) {
        Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the form's name, email and date of birth as soon as it is constructed; the reply is
     * handled in its own notifySuccess.
     */
    private class UpdatePatientInformation implements VolleyInterface {
        /**
         * Built with this inner object as callback, so the save reply lands in the notifySuccess
         * below.
         */
        VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);
        /**
         * These initializers run before the constructor body, so the values are fixed at the tap,
         * and later edits to the form don't change what is sent or stored.
         */
        final String first = firstName.getText().toString().trim();
        final String last = lastName.getText().toString().trim();
        final String mail = email.getText().toString().trim();
        final Date dobDate = dobCalendar.getTime();

        UpdatePatientInformation() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("SessionId", mPrefs.getSessionId());
                jsonObject.put("PatientId", mPrefs.getPatient().PatientId);
                jsonObject.put("first_name", first);
                jsonObject.put("last_name", last);
                jsonObject.put("email", mail);
                jsonObject.put("dob", Utils.serverDateFormat.format(dobDate));
                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makePOSTRequest("https://telehealth.example/mobilepatient/UpdatePatientInformation", jsonObject, mActivity);
                    Utils.showProgressDialog(mActivity);
                } else {
                    Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 0 stores the new details the way login stores them and closes the screen, 1 signs out,
         * any other code shows the server's message.
         */
        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject object = new JSONObject(response);
                int success = object.getInt("success");
                String message = object.getString("message");
                switch (success) {
                    case 0:
                        // Stores the captured values sent in the request, not whatever the form
                        // holds when the reply arrives.
                        mPrefs.setPatientFname(first);
                        mPrefs.setPatientLname(last);
                        mPrefs.setPATIENT_USER_Email(mail);
                        // Login keeps the date of birth in the MM/dd/yyyy form.
                        mPrefs.setPatientUserDob(Utils.displayDateFormatold.format(dobDate));
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        // Closing the screen on success means the form is not reloaded from the
                        // server after a save.
                        finish();
                        break;
                    case 1:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        Utils.signOut(mActivity);
                        break;
                    default:
                        Utils.showMessageDialog(mActivity, message);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyError(String error) {
            Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
        }
    }
}
