/*
 * Signs a patient in with a mobile number and a date of birth, and doubles as its own Volley
 * callback. onCreate requests media permissions and starts a push-token fetch. If a session id is
 * already stored, it jumps straight to the video-call screen; otherwise it wipes stored patient
 * data and wires up the form. Both the login button and launch extras build a JSON body (login
 * field, server-formatted birth date, device details) into the shared loginJsonObject and POST it.
 * notifySuccess reads the reply's "success" code to open OTP verification, show an error, or store
 * the patient through storeLogin and open the welcome screen. The selected country supplies both
 * the calling code and the date format of the DOB field.
 */
package com.zaldabex.activities.loginActivities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldabex.R;
import com.zaldabex.Structure.PatientDTO;
import com.zaldabex.activities.WelcomeActivity;
import com.zaldabex.activities.signUp.SignUpActivity;
import com.zaldabex.activities.signUp.SignUpFirst;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Constants;
import com.zaldabex.utils.MonthYearPickerDialog;
import com.zaldabex.utils.Utils;
import com.zaldabex.views.views.CustomButton;
import com.zaldabex.views.views.DatePickerFix;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implementing VolleyInterface lets the activity pass itself to VolleyPostRequest, so POST replies
 * arrive in notifySuccess and notifyError below.
 */
public class LoginViaMedicalId extends AppCompatActivity implements Constants, VolleyInterface {
    private CustomButton btn_signup;
    private CustomButton creataccount;
    private CustomButton btn_login;
    private EditText editMedicalId;
    private Activity mActivity;
    private TextView txtVersion;
    private AppPreferences mPrefs;
    private TextView texttagline;
    private TextView singuptext;
    private IntentFilter filter;
    private PendingIntent mPermissionIntent;
    private CustomButton language_selection;
    /* USB */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    VolleyInterface mResultCallback;
    VolleyPostRequest mVolleyService;
    /**
     * Shared between the two request builders and notifySuccess: each login attempt replaces it,
     * and a status 0 reply adds "phone" to it before forwarding it to the OTP screen.
     */
    JSONObject loginJsonObject;
    private EditText editDOB;
    String DeviceType;
    private CustomButton forgot_Id;
    private static final String TAG = "LoginViaMedicalId";
    /**
     * Never changed in this class, so both onCreateView overloads always offer each inflated view
     * to DatePickerFix first.
     */
    private boolean fixOn = true;
    private int lval = 0;
    PhoneNumberFormattingTextWatcher textWatcher;
    TextInputLayout textInputMedicalId, textInputDOB;
    CountryCodePicker countryCodeForMobile;
    /**
     * Country name whose date format the DOB text is currently written in, so a country change can
     * parse the old text before reformatting it.
     */
    String countrycheck = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_medicalid);
        mResultCallback = LoginViaMedicalId.this;
        mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
        mActivity = LoginViaMedicalId.this;
        editMedicalId = (EditText) findViewById(R.id.editMedicalId);
        txtVersion = (TextView) findViewById(R.id.txtVersion);
        texttagline = (TextView) findViewById(R.id.texttagline);
        btn_signup = (CustomButton) findViewById(R.id.btn_signup);
        singuptext = (TextView) findViewById(R.id.singuptext);
        creataccount = (CustomButton) findViewById(R.id.creataccount);
        btn_login = (CustomButton) findViewById(R.id.btn_login);
        textInputMedicalId = (TextInputLayout) findViewById(R.id.textInputMedicalId);
        textInputDOB = (TextInputLayout) findViewById(R.id.textInputDOB);
        editDOB = (EditText) findViewById(R.id.editDOB);
        mPrefs = new AppPreferences(mActivity);

        // Sent as the "DeviceType" field of every login body.
        if (Utils.isTablet(mActivity))
            DeviceType = "Tablet";
        else
            DeviceType = "Mobile";
        /* PERMISSION CHECKER */
        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS",
                "android.permission.CAMERA"};
        // The request is made only when at least one of the five is missing; onCreate carries on
        // without waiting for the user's answer.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_text), 111, perms);
        }
        // The token arrives asynchronously, so a login sent right after launch reads whatever
        // token preferences held before this fetch completes.
        saveFTokeken();
        // A non-empty stored session counts as signed in. The clear flags make the video-call
        // screen the root of a fresh task, and the early return skips all form wiring below.
        if (mPrefs.getSessionId().length() > 0) {
            Intent intent = new Intent(mActivity, VideoCallRequestActivity_New.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        } else {
            // No session, so any leftover patient data is wiped before the form is shown.
            clearPref();
        }
        /* USB */
        mPermissionIntent = PendingIntent.getBroadcast(mActivity, 0, new Intent(ACTION_USB_PERMISSION), 0);
        filter = new IntentFilter(ACTION_USB_PERMISSION);
        try {
            // Appends the version name to whatever text the layout already gives txtVersion.
            PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(getPackageName(), 0);
            txtVersion.append(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        /* Multi lingual supporte */
        language_selection = (CustomButton) findViewById(R.id.language_selection);
        // Only Hindi is relabelled at start; every other language keeps the layout's button text.
        if (Utils.getLanguage(mActivity).equals("hi")) {
            language_selection.setText("हिन्दी");
        }
        language_selection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popUpLanguage();
            }
        });
        countryCodeForMobile = (CountryCodePicker) findViewById(R.id.country_code_dropdown);
        countryCodeForMobile.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                try {
                    if (editDOB.getText().toString().length() > 1)
                        editDOB.setText(Utils.getDateFormat(countryCodeForMobile.getSelectedCountryName()).format(Utils.getDateFormat(countrycheck).parse(editDOB.getText().toString())));
                    countrycheck = countryCodeForMobile.getSelectedCountryName();
                    mPrefs.setCountryStatus(countryCodeForMobile.getSelectedCountryNameCode());
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        });
        // Seeds the previous-country value so the first country change has a format to parse from.
        countrycheck = countryCodeForMobile.getSelectedCountryName();
        editDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonthYearPickerDialog monthYearPickerDialog = MonthYearPickerDialog.newInstance(2, 5, 1);
                monthYearPickerDialog.setListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker np, int i, int i1, int i2) {
                        // The listener passes year, a 1-based month and day, hence the minus one
                        // for Calendar's zero-based MONTH: month 5 becomes index 4. The field
                        // shows the country's format, while preferences get displayDateFormatold,
                        // the format LoginviaMOTLife parses.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, i);
                        calendar.set(Calendar.MONTH, i1 - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, i2);
                        editDOB.setText(Utils.getDateFormat(countryCodeForMobile.getSelectedCountryNameCode()).format(calendar.getTime()));
                        mPrefs.setPatientUserDob(Utils.displayDateFormatold.format(calendar.getTime()));
                    }
                });
                monthYearPickerDialog.show(getSupportFragmentManager(), "MonthYearPickerDialog");
            }
        });
        /* Button Click */
        btn_signup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens SignUpFirst; the button at 202 opens SignUpActivity instead.
                Intent intent = new Intent(mActivity, SignUpFirst.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        creataccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SignUpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        findViewById(R.id.forgot_Id).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the screen for recovering a forgotten medical id.
                Intent intent = new Intent(LoginViaMedicalId.this, ForgotMedical_ID.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The country is stored before validation, so it is saved even when the form is
                // rejected.
                mPrefs.setCountryStatus(countryCodeForMobile.getSelectedCountryNameCode());
                // stripSeparators drops formatting such as spaces and dashes, so "555-123-4567"
                // counts as 10 digits.
                String id = PhoneNumberUtils.stripSeparators(editMedicalId.getText().toString());
                String dob = editDOB.getText().toString();
                // Checks run in order: empty id, id under 8 characters, empty DOB. The first two
                // show the same message; for example "1234567" is rejected and "12345678" passes
                // on to the DOB check.
                if (id.length() <=0) {
                    Toast.makeText(
                            mActivity,
                            getResources().getString(
                                    R.string.err_invalid_medicalid), Toast.LENGTH_LONG)
                            .show();
                } else if (id.length() < 8) {
                    Toast.makeText(
                            mActivity,
                            getResources().getString(
                                    R.string.err_invalid_medicalid), Toast.LENGTH_LONG)
                            .show();
                } else if (dob.length() <= 0) {
                    Toast.makeText(
                            mActivity,
                            getResources().getString(
                                    R.string.err_invalid_dob), Toast.LENGTH_LONG)
                            .show();
                } else {
                    loginJsonObject = new JSONObject();
                    PackageInfo pInfo;
                    try {
                        pInfo = mActivity.getPackageManager().getPackageInfo(getPackageName(), 0);
                        String version = pInfo.versionName;
                        // The selected calling code is prefixed with a plus, e.g. code 1 and
                        // "5551234567" give "+15551234567".
                        loginJsonObject.put("LoginField", "+" + countryCodeForMobile.getSelectedCountryCodeAsInt() + id);
                        // The DOB text is read in the selected country's display format and
                        // re-sent in the server format.
                        loginJsonObject.put("DOB", Utils.serverDateFormat.format(Utils.getDateFormat(countryCodeForMobile.getSelectedCountryName()).parse(dob)));
                        loginJsonObject.put("UDID",
                                Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                        Settings.Secure.ANDROID_ID));
                        loginJsonObject.put("DeviceToken", mPrefs.getFCMToken());
                        loginJsonObject.put("DeviceManufacturer", Build.MANUFACTURER);
                        loginJsonObject.put("DeviceModel", Build.MODEL);
                        loginJsonObject.put("OS", "Android");
                        loginJsonObject.put("OSVersion", Build.VERSION.SDK_INT);
                        loginJsonObject.put("ApplicationType", "Patient App");
                        loginJsonObject.put("ApplicationVersion", version);
                        loginJsonObject.put("DeviceType", DeviceType);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Utils.printLogs("postParameters without Encryption");
                    if (Utils.isOnline(mActivity)) {
                        mVolleyService.makePOSTRequest("https://telehealth.example/mobileaccount/GetLoginOTP", loginJsonObject, mActivity);
                        Utils.showProgressDialog(mActivity);
                    } else {
                        Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
                    }
                }
            }
        });
        // Auto-login when launched with "username" and "password" extras, where "password" carries
        // a birth date in displayDateFormatold. On a plain launch getExtras returns null, and the
        // outer catch swallows the resulting exception.
        try {
            Intent intent = getIntent();
            String id = intent.getExtras().getString("username");
            String pass = intent.getExtras().getString("password");
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // With an empty region, only numbers in international "+" form parse. On
                // NumberParseException the form is not prefilled, but LoginviaMOTLife still runs.
                Phonenumber.PhoneNumber numberProto = phoneUtil.parse(id, "");
                countryCodeForMobile.setCountryForPhoneCode(numberProto.getCountryCode());
                mPrefs.setCountryStatus(countryCodeForMobile.getSelectedCountryNameCode());
                // Shows only the last 10 characters, e.g. "+15551234567" (12 characters) displays
                // as "5551234567".
                if (id.length() > 10) {
                    editMedicalId.setText(id.substring(id.length() - 10, id.length()));
                } else
                    editMedicalId.setText(id);
                editDOB.setText(Utils.getDateFormat(countryCodeForMobile.getSelectedCountryName()).format(Utils.displayDateFormatold.parse(pass)));
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
            // Sends the username unchanged; the form fields filled above are only for display.
            LoginviaMOTLife(id, pass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Leaves a Crashlytics breadcrumb so crash reports show this screen was created.
        FirebaseCrashlytics.getInstance().log("6" + TAG + "onCreate");
    }

    /**
     * Blanks the contact fields, session id and user uuid, then logs the patient out and removes
     * all preferences. This is what keeps the session check in onCreate failing on the next
     * launch.
     */
    private void clearPref() {
        AppPreferences pref = new AppPreferences(mActivity);
        pref.setPATIENT_USER_Phone("");
        pref.setPATIENT_USER_Email("");
        pref.setPATIENT_USER_PhoneWork("");
        pref.setPATIENT_USER_PhoneHome("");
        pref.setPATIENT_USER_Zip("");
        pref.setPATIENT_USER_state("");
        pref.setPATIENT_USER_Adress("");
        pref.setPATIENT_USER_City("");
        pref.setPATIENT_USER_Gender("");
        pref.setSessionId("");
        pref.setUser_uuid("");
        pref.logoutPatient();
        pref.removeAllPrefferense();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void notifySuccess(String msg) {
        // A null or empty reply is ignored without any message.
        if (msg != null && !msg.equals("")) {
            try {
                JSONObject jsonResponse = new JSONObject(msg);
                // All three keys are read before the switch, so a reply missing any of them
                // throws, the catch below swallows it, and no branch runs.
                String message = jsonResponse.getString("message");
                int status = jsonResponse.getInt("success");
                String mobile = jsonResponse.getString("data");
                Utils.printLogs("response code " + message);
                // 0 means a one-time code was sent; 1 and unknown codes mean invalid data; 4 means
                // an unsupported app version; 10 means a direct login without a code.
                switch (status) {
                    case 0:
                        // Adding the returned phone to the original request body lets the verify
                        // screen see every field sent, plus the number the code went to.
                        loginJsonObject.put("phone", mobile);
                        Intent intent = new Intent(mActivity,
                                LoginVerifyOTPActivity.class);
                        intent.putExtra("data", loginJsonObject.toString());
                        intent.putExtra("message", jsonResponse.getString("message"));
                        startActivity(intent);
                        break;
                    case 1:
                        Utils.showMessageDialog(mActivity, getResources().getString(R.string.err_invalid_data));
                        break;
                    case 4:
                        Utils.showMessageDialog(mActivity, getResources().getString(R.string.err_invalid_version));
                        break;
                    case 10:
                        // Here "data" is an object holding the patient and session, not the phone
                        // string used in case 0.
                        storeLogin(mPrefs, jsonResponse.getJSONObject("data"));
                        Utils.printLogs(mPrefs.getPatient().FirstName);
                        Utils.printLogs(mPrefs.getPatient().PatientId);
                        Intent intent2 = new Intent(mActivity, WelcomeActivity.class);
                        // The clear flags leave the welcome screen as the only activity in its
                        // task, and finish closes this one too.
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent2);
                        finish();
                        break;
                    default:
                        Utils.showMessageDialog(mActivity, getResources().getString(R.string.err_invalid_data));

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the patient and the session of a login reply's "data". A direct login (status 10)
     * and a confirmed one-time code (LoginVerifyOTPActivity) both sign in this way.
     */
    static void storeLogin(AppPreferences prefs, JSONObject json) throws JSONException {
        // The DTO is filled from the JSON before anything is stored, so a missing patient key
        // throws before addPatient and nothing is saved.
        PatientDTO dto = new PatientDTO();
        dto.MedicalId = json.getString("MedicalId");
        dto.PatientId = json.getString("PatientId");
        dto.UserId = json.getString("UserId");
        dto.FirstName = json.getString("FirstName");
        dto.LastName = json.getString("LastName");
        dto.email = json.getString("email");
        dto.phone = json.getString("phone");
        dto.Image = json.getString("Image");
        dto.LogoutPermissionStatus = json.getString("LogoutPermissionStatus");
        prefs.addPatient(dto);
        // Written after addPatient, so a reply without "SessionId" saves the patient but no
        // session. The stored session is what onCreate checks to skip this screen.
        prefs.setSessionId(json.getString("SessionId"));
    }

    @Override
    public void notifyError(String msg) {
        System.out.println("Volley_error  " + msg);
        // Appending "" turns a null message into the text "null" instead of passing null to the
        // toast.
        Toast.makeText(mActivity, msg + "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        final View view;
        // DatePickerFix may return null, which falls back to the platform's own inflation below.
        if (fixOn) {
            view = DatePickerFix.fixDatePicker(parent, name, context, attrs);
        } else {
            view = null;
        }
        return view == null ? super.onCreateView(parent, name, context, attrs) : view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = null;
        if (fixOn) {
            view = DatePickerFix.fixDatePicker(null, name, context, attrs);
        }
        return view == null ? super.onCreateView(name, context, attrs) : view;
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen rather than using the default handling.
        finish();
    }

    /* Language Selection */
    private void popUpLanguage() {
        final Dialog dialog = new Dialog(mActivity, R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.language_popup);
        // Touching outside does not close the dialog; only the cancel text or a language choice
        // does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView language_dialog_cancel = (TextView) dialog.findViewById(R.id.language_dialog_cancel);

        RadioButton eng, hindi, spanish, portuguese, puniabi;
        eng = (RadioButton) dialog.findViewById(R.id.english);
        hindi = (RadioButton) dialog.findViewById(R.id.hindi);
        spanish = (RadioButton) dialog.findViewById(R.id.spanish);
        portuguese = (RadioButton) dialog.findViewById(R.id.portuguese);
        puniabi = (RadioButton) dialog.findViewById(R.id.punjabi);
        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radioGroup);
        // Preselects the current language. A code other than the five listed leaves no button
        // checked.
        String lanMatch = Utils.getLanguage(mActivity);
        if (lanMatch.equalsIgnoreCase("en"))
            eng.setChecked(true);
        else if (lanMatch.equalsIgnoreCase("hi"))
            hindi.setChecked(true);
        else if (lanMatch.equalsIgnoreCase("es"))
            spanish.setChecked(true);
        else if (lanMatch.equalsIgnoreCase("pt"))
            portuguese.setChecked(true);
        else if (lanMatch.equalsIgnoreCase("pa"))
            puniabi.setChecked(true);
        // Any choice saves the language code and closes the dialog. English and Hindi also relabel
        // the visible views in place; Spanish, Portuguese and Punjabi only save the code and
        // change no text here.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.english:
                        Utils.setLanguage(mActivity, "en");
                        btn_login.setText("LOGIN");
                        btn_signup.setText("SignUp");
                        editDOB.setHint("Date Of Birth");
                        editMedicalId.setHint("Mobile Number ");
                        texttagline.setText(Html.fromHtml("<b> Right Doctor Right Time Right Cost \n <font fgcolor='#DC3D53'>Any Place</font></b>"));
                        singuptext.setText("Do not have an account ?");
                        language_selection.setText("English");
                        textInputMedicalId.setHint("Mobile Number ");
                        textInputDOB.setHint("Date Of Birth");
                        break;
                    case R.id.hindi:
                        Utils.setLanguage(mActivity, "hi");
                        btn_login.setText("लॉगिन");
                        btn_signup.setText("साइन-अप");
                        editDOB.setHint("जन्म तिथि");
                        editMedicalId.setHint("मोबाइल नंबर ");
                        language_selection.setText("हिंदी");
                        texttagline.setText(Html.fromHtml("<b>सही डॉक्टर सही समय सही शुल्क \n<font fgcolor=\"#DC3D53\">कहीं भी</font></b>"));
                        singuptext.setText("क्या आपके पास खाता नहीं है?");
                        textInputMedicalId.setHint("मोबाइल नंबर ");
                        textInputDOB.setHint("जन्म तिथि");
                        break;
                    case R.id.spanish:
                        Utils.setLanguage(mActivity, "es");
                        break;
                    case R.id.portuguese:
                        Utils.setLanguage(mActivity, "pt");
                        break;
                    case R.id.punjabi:
                        Utils.setLanguage(mActivity, "pa");
                        break;
                }
                dialog.dismiss();
            }
        });
        language_dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Unlike the form, the username is sent exactly as given, with no calling code added. dob must
     * be in displayDateFormatold. The date and the country are also stored in preferences.
     */
    private void LoginviaMOTLife(String username, String dob) {
        // Replaces the shared body, so a status 0 reply to this request forwards these fields to
        // the OTP screen.
        loginJsonObject = new JSONObject();
        PackageInfo pInfo;
        try {
            pInfo = mActivity.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            loginJsonObject.put("LoginField", username);
            // If dob does not parse in displayDateFormatold, the jump to the catch skips the
            // device fields and the preference writes at 517–518. The request below is still sent
            // with only LoginField.
            loginJsonObject.put("DOB", Utils.serverDateFormat.format(Utils.displayDateFormatold.parse(dob)));
            loginJsonObject.put("UDID",
                    Settings.Secure.getString(getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID));
            loginJsonObject.put("DeviceToken", mPrefs.getFCMToken());
            loginJsonObject.put("DeviceManufacturer", Build.MANUFACTURER);
            loginJsonObject.put("DeviceModel", Build.MODEL);
            loginJsonObject.put("OS", "Android");
            loginJsonObject.put("OSVersion", Build.VERSION.SDK_INT);
            loginJsonObject.put("ApplicationType", "Patient App");
            loginJsonObject.put("ApplicationVersion", version);
            loginJsonObject.put("DeviceType", DeviceType);
            // The raw date is stored as given, in the same format the DOB picker writes to
            // preferences.
            mPrefs.setPatientUserDob(dob);
            mPrefs.setCountryStatus(countryCodeForMobile.getSelectedCountryNameCode());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.printLogs("postParameters without Encryption");
        // Same endpoint and progress handling as the login button, so the reply also lands in
        // notifySuccess.
        if (Utils.isOnline(mActivity)) {
            mVolleyService.makePOSTRequest("https://telehealth.example/mobileaccount/GetLoginOTP", loginJsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        } else {
            Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
        }
    }

    private void saveFTokeken() {
        // The listener runs later; only a successful fetch overwrites the stored token, and a
        // failure leaves the previous one in place.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    String refreshedToken = task.getResult();
                    mPrefs.setFCMToken(refreshedToken);
                }
            }


        });
        // Logs the value stored at call time, which may still predate the token fetched above.
        Utils.printLogs("FCM Activity " + mPrefs.getFCMToken());
    }
}
