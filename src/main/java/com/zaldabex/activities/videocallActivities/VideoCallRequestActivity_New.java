/*
 * Lets a patient pick a date and a from/to time window, then lists the health-care providers that
 * the server reports as available or not available in that window, with filtering by provider
 * group and speciality. Startup runs a chain of POST requests. SetSubcriptions stores whether the
 * patient has subscriptions, and on success starts getAllFilters. getAllFilters fills the
 * group-to-speciality map and the group spinner, then fires the first getAvailableHCPList search;
 * the search button later repeats only that last step with the current choices. Results are split
 * by an availability flag into two shared lists that the row adapters read directly, so the lists,
 * the switch and the no-record texts must be kept in step.
 */
package com.zaldabex.activities.videocallActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.Structure.HCPDTO;
import com.zaldabex.activities.bottomview.BottomViewActivity;
import com.zaldabex.activities.homehealth.DoctorFilterActivity;
import com.zaldabex.activities.navDrawer.HCPProfileActivity;
import com.zaldabex.activities.setting.ProfileManagerActivity;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Constants;
import com.zaldabex.utils.Utils;
import com.zaldabex.views.views.CustomTimePickerDialog;
import com.zaldabex.views.views.DatePickerFix;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is added into the inherited container rather than set with setContentView. Clicks on
 * the date field, the two time fields and the search button all arrive through onClick, which
 * switches on the view id.
 */
public class VideoCallRequestActivity_New extends BottomViewActivity implements View.OnClickListener {

    TextView noRecordNOtAvailableHCP, textAvailableDrNoRecords;
    private Activity mActivity;
    private AppPreferences mPrefs;
    RecyclerView recyclerViewNotAvailableHCP, listviewAvailableHCP;
    private Spinner videoCallReqDocType, videoCallReqDocSpecialityHCP;
    /**
     * Type id sent as HCPTypeId for a non-ALL search. The speciality spinner listener sets it, and
     * the search button overwrites it from hcpData when a key matches KEY_HCPSelection; otherwise
     * it keeps whatever was set before, which is null at first.
     */
    private String typeID;
    private Button videoCallReqFilterSearchButton;
    /**
     * Static, so the value outlives this activity instance. onCreate resets it to ALL and then
     * takes the SelectedOption extra when extras exist. ALL (in any case) makes the search send an
     * empty HCPTypeId.
     */
    public static String KEY_HCPSelection = "ALL";
    private ArrayList<String> hcpList, hcpSubList;
    private LinearLayout videoCallReqSpecialityContainer, video_call_req_container;
    private TextView textAppointmentDate;
    private EditText textAppointmentFromTime, textAppointmentToTime;
    /**
     * Maps a group label to that group's speciality entries and is filled by getAllFilters. Its
     * key set feeds the group spinner, and both spinner listeners search it comparing keys
     * case-insensitively.
     */
    private HashMap<String, ArrayList<HCPType>> hcpListMap;
    private Switch showdrswitch;
    TextView availabledoctortext, notavailabledoctortext;
    private TextView headingtext;
    private static final String TAG = "VideoCallRequestActivity_New";
    /**
     * Both lists are handed by reference to the row adapters. Clearing or refilling them in a
     * search result therefore changes what an existing adapter shows, even when that adapter isn't
     * replaced.
     */
    ArrayList<HCPDTO> availableHCPdtos = new ArrayList<>(), notAvailableHCPdtos = new ArrayList<>();
    /**
     * Intent extra keys read in getAllFilters to fill HCPTypeId and RoleId in the first search
     * request.
     */
    String KEY_HCPType = "HCPTypeId";
    String KEY_RoleId = "RoleId";
    /**
     * Starts true and nothing in this class changes it, so both onCreateView overloads offer each
     * view to the DatePicker helper first.
     */
    private boolean fixOn = true;
    private TextView phisiciantype;
    /**
     * Maps a speciality display name (translated when the language is hi) to its numeric id, built
     * by getAllFilters. A later entry with the same display name replaces an earlier one. The
     * search button looks the current selection up here.
     */
    private HashMap<String, Integer> hcpData = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so attachToRoot has no effect. The result is inserted at index
        // 0 of the inherited container, ahead of whatever it already holds.
        View view = inflater.inflate(R.layout.activity_video_call_request__new, null, true);
        mainview.addView(view, 0);
        bt.getMenu().findItem(R.id.bt_makeaapointment).setChecked(true);
        bt.getMenu().findItem(R.id.bt_makeaapointment).setIcon(R.drawable.icon_f_appintment);
        mActivity = this;
        // Preferences supply the session id, patient id, country status and subscription flag used
        // throughout the screen and its requests.
        mPrefs = new AppPreferences(VideoCallRequestActivity_New.this);
        hcpList = new ArrayList<>();
        hcpSubList = new ArrayList<>();
        hcpListMap = new HashMap<>();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.request_call_action_title);
        // Reset before reading extras because the static value may still hold a choice left by an
        // earlier instance of this screen.
        KEY_HCPSelection = "ALL";
        // Must run before the extras block below, which writes to phisiciantype and selects items
        // in the spinners found by initialize.
        initialize();

        Bundle extras = getIntent().getExtras();

        // Only when started with extras: take the chosen speciality, show it in the label and try
        // to select it in both spinners.
        if (extras != null) {
            KEY_HCPSelection = extras.getString("SelectedOption");
            phisiciantype.setText("Speciality - " + KEY_HCPSelection);
            setFilterVal("", "");
        }
        // Greeting built from two string resources around the stored patient first name.
        headingtext.setText(getResources().getString(R.string.hi)+" "+
                mPrefs.getPatientFname()+", "+getResources().getString(R.string.lets_find_your_doctor));
        // The constructor sends the request itself, so creating the object is enough; its
        // callbacks continue the load chain.
        new SetSubcriptions();
        FirebaseCrashlytics.getInstance().log("6" + TAG + "onCreate");
        Utils.logfile();

    }



    /**
     * Looks up every view, registers this activity as click listener for the search button, the
     * date field and both time fields, and fills in the default window. It then installs the
     * spinner, touch and switch listeners. Any code that touches these fields must run after it.
     */
    private void initialize() {
        headingtext = findViewById(R.id.headingtext);
        showdrswitch = findViewById(R.id.showdrswitch);
        noRecordNOtAvailableHCP = findViewById(R.id.video_call_unavailable_hcp_no_record_text);
        textAvailableDrNoRecords = findViewById(R.id.video_call_available_hcp_no_record_text);
        recyclerViewNotAvailableHCP = findViewById(R.id.video_call_unavailable_hcp_recycler);
        listviewAvailableHCP = findViewById(R.id.video_call_available_hcp_recycler);
        phisiciantype = findViewById(R.id.phisiciantype);
        availabledoctortext = findViewById(R.id.availabledoctortext);
        notavailabledoctortext = findViewById(R.id.notavailabledoctortext);
        videoCallReqDocType = findViewById(R.id.video_call_req_doc_type);
        videoCallReqDocSpecialityHCP = findViewById(R.id.video_call_req_doc_speciality);
        videoCallReqSpecialityContainer = findViewById(R.id.video_call_req_speciality_container);
        video_call_req_container = findViewById(R.id.video_call_req_container);
        videoCallReqFilterSearchButton = findViewById(R.id.video_call_req_filter_search_button);
        textAppointmentDate = findViewById(R.id.video_call_req_preferred_date);
        textAppointmentFromTime = findViewById(R.id.video_call_req_preferred_from_time);
        textAppointmentToTime = findViewById(R.id.video_call_req_preferred_to_time);
        videoCallReqFilterSearchButton.setOnClickListener(this);
        textAppointmentDate.setOnClickListener(this);
        textAppointmentFromTime.setOnClickListener(this);
        textAppointmentToTime.setOnClickListener(this);

        Date currentDate = new Date();


        // Defaults are today's date in the country-specific format, the current time as from-time
        // and 23:59 today as to-time. Example: opened at 10:20, the window shown is 10:20 to
        // 23:59.
        textAppointmentDate.setText(Utils.getDateFormat(mPrefs.getCountryStatus()).format(currentDate.getTime()));
        textAppointmentFromTime.setText(Utils.displayTimeFormat.format(currentDate.getTime()));
        textAppointmentToTime.setText(Utils.displayTimeFormat.format(getEndOfDayInMillis()));


        // When a speciality is picked, this finds the entry with that name under the currently
        // selected group and stores its id in typeID. Names compare case-insensitively and the
        // last matching entry wins. If nothing matches, typeID keeps its earlier value.
        videoCallReqDocSpecialityHCP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Scans every key rather than calling get, so the selected group label can match a
                // key that differs only in letter case.
                Iterator itr = hcpListMap.keySet().iterator();
                ArrayList<HCPType> hcpSubTypeList = new ArrayList<>();
                while (itr.hasNext()) {
                    String key = (String) itr.next();
                    if (key.equalsIgnoreCase(videoCallReqDocType.getSelectedItem().toString())) {
                        hcpSubTypeList = hcpListMap.get(key);
                        for (int j = 0; j < hcpSubTypeList.size(); j++) {
                            if (videoCallReqDocSpecialityHCP.getSelectedItem().toString().equalsIgnoreCase(hcpSubTypeList.get(j).getDoctorTypeName())) {
                                typeID = hcpSubTypeList.get(j).getId();
                            }
                        }
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Picking ALL, or the other label checked, hides the speciality row. Any other group hides
        // video_call_req_container, shows the speciality row and rebuilds the speciality spinner
        // from that group's entries.
        videoCallReqDocType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapterView.getSelectedItem().toString().equals("ALL") || adapterView.getSelectedItem().toString().equals("सब")) {
                    videoCallReqSpecialityContainer.setVisibility(View.GONE);
                } else {
                    video_call_req_container.setVisibility(View.GONE);
                    videoCallReqSpecialityContainer.setVisibility(View.VISIBLE);
                    Iterator itr = hcpListMap.keySet().iterator();
                    // Declared outside the loop, so if two keys match the label ignoring case,
                    // their speciality names are appended into one list and the last adapter set
                    // holds them all.
                    ArrayList<String> subHCPList = new ArrayList<>();
                    while (itr.hasNext()) {
                        String key = (String) itr.next();
                        ArrayList<HCPType> hcpSubTypeList = new ArrayList<>();
                        if (key.equalsIgnoreCase(adapterView.getSelectedItem().toString())) {
                            hcpSubTypeList = hcpListMap.get(key);
                            for (int j = 0; j < hcpSubTypeList.size(); j++) {

                                subHCPList.add(hcpSubTypeList.get(j).getDoctorTypeName());
                            }
                            // A new adapter replaces the old one, so the speciality spinner only
                            // ever offers names from the group currently selected.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.support_simple_spinner_dropdown_item, android.R.id.text1, subHCPList);
                            videoCallReqDocSpecialityHCP.setAdapter(adapter);
                        }


                    }


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Returning false leaves the touch unconsumed; the end of a tap opens the filter screen.
        videoCallReqDocSpecialityHCP.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) openDoctorFilter();
            return false;
        });
        // Tapping the speciality label opens the same filter screen as lifting a finger on the
        // speciality spinner.
        phisiciantype.setOnClickListener(view -> openDoctorFilter());
        // Checked hides the not-available header, its no-record text and its list. Unchecked shows
        // the header and the list, and shows the no-record text only when that list is empty.
        // While the available list is empty the toggle changes nothing, including before the first
        // result arrives.
        showdrswitch.setOnCheckedChangeListener((compoundButton, b)   -> {
                        if (availableHCPdtos.size() < 1) {
                            return;
                        }
                        if (b) {
                            notavailabledoctortext.setVisibility(View.GONE);
                            noRecordNOtAvailableHCP.setVisibility(View.GONE);
                            recyclerViewNotAvailableHCP.setVisibility(View.GONE);
                        } else {
                            notavailabledoctortext.setVisibility(View.VISIBLE);
                            if (notAvailableHCPdtos.size() < 1) {
                                noRecordNOtAvailableHCP.setVisibility(View.VISIBLE);
                            }
                            recyclerViewNotAvailableHCP.setVisibility(View.VISIBLE);
                            // A search made while hidden refilled the list under its adapter.
                            if (recyclerViewNotAvailableHCP.getAdapter() != null) {
                                recyclerViewNotAvailableHCP.getAdapter().notifyDataSetChanged();
                            }
                        }
                    });


    }

    /**
     * Handles the four registered views. The pickers chain: setting a date clicks the from field,
     * and setting a from-time clicks the to field, so one date pick walks the user through all
     * three. The search button parses the shown date and times and posts a new availability
     * search.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        // One calendar per click, seeded to the current moment; it is final so the date listener
        // can write into it.
        final Calendar myCalendar = Calendar.getInstance();

        // Fallbacks: if a time field fails to parse, these keep the current time.
        Date date = new Date();
        Date date1 = new Date();

        switch (id) {

            case R.id.video_call_req_preferred_date:
                // Setting a date writes it back in the country format and moves straight on to the
                // from-time picker.
                DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, R.style.DobDatePickerStyle, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        textAppointmentDate.setText(Utils.getDateFormat(mPrefs.getCountryStatus()).format(myCalendar.getTime()));
                        textAppointmentFromTime.performClick();
                    }
                }, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // The minimum is the current moment, so days before today can't be chosen.
                datePickerDialog.getDatePicker().setMinDate(myCalendar.getTimeInMillis());
                datePickerDialog.setTitle(getResources().getString(R.string.err_msg_select_date));
                datePickerDialog.show();
                break;
            case R.id.video_call_req_preferred_from_time:
                try {
                    // Opens at the time already shown in the from field; only hour and minute are
                    // read later, so the day the parsed time falls on doesn't matter. A parse
                    // failure leaves date at now.
                    date.setTime(Utils.displayTimeFormat.parse(textAppointmentFromTime.getText().toString()).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                myCalendar.setTime(date);


                CustomTimePickerDialog mTimePickerDialog = new CustomTimePickerDialog(mActivity, onTimeFromSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), false, 15);
                mTimePickerDialog.setTitle(getResources().getString(R.string.err_msg_select_from_time));
                mTimePickerDialog.show();
                break;
            case R.id.video_call_req_preferred_to_time:
                try {
                    // Parses the from field, not the to field, because date1 supplies the minimum
                    // set further down.
                    date1.setTime(Utils.displayTimeFormat.parse(textAppointmentFromTime.getText().toString()).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                myCalendar.setTime(date1);
                // Overrides the time just set, so the to picker opens at the end-of-day time
                // whatever the to field currently shows.
                myCalendar.setTimeInMillis(getEndOfDayInMillis());

                CustomTimePickerDialog mToTimePickerDialog = new CustomTimePickerDialog(mActivity, onTimeToSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), false, 15);
                mToTimePickerDialog.setTitle(getResources().getString(R.string.err_msg_select_to_time));

                Calendar start = Calendar.getInstance();
                // The to-time cannot be set before the from-time parsed into date1 above.
                start.setTime(date1);
                mToTimePickerDialog.setMin(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));

                mToTimePickerDialog.show();
                break;
            case R.id.video_call_req_filter_search_button:

                // Builds the search request. Steps: resolve typeID from hcpData, parse the to-time
                // and move 12:00 AM to the next day, then parse the from-time and fill the body.
                // Any parse or JSON failure is caught below and no request is sent.
                JSONObject jsonObject = new JSONObject();
                try {
                    // Every entry is visited; the one whose display name equals KEY_HCPSelection
                    // exactly (case-sensitive here) sets typeID from its integer id.
                    for (String key : hcpData.keySet()) {
                        int value = hcpData.get(key);
                        if (key.equals(KEY_HCPSelection)) {
                            typeID = String.valueOf(value);
                        }
                    }

                    // Date text and time text are joined with a single space and parsed with the
                    // country date-time format.
                    Date toDate = Utils.getDateTimeFormat(mPrefs.getCountryStatus()).parse(
                            textAppointmentDate.getText().toString() + " " + textAppointmentToTime.getText().toString());

                    String tomTimeStr = textAppointmentToTime.getText().toString();

                    // Example: date D with to-time 12:00 AM would otherwise end the window at the
                    // start of D, before it begins.
                    toDate = check12amAddDay(tomTimeStr, toDate);


                    // ALL sends an empty HCPTypeId. Any other selection sends typeID, which comes
                    // from the lookup above or from the speciality spinner. Both branches send an
                    // empty RoleId.
                    if (KEY_HCPSelection.equalsIgnoreCase("ALL")) {
                        Date fromDate = Utils.getDateTimeFormat(mPrefs.getCountryStatus()).parse(
                                textAppointmentDate.getText().toString() + " " + textAppointmentFromTime.getText().toString());
                        jsonObject.put("SessionId", mPrefs.getSessionId());
                        jsonObject.put("HCPTypeId", "");
                        // Times go as whole seconds since the epoch. The UTC zone has zero offset,
                        // so for example a getTime() of 1,700,000,000,500 ms becomes 1,700,000,000
                        // after integer division.
                        jsonObject.put("PreferredFromTime", (fromDate.getTime() + TimeZone.getTimeZone("UTC").getOffset(fromDate.getTime())) / 1000L);
                        jsonObject.put("RoleId", "");
                        jsonObject.put("PatientId", mPrefs.getPatientPatientId());
                        jsonObject.put("PreferredToTime", (toDate.getTime() + TimeZone.getTimeZone("UTC").getOffset(toDate.getTime())) / 1000L);
                        // The constructor posts the body and shows the progress dialog; the break
                        // then leaves the switch.
                        new getAvailableHCPList(jsonObject);
                        break;
                    } else {
                        Date fromDate = Utils.getDateTimeFormat(mPrefs.getCountryStatus()).parse(
                                textAppointmentDate.getText().toString() + " " + textAppointmentFromTime.getText().toString());
                        jsonObject.put("SessionId", mPrefs.getSessionId());
                        jsonObject.put("HCPTypeId", typeID);
                        jsonObject.put("PreferredFromTime", (fromDate.getTime() + TimeZone.getTimeZone("UTC").getOffset(fromDate.getTime())) / 1000L);
                        jsonObject.put("RoleId", "");
                        jsonObject.put("PatientId", mPrefs.getPatientPatientId());
                        jsonObject.put("PreferredToTime", (toDate.getTime() + TimeZone.getTimeZone("UTC").getOffset(toDate.getTime())) / 1000L);
                        new getAvailableHCPList(jsonObject);
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;


        }
    }


    // A to-time of 12:00 AM stands for midnight at the end of the chosen day.
    private Date check12amAddDay(String tomTimeStr, Date toDate) {
        try {
            // If either string fails to parse, toDate is returned unchanged.
            Date tmDate = Utils.displayTimeFormat.parse(tomTimeStr);
            // Compares parsed instants, so any text that parses to the same time as 12:00 AM
            // counts. Example: date D with to-time 12:00 AM parses to D at 00:00; adding one day
            // gives D+1 at 00:00, so the window closes at the end of D.
            if (tmDate.getTime() == Utils.displayTimeFormat.parse("12:00 AM").getTime()) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(toDate);
                // Calendar.add rolls the month and year over, so the last day of a month moves to
                // the first day of the next.
                cal.add(Calendar.DAY_OF_MONTH, 1);
                toDate = cal.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return toDate;
    }

    /**
     * Receives the from picker's choice, writes it in display format and then opens the to picker
     * by clicking the to field. The activity title switches to the to-time hint even when parsing
     * fails.
     */
    TimePickerDialog.OnTimeSetListener onTimeFromSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Utils.printLogs("onTimeSet " + hourOfDay + " " + minute);
            try {
                // Builds H:m text without zero padding (hour 9 and minute 5 give 9:5) and parses
                // it only so it can be reformatted in the display format.
                Date fromTime = Utils.timeFormat_24.parse(hourOfDay + ":" + minute);
                textAppointmentFromTime.setText(Utils.displayTimeFormat.format(fromTime));
                textAppointmentToTime.performClick();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            setTitle(R.string.hint_select_to_time);
        }
    };

    /**
     * Writes the to picker's choice into the to field. Unlike the from listener it opens nothing
     * further, and it sets the title back to the from-time hint.
     */
    TimePickerDialog.OnTimeSetListener onTimeToSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Utils.printLogs("onTimeSet " + hourOfDay + " " + minute);
            try {
                Date toTime = Utils.timeFormat_24.parse(hourOfDay + ":" + minute);
                textAppointmentToTime.setText(Utils.displayTimeFormat.format(toTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            setTitle(R.string.hint_select_from_time);
        }
    };

    public long getStartOfDayInMillis() {
        // Local midnight at the start of today, taken from a calendar in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public long getEndOfDayInMillis() {
        // Start of today plus 86,400,000 ms minus 60,000 ms, which is 23:59:00 on a 24-hour day.
        // The int product 86,400,000 fits below Integer.MAX_VALUE, and adding it to the long
        // result keeps long arithmetic.
        return getStartOfDayInMillis() + (24 * 60 * 60 * 1000) - (1000 * 60);
    }

    /**
     * Layout inflation hook. While the flag is on, each view name is first offered to the
     * DatePicker helper; a null answer falls back to the normal inflation.
     */
    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        View v = null;
        if (fixOn) v = DatePickerFix.fixDatePicker(parent, name, context, attrs);
        if (v == null) v = super.onCreateView(parent, name, context, attrs);
        return v;
    }

    /**
     * Same as the overload above for inflation without a parent view; the helper receives null as
     * the parent.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        View v = null;
        if (fixOn)
            v = DatePickerFix.fixDatePicker(null, name, context, attrs);
        if (v == null) v = super.onCreateView(name, context, attrs);
        return v;
    }


    /**
     * One availability search. The constructor posts the body and shows the progress dialog.
     * notifySuccess rebuilds both result lists and their views; notifyError dismisses the dialog
     * and shows the error text.
     */
    private class getAvailableHCPList implements VolleyInterface {
        /**
         * The instance is its own callback and is passed to VolleyPostRequest below.
         */
        VolleyInterface mResultCallback = this;
        VolleyPostRequest mVolleyService;
        private JSONObject jsonObject;

        public getAvailableHCPList(JSONObject jsonObject) {
            mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
            this.jsonObject = jsonObject;
            mVolleyService.makePOSTRequestProgress("https://telehealth.example/mobilehcp/GetAvailableHCPList", jsonObject, mActivity);
            // The progress dialog is shown right after the request is queued; results come back
            // through notifySuccess or notifyError on this instance.
            Utils.showProgressDialog(mActivity);

        }

        @Override
        public void notifySuccess(String result) {
            // Both section headers get the searched date appended before the body is examined, so
            // they change even when the response carries no results.
            availabledoctortext.setText(getResources().getString(R.string.availabledoctor)
                    + " " + textAppointmentDate.getText());
            notavailabledoctortext.setText(getResources().getString(R.string.notavailbledoctor)
                    + " " + textAppointmentDate.getText());
            // Emptied for every response, because the adapters read these same lists.
            availableHCPdtos.clear();
            notAvailableHCPdtos.clear();
            // A null or empty body skips parsing entirely.
            if (result != null && !result.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.getString("message");
                    // Success codes: 0 carries results, 3 shows the server message with a
                    // profile-editing choice, 1 and 2 mean no records, and anything else shows a
                    // no-data message. Any exception, including a missing field, dismisses the
                    // progress dialog and drops the rest of the response.
                    switch (jsonObject.getInt("success")) {
                        case 0: {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                HCPDTO availableHCPDTO;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject cuurJsonObject = jsonArray.getJSONObject(i);
                                    Utils.printLogs(cuurJsonObject.toString());
                                    availableHCPDTO = new HCPDTO();
                                    availableHCPDTO.HCPId = cuurJsonObject.getString("id");
                                    availableHCPDTO.firstName = cuurJsonObject.getString("FirstName");
                                    availableHCPDTO.middleName = cuurJsonObject.getString("MiddleName");
                                    availableHCPDTO.lastName = cuurJsonObject.getString("LastName");
                                    availableHCPDTO.gender = cuurJsonObject.getString("gender");
                                    availableHCPDTO.image = cuurJsonObject.getString("Image");
                                    availableHCPDTO.degree = cuurJsonObject.getString("degree");
                                    availableHCPDTO.description = cuurJsonObject.getString("description");
                                    availableHCPDTO.designation = cuurJsonObject.getString("designation");
                                    availableHCPDTO.appointment_fee = cuurJsonObject.getString("appointment_fee");
                                    availableHCPDTO.textHCPFeeFollowUp = cuurJsonObject.getString("first_appointment_fee");
                                    // Only discounted_amount is optional; absent or null, the fee
                                    // is the appointment fee. Any other missing field throws, which
                                    // ends parsing of the whole array in the catch below.
                                    availableHCPDTO.discounted_amount = availableHCPDTO.appointment_fee;
                                    if (!cuurJsonObject.isNull("discounted_amount")) {
                                        availableHCPDTO.discounted_amount = cuurJsonObject.getString("discounted_amount");
                                    }
                                    availableHCPDTO.appointment_minute = cuurJsonObject.getString("appointment_minute");
                                    availableHCPDTO.rating = cuurJsonObject.getString("rating");
                                    // AvailiblityFlag decides which of the two lists this entry
                                    // joins at the end of the loop.
                                    availableHCPDTO.AvailiblityFlag = cuurJsonObject.getBoolean("AvailiblityFlag");
                                    // For the hi language, known type names are replaced by string
                                    // resources and an unlisted name assigns nothing here; other
                                    // languages copy HCPTypeName as given. Matching is exact and
                                    // case-sensitive, so text must match character for character,
                                    // including the trailing space in two of the compared names.
                                    if (Utils.getLanguage(VideoCallRequestActivity_New.this).equals("hi")) {
                                        if (cuurJsonObject.getString("HCPTypeName").equals("Family Physician")) {
                                            availableHCPDTO.speciality = getResources().getString(R.string.family_physician);
                                        }if (cuurJsonObject.getString("HCPTypeName").equals("Cardiologist")) {
                                            availableHCPDTO.speciality = getResources().getString(R.string.cardiologist);
                                        }
                                        if (cuurJsonObject.getString("HCPTypeName").equals("Dermatologist ")) {
                                            availableHCPDTO.speciality = getResources().getString(R.string.dermatologists);
                                        }
                                        if (cuurJsonObject.getString("HCPTypeName").equals("Gastroenterologist ")) {
                                            availableHCPDTO.speciality = getResources().getString(R.string.gastroenterologist);
                                        }
                                        if (cuurJsonObject.getString("HCPTypeName").equals("Ortho")) {
                                            availableHCPDTO.speciality = getResources().getString(R.string.ortho);
                                        }
                                        if (cuurJsonObject.getString("HCPTypeName").equals("Dietitian")) {
                                            availableHCPDTO.speciality = getResources().getString(R.string.dietitian);
                                        }
                                        if (cuurJsonObject.getString("HCPTypeName").equals("Dentist")) {
                                            availableHCPDTO.speciality = getResources().getString(R.string.dentist);
                                        }
                                        if (cuurJsonObject.getString("HCPTypeName").equals("Internal medicine")) {
                                            availableHCPDTO.speciality = getResources().getString(R.string.internalmedicine);
                                        }
                                        if (cuurJsonObject.getString("HCPTypeName").equals("Obs Gynaecology")) {
                                            availableHCPDTO.speciality = getResources().getString(R.string.obs_gynaecology);
                                        }
                                        if (cuurJsonObject.getString("HCPTypeName").equals("Obs and Gynae")) {
                                            availableHCPDTO.speciality = getResources().getString(R.string.obs_gynae);
                                        }
                                        if (cuurJsonObject.getString("HCPTypeName").equals("Radiodiagnosis")) {
                                            availableHCPDTO.speciality = getResources().getString(R.string.radiodiagnosis);
                                        }
                                        if (cuurJsonObject.getString("HCPTypeName").equals("ENT")) {
                                            availableHCPDTO.speciality = getResources().getString(R.string.ent);
                                        }
                                        if (cuurJsonObject.getString("HCPTypeName").equals("Homeopathy")) {
                                            availableHCPDTO.speciality = getResources().getString(R.string.homeopathy);
                                        }
                                        if (cuurJsonObject.getString("HCPTypeName").equals("Ophthalmologist")) {
                                            availableHCPDTO.speciality = getResources().getString(R.string.ophthalmologist);
                                        }
                                        if (cuurJsonObject.getString("HCPTypeName").equals("MD Medicine")) {
                                            availableHCPDTO.speciality = getResources().getString(R.string.mdmedicine);
                                        }

                                        if (cuurJsonObject.getString("HCPTypeName").equals("General Surgery")) {
                                            availableHCPDTO.speciality = getResources().getString(R.string.general_surgery);
                                        }
                                        if (cuurJsonObject.getString("HCPTypeName").equals("Physio Therapist")) {
                                            availableHCPDTO.speciality = getResources().getString(R.string.physio_therapist);
                                        }
                                        if (cuurJsonObject.getString("HCPTypeName").equals("Monitoring Nurse")) {
                                            availableHCPDTO.speciality = getResources().getString(R.string.monitoring_nurse);
                                        }
                                        if (cuurJsonObject.getString("HCPTypeName").equals("Test")) {
                                            availableHCPDTO.speciality = getResources().getString(R.string.test);
                                        }
                                    }else{
                                        availableHCPDTO.speciality = cuurJsonObject.getString("HCPTypeName");
                                    }
                                    availableHCPDTO.roleName = cuurJsonObject.getString("RoleName");
                                    // Kept as text and passed on as the HCPTypeId extra when the
                                    // schedule screen is opened from a row.
                                    availableHCPDTO.hcptypeId = cuurJsonObject.getString("HCPTypeId");

                                    if (availableHCPDTO.AvailiblityFlag)
                                        availableHCPdtos.add(availableHCPDTO);
                                    else
                                        notAvailableHCPdtos.add(availableHCPDTO);
                                }
                                // A fresh adapter and layout manager are set on every result whose
                                // data array is non-empty. An empty available list shows its
                                // no-record text instead.
                                if (availableHCPdtos.size() > 0) {
                                    listviewAvailableHCP.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                                    listviewAvailableHCP.setVisibility(View.VISIBLE);
                                    listviewAvailableHCP.setAdapter(new RequestCallAvailableHCPListRecyclerAdapter(mActivity, availableHCPdtos));
                                    textAvailableDrNoRecords.setVisibility(View.GONE);

                                } else {
                                    textAvailableDrNoRecords.setVisibility(View.VISIBLE);
                                    listviewAvailableHCP.setVisibility(View.GONE);
                                }
                                // The not-available section is rebuilt only while the switch is
                                // off. While it is on, the list is still refilled, and the switch
                                // listener notifies the existing adapter when the switch is turned
                                // off.
                                if (!showdrswitch.isChecked()) {
                                    if (notAvailableHCPdtos.size() > 0) {
                                        Utils.printLogs("notAvailableHCPdtos");
                                        recyclerViewNotAvailableHCP.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                                        recyclerViewNotAvailableHCP.setVisibility(View.VISIBLE);
                                        recyclerViewNotAvailableHCP.setAdapter(new RequestCallAvailableHCPListRecyclerAdapter(mActivity, notAvailableHCPdtos));
                                        noRecordNOtAvailableHCP.setVisibility(View.GONE);
                                        notavailabledoctortext.setVisibility(View.VISIBLE);
                                    } else {
                                        notavailabledoctortext.setVisibility(View.GONE);
                                        noRecordNOtAvailableHCP.setVisibility(View.GONE);
                                        recyclerViewNotAvailableHCP.setVisibility(View.GONE);
                                    }
                                }
                            }
                            Utils.dismissProgressDialog();
                            break;
                        }
                        // Shows the server message in a two-button dialog that can't be closed by
                        // tapping outside it. The first button opens ProfileManagerActivity with
                        // clear-task and clear-top flags; the second only dismisses the dialog.
                        case 3: {
                            Utils.dismissProgressDialog();
                            final Dialog two_buttons_dialog = new Dialog(mActivity, R.style.ThemeDialogCustom);
                            two_buttons_dialog.setContentView(R.layout.two_buttons_dialog);
                            two_buttons_dialog.setCanceledOnTouchOutside(false);
                            two_buttons_dialog.show();
                            TextView txt_title = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_title);
                            TextView txt_msg = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_message);
                            Button button_ok = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_ok);
                            Button button_cancel = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_cancel);
                            txt_title.setText(R.string.alert);
                            txt_msg.setText(msg);
                            button_ok.setText(R.string.edit_profile);
                            button_cancel.setText(R.string.cancel);

                            button_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(mActivity, ProfileManagerActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    two_buttons_dialog.dismiss();
                                }
                            });
                            button_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {


                                    two_buttons_dialog.dismiss();
                                }
                            });
                            break;
                        }
                        // Both lists are emptied and the available list is hidden behind its
                        // no-record text. The not-available no-record text follows the switch:
                        // hidden when it is checked, shown otherwise, since the list was just
                        // emptied.
                        case 1:
                        case 2: {
                            availableHCPdtos.clear();
                            notAvailableHCPdtos.clear();
                            listviewAvailableHCP.setVisibility(View.GONE);
                            textAvailableDrNoRecords.setVisibility(View.VISIBLE);
                            if (showdrswitch.isChecked()) {
                                noRecordNOtAvailableHCP.setVisibility(View.GONE);
                            } else {
                                if (notAvailableHCPdtos.size() < 1) {
                                    noRecordNOtAvailableHCP.setVisibility(View.VISIBLE);
                                }
                            }
                            recyclerViewNotAvailableHCP.setVisibility(View.GONE);

                            Utils.dismissProgressDialog();
                            break;
                        }
                        // Unknown codes show the no-data message through the application context.
                        default: {
                            Utils.dismissProgressDialog();
                            Utils.showMessageDialog(getApplicationContext(), getResources().getString(R.string.lbl_nodata));
                            break;
                        }
                    }
                } catch (Exception e) {
                    Utils.dismissProgressDialog();
                    e.printStackTrace();
                }
            }
        }

        /**
         * Dismisses the dialog and shows the error text; both lists and all views keep their
         * previous state.
         */
        @Override
        public void notifyError(String error) {
            Utils.dismissProgressDialog();
            Utils.showMessageDialog(mActivity, error);
        }
    }

    /**
     * Row adapter used for both result sections, with one instance per section per result. Binding
     * hands each row's HCPDTO to ViewHolder.setItem.
     */
    public class RequestCallAvailableHCPListRecyclerAdapter extends RecyclerView.Adapter<RequestCallAvailableHCPListRecyclerAdapter.ViewHolder> implements Constants {
        private ArrayList<HCPDTO> mData;
        private Context mContext;

        public RequestCallAvailableHCPListRecyclerAdapter(Context mContext, ArrayList<HCPDTO> hcpdtos) {
            // Stores the reference to the list, not a copy.
            mData = hcpdtos;
            this.mContext = mContext;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_available_hcp, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setItem(mData.get(position));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Holds one row's views; setItem fills them from an HCPDTO and wires the row's two click
         * targets.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements VolleyInterface {
            public View convertView;
            // Each row keeps its own views, so binding writes into the row being bound.
            private ImageView ivHCPPic;
            public TextView textHCPName, textHCPDegree, textHCPDesignation, textHCPFee, textdiscountHCPFee, textHCPFeeFollowUp, textHCPSpeciality, textAppointmentSlot;
            private RatingBar ratingBarHCP;
            private CardView videoCallReqCard;
            private LinearLayout videoCallReqCardTitleContainer;
            private Button profileCallBtn, requestCallBtn;
            private TextView video_call_card_request_call_btn_free;


            public ViewHolder(View v) {
                super(v);
                convertView = v;
                ivHCPPic = (ImageView) v.findViewById(R.id.ivHCPPic);
                textHCPName = (TextView) convertView.findViewById(R.id.textHCPName);
                textHCPDegree = (TextView) convertView.findViewById(R.id.textHCPDegree);
                textHCPDesignation = (TextView) convertView.findViewById(R.id.textHCPDesignation);
                textHCPFee = (TextView) convertView.findViewById(R.id.textHCPFee);
                textdiscountHCPFee = (TextView) convertView.findViewById(R.id.textdiscountHCPFee);
                textHCPSpeciality = (TextView) convertView.findViewById(R.id.textHCPSpeciality);
                textHCPFeeFollowUp = (TextView) convertView.findViewById(R.id.textHCPFeeFollowUp);
                textAppointmentSlot = (TextView) convertView.findViewById(R.id.textAppointmentSlot);
                ratingBarHCP = (RatingBar) convertView.findViewById(R.id.ratingHCP);
                videoCallReqCard = (CardView) convertView.findViewById(R.id.video_call_req_card);
                videoCallReqCardTitleContainer = (LinearLayout) convertView.findViewById(R.id.video_call_req_card_title_container);
                requestCallBtn = (Button) convertView.findViewById(R.id.video_call_card_request_call_btn);
                video_call_card_request_call_btn_free = (TextView) convertView.findViewById(R.id.video_call_card_request_call_btn_free);


            }

            @Override
            public void notifySuccess(String response) {

            }

            @Override
            public void notifyError(String error) {

            }

            /**
             * Binds one provider: name, designation, degree, fee with currency suffix, an optional
             * discount, subscription marking, slot length, rating and picture. Rows for
             * unavailable providers get a different title colour and the view-schedule button
             * text.
             */
            public void setItem(final HCPDTO mItem) {

                if (!mItem.AvailiblityFlag) {
                    videoCallReqCardTitleContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.requestcardviewnv));
                    requestCallBtn.setText(R.string.view_schedule);
                }
                textHCPName.setText(mItem.firstName + " " + mItem.lastName);
                textHCPDesignation.setText(mItem.speciality);
                textHCPDegree.setText(mItem.degree);
                // The discount view and the strike-through are reset first so a recycled row
                // doesn't keep them from an earlier item; the subscription branch below may strike
                // the fee again.
                textdiscountHCPFee.setVisibility(View.GONE);
                textHCPFee.setPaintFlags(textHCPFee.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                // The currency suffix follows the country status: IN, GH and any other value each
                // use their own string resource. The same three-way choice repeats for the
                // discount and for the fee passed to the schedule screen.
                if (mPrefs.getCountryStatus().equals("IN")) {

                    textHCPFee.setText(mItem.appointment_fee + getResources().getString(R.string.inrsymbole));
                } else if (mPrefs.getCountryStatus().equals("GH")) {
                    textHCPFee.setText(mItem.appointment_fee + getResources().getString(R.string.ghc));

                } else {

                    textHCPFee.setText(mItem.appointment_fee + getResources().getString(R.string.usdsymbole));
                }
                // The discount shows only when it isn't the text null and differs from the fee as
                // a string. Example: fee 500 with discount 400 shows 400 and strikes 500, while a
                // discount of 500 leaves only 500, unstruck. The comparison is textual, so 500 and
                // 500.0 count as different.
                if (!mItem.discounted_amount.equals("null")) {
                    if (!mItem.discounted_amount.equals(mItem.appointment_fee)) {
                        if (mPrefs.getCountryStatus().equals("IN")) {
                            textdiscountHCPFee.setText(mItem.discounted_amount + getResources().getString(R.string.inrsymbole));
                            textdiscountHCPFee.setVisibility(View.VISIBLE);
                        } else if (mPrefs.getCountryStatus().equals("GH")) {
                            textdiscountHCPFee.setText(mItem.discounted_amount + getResources().getString(R.string.ghc));
                            textdiscountHCPFee.setVisibility(View.VISIBLE);
                        } else {
                            textdiscountHCPFee.setText(mItem.discounted_amount + getResources().getString(R.string.usdsymbole));
                            textdiscountHCPFee.setVisibility(View.VISIBLE);
                        }
                        textHCPFee.setPaintFlags(textHCPFee.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }

                // With the stored subscription flag set by SetSubcriptions, the extra label
                // appears and both fee texts are struck through.
                if (mPrefs.getSubscription_type()) {
                    video_call_card_request_call_btn_free.setVisibility(View.VISIBLE);
                    textHCPFee.setPaintFlags(textHCPFee.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    textdiscountHCPFee.setPaintFlags(textdiscountHCPFee.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                }


                // The slot length gets the minutes label appended after a space.
                textAppointmentSlot.setText(mItem.appointment_minute + " " + getResources().getString(R.string.mint));
                textHCPSpeciality.setText(mItem.speciality);
                // The text null leaves the rating bar untouched; any other value must parse as a
                // float.
                if (!mItem.rating.equalsIgnoreCase("null"))
                    ratingBarHCP.setRating(Float.parseFloat(mItem.rating));
                // A non-empty image name loads from the upload path and is fitted to the view. An
                // empty one picks a default drawable, the male one only when gender is exactly
                // Male.
                if (!mItem.image.equals("")) {
                    Picasso.with(mContext)
                            .load("https://telehealth.example/MediaUploads/UserUpload/" + mItem.image)
                            .fit()
                            .into(ivHCPPic);
                } else {
                    if (mItem.gender.equals("Male")) {
                        Picasso.with(mContext)
                                .load(R.drawable.dr_default_icon_men)
                                .into(ivHCPPic);
                    } else {
                        Picasso.with(mContext)
                                .load(R.drawable.dr_default_icon)
                                .into(ivHCPPic);
                    }

                }


                // Opens NextSevenDaySchedualActivity with the provider's details and the current
                // date and time window. The fee passed on is discounted_amount, a space and the
                // currency suffix. Exceptions while building or starting the intent are caught and
                // printed.
                requestCallBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        try {

                            Intent intent = new Intent(mContext, NextSevenDaySchedualActivity.class);
                            intent.putExtra("hcp_id", mItem.HCPId);
                            intent.putExtra("hcp_name", mItem.firstName + " " + mItem.lastName);
                            intent.putExtra("hcp_rating", mItem.rating);
                            intent.putExtra("designation", mItem.designation);
                            intent.putExtra("degree", mItem.degree);
                            if (mPrefs.getCountryStatus().equals("IN")) {
                                intent.putExtra("appointment_fee", mItem.discounted_amount + " " + getResources().getString(R.string.inrsymbole));
                            } else if (mPrefs.getCountryStatus().equals("GH")) {
                                intent.putExtra("appointment_fee", mItem.discounted_amount + " " + getResources().getString(R.string.ghc));
                            } else {
                                intent.putExtra("appointment_fee", mItem.discounted_amount + " " + getResources().getString(R.string.usdsymbole));
                            }
                            intent.putExtra("appointment_minute", mItem.appointment_minute + " " + getResources().getString(R.string.minutes));
                            intent.putExtra("speciality", mItem.speciality);
                            intent.putExtra("image", mItem.image);
                            intent.putExtra("roleName", mItem.roleName);
                            intent.putExtra("preferDate", textAppointmentDate.getText().toString());
                            intent.putExtra("fromTime", textAppointmentFromTime.getText().toString());
                            intent.putExtra("ToTime", textAppointmentToTime.getText().toString());
                            intent.putExtra("HCPTypeId", mItem.hcptypeId);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                // Tapping the title area opens HCPProfileActivity with the provider id, the window
                // and the availability flag. It starts through the activity rather than through
                // mContext.
                videoCallReqCardTitleContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, HCPProfileActivity.class);
                        intent.putExtra("hcpId", mItem.HCPId);
                        intent.putExtra("preferDate", textAppointmentDate.getText().toString());
                        intent.putExtra("fromTime", textAppointmentFromTime.getText().toString());
                        intent.putExtra("ToTime", textAppointmentToTime.getText().toString());
                        intent.putExtra("available", mItem.AvailiblityFlag);
                        startActivity(intent);
                    }
                });
            }
        }
    }




    /**
     * Plain holder for one provider type: id and display name for a speciality, and DoctorType for
     * a group label.
     */
    class HCPType {
        private String DoctorType;

        public String getDoctorType() {
            return DoctorType;
        }

        public void setDoctorType(String doctorType) {
            DoctorType = doctorType;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDoctorTypeName() {
            return DoctortypeName;
        }

        public void setDoctorTypeName(String doctortypeName) {
            DoctortypeName = doctortypeName;
        }

        private String id, DoctortypeName, spacialitySpinner;

        public String getSpacialitySpinner() {
            return spacialitySpinner;
        }

        public void setSpacialitySpinner(String spacialitySpinner) {
            this.spacialitySpinner = spacialitySpinner;
        }
    }

    /**
     * Loads provider groups and their specialities. The constructor posts the session id and shows
     * the progress dialog. On code 0, notifySuccess fills hcpListMap and hcpData, sets the group
     * spinner and starts the first availability search.
     */
    private class getAllFilters implements VolleyInterface {

        VolleyInterface mRequestCallback = this;
        VolleyPostRequest mVolleySerive;

        public getAllFilters(JSONObject jsonObject) {
            mVolleySerive = new VolleyPostRequest(mRequestCallback, mActivity);
            mVolleySerive.makePOSTRequestProgress("https://telehealth.example/mobilehcp/GetAllHCPType", jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);

        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The value isn't used, but a missing message throws and ends handling in the
                // catch below.
                jsonObject.getString("message");
                switch (jsonObject.getInt("success")) {
                    case 0: {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {


                                JSONObject cuurJsonObject = jsonArray.getJSONObject(i);
                                Utils.printLogs("cuurJsonObject " + cuurJsonObject.toString());

                                // A fresh list per group; it becomes the map value for that group
                                // only when the group has entries.
                                ArrayList<HCPType> subArray = new ArrayList<>();
                                JSONArray hcpSubListJsonArray = cuurJsonObject.getJSONArray("HCPTypeList");
                                if (hcpSubListJsonArray.length() > 0) {
                                    Utils.printLogs("hcpSubListJsonArray " + hcpSubListJsonArray.get(0).toString());
                                    HCPType hcpTypeGroup = new HCPType();
                                    for (int j = 0; j < hcpSubListJsonArray.length(); j++) {
                                        JSONObject cuurhcpSubListJsonObject = hcpSubListJsonArray.getJSONObject(j);
                                        HCPType hcpSubType = new HCPType();
                                        // The name is set to the raw type_name first, then
                                        // replaced for the hi language when a known name matches.
                                        // contains("Neurologist") matches any name that includes
                                        // that word.
                                        hcpSubType.setDoctorTypeName(cuurhcpSubListJsonObject.getString("type_name"));
                                        hcpSubType.setId(cuurhcpSubListJsonObject.getString("id"));
                                        if (Utils.getLanguage(VideoCallRequestActivity_New.this).equals("hi")) {
                                            if (cuurhcpSubListJsonObject.getString("type_name").equals("Family Physician")) {
                                                hcpSubType.setDoctorTypeName(getResources().getString(R.string.family_physician));
                                            }
                                            if (cuurhcpSubListJsonObject.getString("type_name").equals("Cardiologist")) {
                                                hcpSubType.setDoctorTypeName(getResources().getString(R.string.cardiologist));
                                            }
                                            if (cuurhcpSubListJsonObject.getString("type_name").equals("Urologist")) {
                                                hcpSubType.setDoctorTypeName(getResources().getString(R.string.urologist));
                                            }
                                            if (cuurhcpSubListJsonObject.getString("type_name").equals("Dermatologists")) {
                                                hcpSubType.setDoctorTypeName(getResources().getString(R.string.dermatologists));
                                            }
                                            if (cuurhcpSubListJsonObject.getString("type_name").equals("psychiatrist")) {
                                                hcpSubType.setDoctorTypeName(getResources().getString(R.string.psychiatrist));
                                            }
                                            if (cuurhcpSubListJsonObject.getString("type_name").equals("Gastroenterologists")) {
                                                hcpSubType.setDoctorTypeName(getResources().getString(R.string.gastroenterologist));
                                            }
                                            if (cuurhcpSubListJsonObject.getString("type_name").equals("Ortho")) {
                                                hcpSubType.setDoctorTypeName(getResources().getString(R.string.ortho));
                                            }
                                            if (cuurhcpSubListJsonObject.getString("type_name").equals("Ayurveda")) {
                                                hcpSubType.setDoctorTypeName(getResources().getString(R.string.ayurveda));
                                            }
                                            if (cuurhcpSubListJsonObject.getString("type_name").equals("Oncologist")) {
                                                hcpSubType.setDoctorTypeName(getResources().getString(R.string.oncologist));
                                            }
                                            if (cuurhcpSubListJsonObject.getString("type_name").contains("Neurologist")) {
                                                hcpSubType.setDoctorTypeName(getResources().getString(R.string.neurologists));
                                            }


                                            if (cuurhcpSubListJsonObject.getString("type_name").equals("Obs Gynaecology")) {
                                                hcpSubType.setDoctorTypeName(getResources().getString(R.string.obs_gynaecology));
                                            }
                                            if (cuurhcpSubListJsonObject.getString("type_name").equals("Obs and Gynae")) {
                                                hcpSubType.setDoctorTypeName(getResources().getString(R.string.obs_gynae));
                                            }
                                            if (cuurhcpSubListJsonObject.getString("type_name").equals("Radiodiagnosis")) {
                                                hcpSubType.setDoctorTypeName(getResources().getString(R.string.radiodiagnosis));
                                            }
                                            if (cuurhcpSubListJsonObject.getString("type_name").equals("ENT")) {
                                                hcpSubType.setDoctorTypeName(getResources().getString(R.string.ent));
                                            }
                                            if (cuurhcpSubListJsonObject.getString("type_name").equals("General Surgery")) {
                                                hcpSubType.setDoctorTypeName(getResources().getString(R.string.general_surgery));
                                            }
                                            if (cuurhcpSubListJsonObject.getString("type_name").equals("Physio Therapist")) {
                                                hcpSubType.setDoctorTypeName(getResources().getString(R.string.physio_therapist));
                                            }
                                            if (cuurhcpSubListJsonObject.getString("type_name").equals("Monitoring Nurse")) {
                                                hcpSubType.setDoctorTypeName(getResources().getString(R.string.monitoring_nurse));
                                            }
                                            if (cuurhcpSubListJsonObject.getString("type_name").equals("Test")) {
                                                hcpSubType.setDoctorTypeName(getResources().getString(R.string.test));
                                            }
                                        }

                                        subArray.add(hcpSubType);
                                        // Integer.valueOf throws on a non-numeric id, which ends
                                        // handling of the whole response in the outer catch. The
                                        // key is the possibly translated display name, the same
                                        // text the search button compares against
                                        // KEY_HCPSelection.
                                        hcpData.put(hcpSubType.getDoctorTypeName(), Integer.valueOf(hcpSubType.id));
                                    }
                                    // For hi, the group key is a translated label chosen by
                                    // whether Name contains Doctor, Therapist or Nurse. A name
                                    // containing more than one is stored under each, and a name
                                    // containing none is not stored. Other languages key by Name
                                    // as given.
                                    if (Utils.getLanguage(VideoCallRequestActivity_New.this).equals("hi")) {
                                        if (cuurJsonObject.getString("Name").contains("Doctor")) {
                                            hcpTypeGroup.setDoctorType(getResources().getString(R.string.doctor));
                                            hcpListMap.put(hcpTypeGroup.getDoctorType(), subArray);
                                        }
                                        if (cuurJsonObject.getString("Name").contains("Therapist")) {
                                            hcpTypeGroup.setDoctorType(getResources().getString(R.string.therapist));
                                            hcpListMap.put(hcpTypeGroup.getDoctorType(), subArray);
                                        }

                                        if (cuurJsonObject.getString("Name").contains("Nurse")) {
                                            hcpTypeGroup.setDoctorType(getResources().getString(R.string.nurse));
                                            hcpListMap.put(hcpTypeGroup.getDoctorType(), subArray);
                                        }
                                    } else {
                                        hcpTypeGroup.setDoctorType(cuurJsonObject.getString("Name"));
                                        hcpListMap.put(cuurJsonObject.getString("Name"), subArray);
                                    }
                                }
                                // Every group, even one with no entries, puts an empty list under
                                // the speciality label. The key is the same each time, so it ends
                                // up in the map once.
                                if (Utils.getLanguage(VideoCallRequestActivity_New.this).equals("hi")) {
                                    subArray = new ArrayList<>();
                                    hcpListMap.put(getResources().getString(R.string.lbl_speciality), subArray);
                                } else {
                                    subArray = new ArrayList<>();
                                    hcpListMap.put("Speciality", subArray);
                                }


                            }
                            Utils.printLogs("hcpList " + hcpList.toString());
                            Utils.printLogs("hcpList " + hcpSubList.toString());
                            // The group spinner lists the map keys in HashMap iteration order,
                            // which need not follow the order of the response.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.support_simple_spinner_dropdown_item, android.R.id.text1, new ArrayList(hcpListMap.keySet()));

                            videoCallReqDocType.setAdapter(adapter);
                            // First search after the filters load. It uses the same time
                            // conversion as the search button, with HCPTypeId and RoleId taken
                            // from the intent extras when extras exist and empty strings
                            // otherwise. A missing extra gives null, and org.json's put with null
                            // removes the key, so that field is left out.
                            JSONObject jsonObject1 = new JSONObject();
                            try {
                                Date fromDate = Utils.getDateTimeFormat(mPrefs.getCountryStatus()).parse(
                                        textAppointmentDate.getText().toString() + " " + textAppointmentFromTime.getText().toString());
                                Date toDate = Utils.getDateTimeFormat(mPrefs.getCountryStatus()).parse(
                                        textAppointmentDate.getText().toString() + " " + textAppointmentToTime.getText().toString());
                                String tomTimeStr = textAppointmentToTime.getText().toString();
                                toDate = check12amAddDay(tomTimeStr, toDate);


                                jsonObject1.put("SessionId", mPrefs.getSessionId());
                                Bundle extras = getIntent().getExtras();

                                if (extras != null) {
                                    jsonObject1.put("HCPTypeId", getIntent().getExtras().getString(KEY_HCPType));
                                    jsonObject1.put("RoleId", getIntent().getExtras().getString(KEY_RoleId));
                                } else {
                                    jsonObject1.put("HCPTypeId", "");
                                    jsonObject1.put("RoleId", "");
                                }
                                jsonObject1.put("PatientId", mPrefs.getPatientPatientId());
                                jsonObject1.put("SessionId", mPrefs.getSessionId());
                                jsonObject1.put("PreferredFromTime", (fromDate.getTime() + TimeZone.getTimeZone("UTC").getOffset(fromDate.getTime())) / 1000L);
                                jsonObject1.put("PreferredToTime", (toDate.getTime() + TimeZone.getTimeZone("UTC").getOffset(toDate.getTime())) / 1000L);
                                new getAvailableHCPList(jsonObject1);

                                // Exits the switch once the search has started; a parse or JSON
                                // failure skips the search and reaches the outer break instead.
                                break;

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                        break;
                    }
                    // Codes 2 and 3 only show the no-data message; code 1 also signs the user out.
                    case 2:
                    case 3: {

                        Utils.showMessageDialog(mActivity, getResources().getString(R.string.lbl_nodata));
                        break;
                    }
                    case 1: {
                        Utils.showMessageDialog(mActivity, getResources().getString(R.string.lbl_nodata));
                        Utils.signOut(mActivity);
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void notifyError(String error) {
            // Dismisses the progress dialog and shows the error text; the spinners and lists stay
            // as they were.
            Utils.dismissProgressDialog();
            Utils.showMessageDialog(mActivity, error);
        }
    }

    private void setFilterVal(String roleId, String hcpTypeId) {
        // Selects, in both spinners, the first item equal to KEY_HCPSelection ignoring case, or
        // the first item when none matches.
        videoCallReqDocType.setSelection(getIndex(videoCallReqDocType, KEY_HCPSelection));
        videoCallReqDocSpecialityHCP.setSelection(getIndex(videoCallReqDocSpecialityHCP, KEY_HCPSelection));

    }

    private int getIndex(Spinner spinner, String itemText) {
        // Linear scan over the spinner's current items. It returns 0 for no match or an empty
        // spinner, so a miss selects the first item.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(itemText)) {
                return i;
            }
        }
        return 0;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void openDoctorFilter() {
        // Opens DoctorFilterActivity with clear-top and clear-task flags and a SelectedOption
        // extra of Nurse.
        Intent intent = new Intent(mActivity, DoctorFilterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("SelectedOption", "Nurse");
        startActivity(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the speciality label from the static selection each time the screen comes to
        // the front.
        phisiciantype.setText("Speciality - " + KEY_HCPSelection);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving. Yes calls System.exit(0), which ends the
        // whole app process; No just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Tele Clinic")
                .setMessage("Do you want to exit ?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    dialog.dismiss();
                    System.exit(0);
                }).setNegativeButton("No",
                (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Subscription check that starts the load chain. The constructor posts the session id and
     * patient id only when online; offline it shows a message and no later request in the chain
     * runs.
     */
    private class SetSubcriptions implements VolleyInterface {

        VolleyInterface mResultCallback = this;
        VolleyPostRequest mVolleyService;


        SetSubcriptions() {
            mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("SessionId", mPrefs.getSessionId());
                jsonObject.put("patientId", mPrefs.getPatientPatientId());
                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makePOSTRequestProgress("https://telehealth.example/"
                            + "mobilepatient/getSubscriptionList", jsonObject, mActivity);
                    Utils.showProgressDialog(mActivity);
                } else {
                    Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("message");

                // Here code 1 is the success case, unlike the other two requests, where 0 carries
                // data. A non-empty data array stores the subscription flag as true and an empty
                // one as false, after which the group load follows. Any other code shows the
                // server message.
                switch (jsonObject.getInt("success")) {
                    case 1: {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            mPrefs.setSubscription_type(true);
                        } else {
                            mPrefs.setSubscription_type(false);
                        }
                        JSONObject getAllHCPTypeObject = new JSONObject();
                        try {
                            getAllHCPTypeObject.put("SessionId", mPrefs.getSessionId());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Group loading starts only after a code-1 subscription reply, so the
                        // spinners and the first search depend on this request succeeding.
                        new getAllFilters(getAllHCPTypeObject);
                        break;
                    }
                    default: {
                        Utils.dismissProgressDialog();
                        Utils.showMessageDialog(mActivity, status);
                        break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyError(String error) {
            // Dismisses the progress dialog and shows the error text; the group load and first
            // search are not started.
            Utils.dismissProgressDialog();
            Utils.showMessageDialog(mActivity, error);
        }


    }

}
