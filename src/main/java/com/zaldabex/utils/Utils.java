package com.zaldabex.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ArrayAdapter;

import com.zaldabex.R;
import com.zaldabex.activities.loginActivities.LoginViaMedicalId;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers shared by every screen: dialogs, date formats, language, sign-out, the online
 * check and the log file.
 */
public class Utils {

    private static final String TAG = "Zaldabex";
    private static final String LANGUAGE_PREFS = "language";

    /** Dates as the server sends and takes them. */
    public static final SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /** The server's day strings and the stored date of birth. */
    public static final SimpleDateFormat displayDateFormatold = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    public static final SimpleDateFormat displayDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
    public static final SimpleDateFormat displayTimeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
    public static final SimpleDateFormat timeFormat_24 = new SimpleDateFormat("HH:mm", Locale.US);
    /** A server day string followed by a slot time. */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

    /** Set to "CallEnd" when the doctor's side ends the call; the call screens poll it. */
    public static String callStatus = "";
    public static boolean isRingingCall = false;
    public static String UserUUID = "";

    private static ProgressDialog progressDialog;
    private static final List<String> logLines = new ArrayList<>();

    /**
     * The date format of a country, given as its name code ("US") or its name ("United States"):
     * month first in the United States, day first elsewhere.
     */
    public static SimpleDateFormat getDateFormat(String country) {
        return new SimpleDateFormat(isUnitedStates(country) ? "MM/dd/yyyy" : "dd/MM/yyyy", Locale.US);
    }

    /** The country's date format followed by the display time. */
    public static SimpleDateFormat getDateTimeFormat(String country) {
        return new SimpleDateFormat(getDateFormat(country).toPattern() + " hh:mm a", Locale.US);
    }

    private static boolean isUnitedStates(String country) {
        return country != null && (country.equalsIgnoreCase("US") || country.contains("United States"));
    }

    public static void showMessageDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showProgressDialog(Context context) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (RuntimeException e) {
            // The dialog's window went away with its activity.
        }
        progressDialog = null;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Clears the session and the patient, then returns to the login screen. */
    public static void signOut(Context context) {
        AppPreferences prefs = new AppPreferences(context);
        prefs.setSessionId("");
        prefs.logoutPatient();
        Intent intent = new Intent(context, LoginViaMedicalId.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Logs a line and keeps it for the log file. */
    public static void printLogs(String message) {
        Log.d(TAG, message);
        synchronized (logLines) {
            logLines.add(message);
        }
    }

    /** Writes the kept log lines to the file that the bug report attaches. */
    public static void logfile() {
        File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVitals/log");
        folder.mkdirs();
        try (FileWriter writer = new FileWriter(new File(folder, "logcat_patient.txt"))) {
            synchronized (logLines) {
                for (String line : logLines) {
                    writer.write(line + "\n");
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "log file not written", e);
        }
    }

    /** The language code chosen by the patient, "en" until one is chosen. */
    public static String getLanguage(Context context) {
        return context.getSharedPreferences(LANGUAGE_PREFS, Context.MODE_PRIVATE).getString(LANGUAGE_PREFS, "en");
    }

    /** Stores the language code and applies it to the context's resources. */
    public static void setLanguage(Context context, String language) {
        SharedPreferences prefs = context.getSharedPreferences(LANGUAGE_PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString(LANGUAGE_PREFS, language).commit();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /** An adapter whose first row is the hint, followed by the items. */
    public static ArrayAdapter<String> getSpinnerAdapter(Context context, String[] items, String hint) {
        List<String> rows = new ArrayList<>();
        rows.add(hint);
        rows.addAll(Arrays.asList(items));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, rows);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public static boolean checkEmail(String email) {
        return Pattern.compile("[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")
                .matcher(email).matches();
    }

    /** The Razorpay key id of the named account, from the system property razorpay.key.NAME; none ships. */
    public static String getRazorPayKey(String name) {
        return System.getProperty("razorpay.key." + name, "");
    }

    /** Starts or stops the on-call service. */
    public static void startStopCallServices(Context context, boolean start) {
        Intent intent = new Intent(context, BackgroundCallUpdateService.class);
        if (start) {
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Creates the named folder on external storage. */
    public static void createFolder(String name) {
        new File(Environment.getExternalStorageDirectory(), name).mkdirs();
    }

    /**
     * Whether a downloaded prescription in the patient's folder has the given text (a date) in its
     * name; a "/" of the text is "-" in the file name, as the download writes it.
     */
    public static boolean checkPrescription(String patientId, String name) {
        File[] files = new File(Environment.getExternalStorageDirectory(), patientId).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().contains(name.replace("/", "-"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
