/*
 * Lets a patient page through a provider's availability seven days at a time, pick a slot, give a
 * reason and vitals, and then book or reschedule a video call, paying first where needed. onCreate
 * reads the provider and appointment details from the intent extras and posts the first schedule
 * check. notifySuccess turns each returned day into a card whose nested horizontal list shows that
 * day's time ranges. Tapping a range asks the server for bookable blocks, which appear in a grid
 * dialog; picking a block opens the confirmation dialog, whose OK button goes through checkCountry
 * to a save, a reschedule or a payment order. appointmentJsonObjetp carries the request body
 * across the payment round trip, and a non-null appointmentId switches the dialog text, the
 * request body and the endpoint to reschedule mode.
 */
package com.zaldabex.activities.videocallActivities;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.Structure.CallAvailabilityBlockDTO;
import com.zaldabex.Structure.PatientDTO;
import com.zaldabex.activities.bottomview.BottomViewActivity;
import com.zaldabex.activities.payment.PaymentUtils;
import com.zaldabex.activities.setting.PaymentMethodActivity;
import com.zaldabex.activities.setting.ProfileManagerActivity;
import com.zaldabex.adapters.CallsAvailableBlocksRecyclerAdapterMakeAppointment;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.views.views.CustomTextView;
import com.zaldabex.views.views.CustomTimePickerDialog;
import com.zaldabex.views.views.DatePickerFix;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;
import com.payumoney.sdkui.ui.utils.ResultModel;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NextSevenDaySchedualActivity extends BottomViewActivity implements
        VolleyInterface, View.OnClickListener, CallsAvailableBlocksRecyclerAdapterMakeAppointment.ItemClickListener,PaymentResultWithDataListener {

    /**
     * The activity itself, used as the context for requests, dialogs and intents created inside
     * the nested classes.
     */
    Activity mActivity;
    /**
     * Request helper for the schedule check. It is built with this activity as its callback, so
     * the replies to onCreate's request and to both arrow buttons all arrive in notifySuccess
     * below.
     */
    VolleyPostRequest mVolleySerive;
    VolleyInterface mRequestCallback;
    private static final String TAG = NextSevenDaySchedualActivity.class.getSimpleName();
    /**
     * Log tag used only by onActivityResult.
     */
    private static final String TAGA = "SchedualActivity";
    TextView textdate;
    /**
     * requrstDate is the first day of the window on screen, in the country-dependent display
     * format from Utils.getDateFormat. nextPreviousDate keeps the first window's start and is not
     * reassigned after onCreate, so the back arrow can compare against it. resone is a reason
     * passed in by the caller and prefilled in the confirmation dialog.
     */
    String hcp_id, requrstDate,oldrequrstDate, nextPreviousDate, resone;
    String appointmentId, doctor_Name, doctor_rating, doctor_degree,
            doctor_appointment_fee, doctor_appointment_minute, doctor_designation, doctor_speciality, doctor_roleName, requestToTime, hcptypeId, image, paymentRequired;
    String requestFromTime;
    public ImageView past_7day_schedule_button;
    public ImageView next_7day_schedule_button;
    public TextView scheduleCallDaysTitle;
    /**
     * Rebuilt from scratch on every successful schedule response; one entry per returned day.
     */
    public ArrayList<ScheduleCallDaysDataObject> scheduleCallDaysDataObjectArrayList;
    public RecyclerView scheduleCallDaysRecyclerview;
    public RecyclerView.Adapter scheduleCallDaysRecyclerAdapter;
    public RecyclerView.LayoutManager scheduleCallDaysLayoutManager;
    public TextView scheduleCallDateTextview;
    public TextView scheduleCallDayTextview;
    public RecyclerView scheduleCallTimeRecyclerview;
    /**
     * Shared slot that holds the unavailable label of whichever day card was bound last, so its
     * value is only meaningful right after a bind.
     */
    public TextView lblScheduleCallDayUnavailable;
    /**
     * Booking or reschedule body saved just before a checkout starts. The payment callbacks add
     * the payment details to it and send it on. It stays null until a payment flow has begun.
     */
    public JSONObject appointmentJsonObjetp;

    private AppPreferences mPrefs;
    /**
     * While true, both onCreateView overrides first offer each inflated view to DatePickerFix.
     */
    private boolean fixOn = true;

    /**
     * Views of the confirmation dialog. showConfirm looks them up again each time it opens a
     * dialog, so checkCountry always reads the vitals and reason from the latest dialog.
     */
    public TextView dialogScheduleVideoCallTitle, dialogScheduleVideoCallDocName, dialogScheduleVideoCallDegree,
            dialogScheduleVideoCallRole, dialogScheduleVideoCallDesignation,
            dialogScheduleVideoCallSpeciality, dialogScheduleVideoCallTimeSlot, dialogScheduleVideoCallFees,
            dialogScheduleVideoCallDate;
    public AppCompatRatingBar dialogScheduleVideoCallRating;
    public CircleImageView dialogScheduleVideoCallImage;
    public EditText dialogScheduleVideoCallFromTime, dialogScheduleVideoCallToTime, bpValueone, bpValuetwo, sugarValueone, sugarValuetwo, pulseValueone, tempValueone;
    public AutoCompleteTextView dialog_autocomplete_video_call_reason;
    public Button dialogScheduleVideoCallOk, dialogScheduleVideoCallCancel;
    /**
     * Device default time zone, captured once in onCreate; its ID goes out as Timezone in the
     * schedule checks and new bookings.
     */
    TimeZone tz;

    /**
     * Sets up the screen, decodes the extras, shows the first window's date range and sends the
     * first schedule check. Its reply reaches notifySuccess.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The content is inflated without a parent and inserted at index 0 of the base class's
        // mainview, so it sits in front of anything the base view already holds.
        View contentView = inflater.inflate(R.layout.activity_next_seven_day_schedual, null, false);
        mainview.addView(contentView, 0);
        mActivity = NextSevenDaySchedualActivity.this;
        mPrefs = new AppPreferences(this);
        mRequestCallback = this;
        mVolleySerive = new VolleyPostRequest(this, mActivity);

        textdate = findViewById(R.id.nextdate);
        scheduleCallDaysTitle = (TextView) findViewById(R.id.schedule_call_days_title);

        past_7day_schedule_button = (ImageView) findViewById(R.id.past_7day_schedule_button);
        past_7day_schedule_button.setOnClickListener(this);

        next_7day_schedule_button = (ImageView) findViewById(R.id.next_7day_schedule_button);
        next_7day_schedule_button.setOnClickListener(this);

        scheduleCallDaysRecyclerview = findViewById(R.id.schedule_call_days_recyclerview);

        // Without extras every field below stays null, and the later parse of requrstDate fails,
        // so no schedule request is sent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            hcp_id = extras.getString("hcp_id");
            doctor_Name = extras.getString("hcp_name");
            doctor_rating = extras.getString("hcp_rating");
            if (extras.getString("image") != null)
                image = extras.getString("image");

            if (extras.getString("paymentRequired") != null) {
                paymentRequired = extras.getString("paymentRequired");
            }

            doctor_designation = extras.getString("designation");
            doctor_degree = extras.getString("degree");

            // Subscribers get no fee, and showConfirm shows the free label in its place.
            if (!mPrefs.getSubscription_type())
                doctor_appointment_fee = extras.getString("appointment_fee");

            doctor_appointment_minute = extras.getString("appointment_minute");
            doctor_speciality = extras.getString("speciality");
            doctor_roleName = extras.getString("roleName");
            // For a new booking, preferDate must already be in the country date format, because
            // the range label and the request parse it with that format directly.
            requrstDate = extras.getString("preferDate");
            requestFromTime = extras.getString("fromTime");
            requestToTime = extras.getString("ToTime");
            hcptypeId = extras.getString("HCPTypeId");
            appointmentId = extras.getString("appointmentId");
            resone = extras.getString("callresone");
        }
        // Reschedule mode: preferDate arrives as epoch seconds. It is multiplied by 1000 for a
        // millisecond Date and then re-formatted in the country pattern, so the rest of the screen
        // treats both modes alike.
        if (appointmentId != null) {
            scheduleCallDaysTitle.setText(getResources().getString(R.string.selectprefferedtimeslot));
            Date date1 = new Date();
            date1.setTime(Long.parseLong(requrstDate) * 1000);
            requrstDate = Utils.getDateFormat(mPrefs.getCountryStatus()).format(date1);
            try {
                // Keeps the same day in displayDateFormatold. A parse failure is only logged and
                // leaves this field null.
                oldrequrstDate = Utils.displayDateFormatold.format(Utils.getDateFormat(mPrefs.getCountryStatus()).parse(requrstDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        // The header reads "start to end", with end = start + 6 days, so the window covers seven
        // calendar days inclusive. For example, a start on the 3rd shows through the 9th. Any
        // failure here, including a null or unparsable requrstDate, just leaves the label empty.
        try {
            Date date = new Date();

           date.setTime(Utils.getDateFormat(mPrefs.getCountryStatus()).parse(requrstDate).getTime());
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DATE, 6);
           Date weekEnd= c.getTime();
            textdate.setText(requrstDate+" "+getResources().getString(R.string.to)+" "+ Utils.getDateFormat(mPrefs.getCountryStatus()).format(weekEnd) );
        }catch (Exception e){
            e.printStackTrace();
        }
        tz = TimeZone.getDefault();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(doctor_Name + " " + getString(R.string.schedule_for));
        JSONObject jsonObject = new JSONObject();
        // Marks the first window. The back arrow refuses to go earlier than this date, and
        // notifySuccess dims the arrow while the window starts here.
        nextPreviousDate=requrstDate;
        try {
            jsonObject.put("SessionId", mPrefs.getSessionId());
            jsonObject.put("hcp_id", hcp_id);
            jsonObject.put("Timezone", tz.getID());
            // The server takes the date in displayDateFormatold, so the country-formatted start is
            // parsed and re-formatted. A ParseException skips both the request and the progress
            // dialog.
            jsonObject.put("Date", Utils.displayDateFormatold.format(Utils.getDateFormat(mPrefs.getCountryStatus()).parse(requrstDate)));
            mVolleySerive.makePOSTRequest("https://clinic-app.example/mobilehcp/CheckHCPSchedule", jsonObject, mActivity);
            // notifySuccess dismisses this progress dialog when the reply arrives.
            Utils.showProgressDialog(mActivity);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Crash-report breadcrumb marking that this screen was created.
        FirebaseCrashlytics.getInstance().log("6NextSevenDaySchedualActivityonCreate");
        Utils.logfile();
    }

    @Override
    public void notifySuccess(String response) {
        Utils.dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int success = jsonObject.getInt("success");
            String message = jsonObject.getString("message");

            // The back arrow is drawn at half opacity while the shown window starts on the first
            // window's date (the same formatted string), and at full opacity otherwise. A null
            // first date also dims it.
            if (nextPreviousDate != null) {
                if (nextPreviousDate.equalsIgnoreCase(requrstDate)) {
                    past_7day_schedule_button.setAlpha((float) 0.5);
                } else {
                    past_7day_schedule_button.setAlpha((float) 1);
                }
            } else {
                past_7day_schedule_button.setAlpha((float) 0.5);
            }

            // Code 0 lists the days; code 1 shows the message and signs out; code 2 shows the
            // message and steps back a week. Any other code only updates the arrow opacity.
            switch (success) {
                case 0:
                    // The array is read through its string form. With org.json this works whether
                    // the server sends an array or a string holding one.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("response"));
                    scheduleCallDaysDataObjectArrayList = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        ScheduleCallDaysDataObject scheduleCallDaysDataObject = new ScheduleCallDaysDataObject();
                        JSONObject jsonObject1 = new JSONObject(jsonArray.get(i).toString());
                        // Each day's Date is expected in displayDateFormatold, because
                        // onBindViewHolder parses it with that format.
                        scheduleCallDaysDataObject.setDate(jsonObject1.getString("Date"));

                        JSONArray internaljsonArray = jsonObject1.getJSONArray("data");
                        // Days with an empty data array keep data null. The times adapter reads
                        // null as "no slots" and shows the day's unavailable label.
                        if (internaljsonArray.length() > 0) {
                            ArrayList<String> internaldata = new ArrayList<>();
                            for (int j = 0; j < internaljsonArray.length(); j++) {
                                internaldata.add(internaljsonArray.getString(j));
                            }
                            scheduleCallDaysDataObject.setData(internaldata);
                        }
                        scheduleCallDaysDataObjectArrayList.add(scheduleCallDaysDataObject);
                    }
                    scheduleCallDaysRecyclerview = (RecyclerView) findViewById(R.id.schedule_call_days_recyclerview);
                    scheduleCallDaysLayoutManager = new LinearLayoutManager(this);
                    scheduleCallDaysRecyclerview.setLayoutManager(scheduleCallDaysLayoutManager);

                    // A fresh adapter replaces the previous window's days outright, so nothing is
                    // carried over between windows.
                    scheduleCallDaysRecyclerAdapter = new ScheduleCallDaysRecyclerAdapter(this, scheduleCallDaysDataObjectArrayList);
                    scheduleCallDaysRecyclerview.setAdapter(scheduleCallDaysRecyclerAdapter);
                    break;

                case 1:

                    Utils.showMessageDialog(mActivity, message);
                    Utils.signOut(mActivity);
                    break;

                case 2:
                    Utils.showMessageDialog(mActivity, message);
                    // Clicking the back arrow on the code path runs onClick's previous-week
                    // branch. On the first window that branch only shows a toast.
                    past_7day_schedule_button.performClick();
                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String error) {
        Utils.showMessageDialog(mActivity, error);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * One day of the window: the date string as received (displayDateFormatold) and its slot
     * strings, each holding the start and end separated by the word TO in any letter case. The
     * slot list is null when the day has none.
     */
    public class ScheduleCallDaysDataObject {

        private String date;
        private ArrayList<String> data;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public ArrayList<String> getData() {
            return data;
        }

        public void setData(ArrayList<String> data) {
            this.data = data;
        }
    }

    /**
     * Outer list with one card per day. Each card holds its own horizontal list of that day's
     * slots.
     */
    public class ScheduleCallDaysRecyclerAdapter extends RecyclerView.Adapter<ScheduleCallDaysRecyclerAdapter.ScheduleCallDaysObjectHolder> {

        private ArrayList<ScheduleCallDaysDataObject> scheduleCallDaysDataObjectArrayList;
        private Context context;

        public ScheduleCallDaysRecyclerAdapter(Context context, ArrayList<ScheduleCallDaysDataObject> scheduleCallDaysDataObjectArrayList) {
            this.context = context;
            this.scheduleCallDaysDataObjectArrayList = scheduleCallDaysDataObjectArrayList;
        }

        @Override
        public ScheduleCallDaysObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View scheduleCallDaysView = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_call_days_card, parent, false);
            return new ScheduleCallDaysObjectHolder(scheduleCallDaysView);
        }

        @Override
        public void onBindViewHolder(ScheduleCallDaysObjectHolder holder, int position) {
            final ScheduleCallDaysDataObject scheduleCallDaysDataObject = scheduleCallDaysDataObjectArrayList.get(position);
            try {
                // The server date is parsed in displayDateFormatold and shown in the country
                // format. On a parse failure the recycled card keeps whatever date text it had
                // before.
                holder.scheduleCallDateTextview.setText(Utils.getDateFormat(mPrefs.getCountryStatus()).format(Utils.displayDateFormatold.parse(scheduleCallDaysDataObject.getDate())));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                // Android's DateFormat "EEEE" gives the full weekday name in the device locale.
                // The leading comma makes the card read "date, weekday", and a parse failure
                // blanks the weekday.
                CharSequence dayOfTheWeek = DateFormat.format("EEEE", Utils.displayDateFormatold.parse(scheduleCallDaysDataObject.getDate())); // Thursday
                holder.scheduleCallDayTextview.setText(", " + dayOfTheWeek);
            } catch (ParseException e) {
                holder.scheduleCallDayTextview.setText("");
                e.printStackTrace();
            }

            // Every bind builds a new horizontal layout manager and a new times adapter, so a
            // recycled card never shows the previous day's slots.
            holder.scheduleCallTimeRecyclerview.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // This must come before the adapter is constructed, because the constructor shows or
            // hides this label at once.
            lblScheduleCallDayUnavailable = holder.lblScheduleCallDayUnavailable;
            RecyclerView.Adapter scheduleCallTimesRecyclerAdapter = new ScheduleCallTimesRecyclerAdapter(context, scheduleCallDaysDataObject);
            holder.scheduleCallTimeRecyclerview.setAdapter(scheduleCallTimesRecyclerAdapter);

        }

        @Override
        public int getItemCount() {
            return scheduleCallDaysDataObjectArrayList.size();
        }

        public class ScheduleCallDaysObjectHolder extends RecyclerView.ViewHolder {
            TextView scheduleCallDateTextview, scheduleCallDayTextview, lblScheduleCallDayUnavailable;
            RecyclerView scheduleCallTimeRecyclerview;

            public ScheduleCallDaysObjectHolder(View scheduleCallDaysView) {
                super(scheduleCallDaysView);
                // Each card keeps its own views, so binding writes into the card being bound.
                // onBindViewHolder points the activity's lblScheduleCallDayUnavailable at the
                // bound card's label for the ScheduleCallTimesRecyclerAdapter constructor.
                scheduleCallDateTextview = (TextView) scheduleCallDaysView.findViewById(R.id.schedule_call_date_textview);
                scheduleCallDayTextview = (TextView) scheduleCallDaysView.findViewById(R.id.schedule_call_day_textview);
                lblScheduleCallDayUnavailable = (TextView) scheduleCallDaysView.findViewById(R.id.lbl_schedule_call_day_unavailable);
                scheduleCallTimeRecyclerview = (RecyclerView) scheduleCallDaysView.findViewById(R.id.schedule_call_time_recyclerview);
            }
        }
    }

    /**
     * Lists one day's slots side by side. Tapping a slot converts it to epoch seconds and asks for
     * the bookable blocks inside it.
     */
    public class ScheduleCallTimesRecyclerAdapter extends RecyclerView.Adapter<ScheduleCallTimesRecyclerAdapter.ScheduleCallTimesObjectHolder> {

        private ScheduleCallDaysDataObject dataObject;
        private Context context;
        private ArrayList<String> timesArrayList;
        CustomTimePickerDialog fromTimePickerDialog;
        CustomTimePickerDialog toTimePickerDialog;

        public ScheduleCallTimesRecyclerAdapter(Context context, ScheduleCallDaysDataObject dataObject) {
            this.context = context;
            this.dataObject = dataObject;
            // lblScheduleCallDayUnavailable must already point at the bound day card's label, set
            // by ScheduleCallDaysRecyclerAdapter.onBindViewHolder, before this constructor runs.
            if (this.dataObject.getData() == null) {
                // No slot list gives zero items. The empty list spares getItemCount a null, and
                // the label tells the user the day is unavailable.
                timesArrayList = new ArrayList<String>();
                lblScheduleCallDayUnavailable.setVisibility(View.VISIBLE);

            } else {
                // Uses the day object's own list, so both adapters see the same entries.
                timesArrayList = this.dataObject.getData();
                lblScheduleCallDayUnavailable.setVisibility(View.GONE);
            }
        }


        public long getStartOfDayInMillis() {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            return cal.getTimeInMillis();
        }

        public long getDateStartOfDayInMillis() {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            return cal.getTimeInMillis();
        }


        public long getEndOfDayInMillis() {
            // Add one day's time to the beginning of the day.
            // 24 hours * 60 minutes * 60 seconds * 1000 milliseconds = 1 day (minus 1 minute)
            return getStartOfDayInMillis() + (1000 * 60 * 60 * 24) - (1000 * 60);
        }


        @Override
        public ScheduleCallTimesObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View scheduleCallTimesView = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_call_time_card, parent, false);
            return new ScheduleCallTimesObjectHolder(scheduleCallTimesView);
        }

        @Override
        public void onBindViewHolder(ScheduleCallTimesObjectHolder holder, int position) {
            // The slot text is split on "to" in any case and each half trimmed; for example "10:00
            // AM to 10:30 AM" gives "10:00 AM" and "10:30 AM". Text without that word has no
            // second part, and index 1 throws.
            holder.scheduleCallTimeStarttime.setText(timesArrayList.get(position).split("(?i)TO")[0].trim());
            holder.scheduleCallTimeEndtime.setText(timesArrayList.get(position).split("(?i)TO")[1].trim());
        }

        @Override
        public int getItemCount() {
            return timesArrayList.size();
        }

        /**
         * The whole slot card is the click target; onClick below turns its range into a block
         * request.
         */
        public class ScheduleCallTimesObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView scheduleCallTimeStarttime, scheduleCallTimeEndtime;

            public ScheduleCallTimesObjectHolder(View scheduleCallTimesView) {
                super(scheduleCallTimesView);
                scheduleCallTimeStarttime = (TextView) scheduleCallTimesView.findViewById(R.id.schedule_call_time_starttime);
                scheduleCallTimeEndtime = (TextView) scheduleCallTimesView.findViewById(R.id.schedule_call_time_endtime);
                scheduleCallTimesView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                long requestfromTime;
                long requestToTime;

                JSONObject jsonObject = new JSONObject();
                try {
                    // getAdapterPosition gives the slot's current position in timesArrayList, so
                    // the text sent matches the card that was tapped.
                    requestfromTime = (Utils.dateTimeFormat.parse(dataObject.date + " " + timesArrayList.get(getAdapterPosition()).split("(?i)TO")[0].trim())).getTime();
                    requestToTime = (Utils.dateTimeFormat.parse(dataObject.date + " " + timesArrayList.get(getAdapterPosition()).split("(?i)TO")[1].trim())).getTime();

                    jsonObject.put("SessionId", new AppPreferences(mActivity).getSessionId());
                    jsonObject.put("HCP_Id", hcp_id);
                    jsonObject.put("Device_Timezone", TimeZone.getDefault().getID());
                    // Dividing by 1000 turns milliseconds into whole epoch seconds and drops the
                    // remainder; for example 1700000000123 becomes 1700000000.
                    jsonObject.put("preferred_to_time", requestToTime / 1000);
                    jsonObject.put("preferred_from_time", requestfromTime / 1000);
                    // The constructor sends the request itself, so the object is not kept. Its own
                    // callbacks handle the reply.
                    new getAvailableCallBlocks(jsonObject, "Pending");

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

        }

        TimePickerDialog.OnTimeSetListener onTimeFromSetListener = (view, hourOfDay, minute) -> {
            Utils.printLogs("onTimeSet" + " " + hourOfDay + " " + minute);
            try {
                dialogScheduleVideoCallFromTime.setText(Utils.displayTimeFormat.format(Utils.timeFormat_24.parse(hourOfDay + ":" + minute)));

                Date fromDate = Utils.displayTimeFormat.parse(dialogScheduleVideoCallFromTime.getText().toString());

                fromTimePickerDialog.dismiss();

                // reset TO time view if FROM time > TO time or they are empty
                if (dialogScheduleVideoCallToTime.getText().toString().isEmpty() || fromDate.getTime() > Utils.displayTimeFormat.parse(dialogScheduleVideoCallToTime.getText().toString()).getTime()) {
                    dialogScheduleVideoCallToTime.setText("");
                    dialogScheduleVideoCallToTime.performClick();
                }
                setTitle("Select To Time");
            } catch (ParseException e) {
                e.printStackTrace();
            }

        };
        TimePickerDialog.OnTimeSetListener onTimeToSetListener = (view, hourOfDay, minute) -> {
            Utils.printLogs("onTimeSet" + " " + hourOfDay + " " + minute);
            try {
                dialogScheduleVideoCallToTime.setText(Utils.displayTimeFormat.format(Utils.timeFormat_24.parse(hourOfDay + ":" + minute)));
                toTimePickerDialog.dismiss();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            setTitle("Select From Time");
        };


    }



    @Override
    public void onClick(View v) {
        try {

            JSONObject jsonObject = new JSONObject();
            Date date = new Date();
            // appdate is the current window start. Both branches shift from it, and if requrstDate
            // cannot be parsed neither branch runs.
            Date appdate = Utils.getDateFormat(mPrefs.getCountryStatus()).parse(requrstDate);
            Calendar c = Calendar.getInstance();
            switch (v.getId()) {
                case R.id.past_7day_schedule_button:
                    // Going back is allowed only while the current start differs from the first
                    // window's start. For example: start on the 3rd, next moves to the 10th, back
                    // returns to the 3rd, and a second back only shows the toast.
                    if (!nextPreviousDate.equalsIgnoreCase(requrstDate)) {

                        c.setTime(appdate);
                        c.add(Calendar.DATE, -7);
                        date = c.getTime();
                        Log.e("bdfjhfhdfgjhd", date.toString());
                        // requrstDate moves before the request is sent, so the header and the
                        // arrow dimming follow the new start even if the request later fails.
                        requrstDate = Utils.getDateFormat(mPrefs.getCountryStatus()).format(date);

                        jsonObject.put("SessionId", mPrefs.getSessionId());
                        jsonObject.put("hcp_id", hcp_id);
                        jsonObject.put("Timezone", tz.getID());
                        jsonObject.put("Date", Utils.displayDateFormatold.format(Utils.getDateFormat(mPrefs.getCountryStatus()).parse(requrstDate)));

                        // The window end is read back from the header by splitting on the
                        // localized "to" word. The header therefore has to keep the "start to end"
                        // shape written in onCreate.
                        String[] date2 = textdate.getText().toString().split(getResources().getString(R.string.to));

                        c.setTime(Utils.getDateFormat(mPrefs.getCountryStatus()).parse(date2[1].trim()));
                        c.add(Calendar.DATE, -7);
                        Date previousWeekEnd = c.getTime();

                        textdate.setText(requrstDate + " " + getResources().getString(R.string.to) + " " + Utils.getDateFormat(mPrefs.getCountryStatus()).format(previousWeekEnd));
                        mVolleySerive.makePOSTRequest("https://clinic-app.example/mobilehcp/CheckHCPSchedule", jsonObject, mActivity);
                        Utils.showProgressDialog(mActivity);
                    } else {

                        Toast.makeText(mActivity, "no previous available.", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.next_7day_schedule_button:
                    // Going forward has no upper limit; each click adds seven days to both the
                    // start and the end.
                    c.setTime(appdate);
                    c.add(Calendar.DATE, 7);
                    date = c.getTime();
                    Log.e("bdfjhfhdfgjhd", date.toString());
                    requrstDate = Utils.getDateFormat(mPrefs.getCountryStatus()).format(date);
                    jsonObject.put("SessionId", mPrefs.getSessionId());
                    jsonObject.put("hcp_id", hcp_id);
                    jsonObject.put("Timezone", tz.getID());
                    jsonObject.put("Date", Utils.displayDateFormatold.format(Utils.getDateFormat(mPrefs.getCountryStatus()).parse(requrstDate)));

                    String[] date1 = textdate.getText().toString().split(getResources().getString(R.string.to));
                    String endDate = date1[1].trim();
                    c.setTime(Utils.getDateFormat(mPrefs.getCountryStatus()).parse(endDate));
                    c.add(Calendar.DATE, 7);
                    Date nextWeekEnd = c.getTime();

                    textdate.setText(requrstDate + " " + getResources().getString(R.string.to) + " " + Utils.getDateFormat(mPrefs.getCountryStatus()).format(nextWeekEnd));

                    mVolleySerive.makePOSTRequest("https://clinic-app.example/mobilehcp/CheckHCPSchedule", jsonObject, mActivity);
                    Utils.showProgressDialog(mActivity);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void onItemClick(View view, int position, Long fromTime, Long toTime, final String blocktime) {
        showConfirm(fromTime, toTime, blocktime);
    }


    private Date check12amAddDay(String time, Date toTime) {
        try {
            long apitime = Utils.displayTimeFormat.parse(time).getTime();
            long param = Utils.displayTimeFormat.parse("12:00 AM").getTime();
            if (apitime == param) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(toTime);
                calendar.add(Calendar.DATE, 1);
                toTime = calendar.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return toTime;
    }

    /**
     * One request for the bookable blocks inside a tapped slot. The constructor sends it at once,
     * and the reply decides whether the blocks dialog opens.
     */
    public class getAvailableCallBlocks implements VolleyInterface {

        VolleyInterface mRequestCallback;
        VolleyPostRequest mVolleyService;
        private JSONObject jsonObject;


        public getAvailableCallBlocks(JSONObject jsonObject, String strKeyAppoinmentStatus) {
            Utils.printLogs("getAvailableCallBlocks");
            mRequestCallback = this;
            mVolleyService = new VolleyPostRequest(mRequestCallback, mActivity);
            this.jsonObject = jsonObject;
            mVolleyService.makePOSTRequest("https://clinic-app.example/mobileappointment/GetAvailableBlockOfAppointmentCheck", jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            Utils.dismissProgressDialog();
            // A null or empty reply does nothing beyond dismissing the progress dialog.
            if (response != null && !response.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    int success = jsonObject.getInt("success");

                    // Code 0 with a non-empty data array opens the blocks dialog, and an empty
                    // array shows nothing. Code 1 signs out; codes 2 and 4 show the message; code
                    // 3 opens the dialog with no blocks, so it reads "no availability", and shows
                    // the message over it.
                    switch (success) {
                        case 0:
                            Utils.printLogs("call success 0");
                            JSONArray jsonArrayData = jsonObject.getJSONArray("data");

                            if (jsonArrayData.length() > 0) {
                                ArrayList<CallAvailabilityBlockDTO> blocks = new ArrayList<>();
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    JSONObject object = jsonArrayData.getJSONObject(i);
                                    CallAvailabilityBlockDTO block = new CallAvailabilityBlockDTO();
                                    block.blockTitle = object.getString("BlockTitle");
                                    // The block start and end are read as longs and reach
                                    // onItemClick in the same units, which showConfirm treats as
                                    // epoch seconds.
                                    block.approvedStartTime = object.getLong("BlockStartTime");
                                    block.approvedEndTime = object.getLong("BlockEndTime");
                                    block.BlockStatus = object.getString("BlockStatus");
                                    blocks.add(block);
                                }
                                if (blocks.size() > 0) {
                                    showAvailableBlocks(blocks);
                                }
                            }

                            break;
                        case 1:

                            Utils.showMessageDialog(mActivity, message);
                            Utils.signOut(mActivity);
                            Utils.dismissProgressDialog();
                            break;
                        case 2:
                            Utils.showMessageDialog(mActivity, message);
                            break;
                        case 3:
                            ArrayList<CallAvailabilityBlockDTO> blocksempty = new ArrayList<>();
                            showAvailableBlocks(blocksempty);
                            Utils.showMessageDialog(mActivity, message);
                            break;
                        case 4:
                            Utils.showMessageDialog(mActivity, message);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void notifyError(String error) {
            Utils.showMessageDialog(mActivity, error);
        }
    }

    /**
     * Shows the blocks in a two-column grid inside a dialog. The header reflects whether the list
     * is empty, and a tapped block reaches this activity's onItemClick because the activity is
     * registered as the click listener. Any exception while building the dialog is swallowed.
     */
    private void showAvailableBlocks(final ArrayList<CallAvailabilityBlockDTO> blocks) {
        try {
            final Dialog dialog = new Dialog(mActivity, R.style.ThemeDialogCustom);
            dialog.setContentView(R.layout.dialog_show_call_available_blocks);
            CustomTextView availability = (CustomTextView) dialog.findViewById(R.id.Availability);
            if (blocks.size() > 0) {
                availability.setText(getString(R.string.availability));
            } else {
                availability.setText(getString(R.string.no_availability_found));
            }

            RecyclerView recyclerView = dialog.findViewById(R.id.callsBlocksRecyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
            CallsAvailableBlocksRecyclerAdapterMakeAppointment adapter = new CallsAvailableBlocksRecyclerAdapterMakeAppointment(mActivity, blocks);
            adapter.setClickListener(NextSevenDaySchedualActivity.this);
            recyclerView.setAdapter(adapter);
            dialog.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Opens the confirmation dialog for a chosen block. It fills the provider details and the time
     * range, sets up the reason and temperature fields, and hands the booking to checkCountry when
     * OK is pressed with a non-blank reason.
     */
    public void showConfirm(final Long fromTime, final Long toTime, final String blocktime) {
        final Dialog scheduleVideoCallDialog = new Dialog(mActivity, R.style.ThemeDialogCustomFullWidth);
        scheduleVideoCallDialog.setContentView(R.layout.schedule_videocall_dialog);
        scheduleVideoCallDialog.setCanceledOnTouchOutside(false);
        scheduleVideoCallDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The dialog is shown before its views are looked up. That works because setContentView
        // has already inflated them, and the activity fields below are then bound to this dialog.
        scheduleVideoCallDialog.show();

        dialogScheduleVideoCallTitle = (TextView) scheduleVideoCallDialog.findViewById(R.id.dialog_schedule_video_call_title);
        dialogScheduleVideoCallImage = (CircleImageView) scheduleVideoCallDialog.findViewById(R.id.dialog_schedule_video_call_image);
        dialogScheduleVideoCallDocName = (TextView) scheduleVideoCallDialog.findViewById(R.id.dialog_schedule_video_call_doc_name);
        dialogScheduleVideoCallRating = (AppCompatRatingBar) scheduleVideoCallDialog.findViewById(R.id.dialog_schedule_video_call_rating);
        dialogScheduleVideoCallDegree = (TextView) scheduleVideoCallDialog.findViewById(R.id.dialog_schedule_video_call_degree);
        dialogScheduleVideoCallRole = (TextView) scheduleVideoCallDialog.findViewById(R.id.dialog_schedule_video_call_role_name);
        dialogScheduleVideoCallDesignation = (TextView) scheduleVideoCallDialog.findViewById(R.id.dialog_schedule_video_call_designation);
        dialogScheduleVideoCallSpeciality = (TextView) scheduleVideoCallDialog.findViewById(R.id.dialog_schedule_video_call_speciality);
        dialogScheduleVideoCallFees = (TextView) scheduleVideoCallDialog.findViewById(R.id.dialog_schedule_video_call_fees);
        dialogScheduleVideoCallTimeSlot = (TextView) scheduleVideoCallDialog.findViewById(R.id.dialog_schedule_video_call_time_slot);
        dialogScheduleVideoCallDate = (TextView) scheduleVideoCallDialog.findViewById(R.id.dialog_schedule_video_call_date);

        bpValueone = scheduleVideoCallDialog.findViewById(R.id.bpValueone);
        bpValuetwo = scheduleVideoCallDialog.findViewById(R.id.bpValuetwo);
        sugarValueone = scheduleVideoCallDialog.findViewById(R.id.sugarValueone);
        sugarValuetwo = scheduleVideoCallDialog.findViewById(R.id.sugarValuetwo);
        tempValueone = scheduleVideoCallDialog.findViewById(R.id.tempValueone);
        pulseValueone = scheduleVideoCallDialog.findViewById(R.id.pulseValueone);

        dialogScheduleVideoCallFromTime = (EditText) scheduleVideoCallDialog.findViewById(R.id.dialog_schedule_video_call_from_time);
        dialogScheduleVideoCallToTime = (EditText) scheduleVideoCallDialog.findViewById(R.id.dialog_schedule_video_call_to_time);
        dialog_autocomplete_video_call_reason = (AutoCompleteTextView)
                scheduleVideoCallDialog.findViewById(R.id.dialog_autocomplete_video_call_reason);

        dialogScheduleVideoCallOk = (Button) scheduleVideoCallDialog.findViewById(R.id.dialog_schedule_video_call_ok);
        dialogScheduleVideoCallCancel = (Button) scheduleVideoCallDialog.findViewById(R.id.dialog_schedule_video_call_cancel);

        // Any touch opens the full suggestion list. Returning false lets normal touch handling,
        // such as focus and cursor placement, go on.
        dialog_autocomplete_video_call_reason.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog_autocomplete_video_call_reason.showDropDown();
                return false;
            }
        });

        String[] callReasons = new String[]{
                getString(R.string.call_to_discuss_new_symptoms),
                getString(R.string.call_to_discuss_recent_vitals_sign_changes),
                getString(R.string.call_to_discuss_change_in_pre_existing_condition),
                getString(R.string.call_for_a_routine_check_up),
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity,
                android.R.layout.select_dialog_item, callReasons);
        // Suggestions start filtering after one typed character.
        dialog_autocomplete_video_call_reason.setThreshold(1);
        dialog_autocomplete_video_call_reason.setAdapter(adapter);

        // When rescheduling, the reason box is disabled, so the reason sent is the one prefilled
        // from the callresone extra.
        if (appointmentId != null) {
            dialogScheduleVideoCallTitle.setText(getString(R.string.reschedule_request));
            dialogScheduleVideoCallOk.setText(getString(R.string.reschedule));
            dialog_autocomplete_video_call_reason.setEnabled(false);
        }

        dialogScheduleVideoCallDocName.setText(doctor_Name);
        // The rating is applied only when the extra is neither the text "null" nor empty.
        if (!doctor_rating.equalsIgnoreCase("null") && !doctor_rating.equalsIgnoreCase("")) {
            dialogScheduleVideoCallRating.setRating(Float.parseFloat(doctor_rating));
        }


        dialogScheduleVideoCallDesignation.setText(doctor_speciality);
        dialogScheduleVideoCallDegree.setText(doctor_degree);

        // Subscribers see the free label instead of the fee; their fee field is null anyway.
        if (mPrefs.getSubscription_type())
            dialogScheduleVideoCallFees.setText(getString(R.string.free_for_you));
        else
            dialogScheduleVideoCallFees.setText(doctor_appointment_fee);
        dialogScheduleVideoCallTimeSlot.setText(doctor_appointment_minute);
        dialogScheduleVideoCallSpeciality.setText(doctor_speciality);
        // In Hindi, the three known role names map to localized strings, and any other role leaves
        // the role view empty. Other languages show the role name as received.
        if (Utils.getLanguage(this).equals("hi")) {
            if (doctor_roleName.equals("Doctor")) {
                dialogScheduleVideoCallRole.setText(getResources().getString(R.string.doctor));
            }
            if (doctor_roleName.equals("Nurse")) {
                dialogScheduleVideoCallRole.setText(getResources().getString(R.string.nurse));
            }
            if (doctor_roleName.equals("Therapist")) {
                dialogScheduleVideoCallRole.setText(getResources().getString(R.string.therapist));
            }
        } else {
            dialogScheduleVideoCallRole.setText(doctor_roleName);
        }
        // The provider photo path is the upload folder plus the image extra.
        Picasso.with(mActivity).load("https://clinic-app.example/MediaUploads/UserUpload/" + image).into(dialogScheduleVideoCallImage);
        // fromTime and toTime are epoch seconds, so each is multiplied by 1000 before being
        // formatted in the device time zone. The line reads like "date (hh:mm AM To hh:mm PM)".
        String date = Utils.getDateFormat(mPrefs.getCountryStatus()).format(new Date(fromTime * 1000));


        String fromtime = new SimpleDateFormat("hh:mm aa", Locale.getDefault()).format(new Date(fromTime * 1000));

        String totime = new SimpleDateFormat("hh:mm aa", Locale.getDefault()).format(new Date(toTime * 1000));

        dialogScheduleVideoCallDate.setText(date + " " + "(" + fromtime + " To " + totime + ")");

        if (resone != null) {

            dialog_autocomplete_video_call_reason.setText(resone);

        }
        dialog_autocomplete_video_call_reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing clears the required-field error set by the OK button.
                dialog_autocomplete_video_call_reason.setError(null);
                Log.e("TextWatcherTest", "afterTextChanged:\t" + s.toString());
            }
        });

        tempValueone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String value = s.toString();


                // The temperature check starts at two characters. A value above 120 shows a toast
                // and drops the last character; for example, typing 1, 2, 1 ends with "12".
                if (s.length() > 1) {
                    float tempvalue = Float.parseFloat(value);
                    if (tempvalue > 120.0f) {
                        Toast.makeText(NextSevenDaySchedualActivity.this, "Body temperature invalid ", Toast.LENGTH_LONG).show();
                        tempValueone.getText().delete(tempValueone.length() - 1, tempValueone.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialogScheduleVideoCallOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK requires a non-blank reason. checkCountry runs before the dialog closes, so
                // it still reads this dialog's field values.
                if (dialog_autocomplete_video_call_reason.getText().toString().trim().length() < 1) {
                    dialog_autocomplete_video_call_reason.setError(getResources().getString(R.string.reason_for_call));
                } else {
                    checkCountry(fromTime, toTime, mActivity);
                    scheduleVideoCallDialog.dismiss();
                }
            }
        });
        dialogScheduleVideoCallCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleVideoCallDialog.dismiss();
            }
        });
    }


    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View v = null;
        if (fixOn) {
            v = DatePickerFix.fixDatePicker(parent, name, context, attrs);
        }
        return v == null ? super.onCreateView(parent, name, context, attrs) : v;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View v = null;
        if (fixOn)
            v = DatePickerFix.fixDatePicker(null, name, context, attrs);
        return v == null ? super.onCreateView(name, context, attrs) : v;
    }


    /**
     * Builds the booking or reschedule body from the dialog and the extras, then routes it.
     * Subscribers send it directly. Non-subscribers with country status IN go to payment unless
     * the route below says otherwise. Other countries confirm the fee in a dialog before saving.
     */
    private void checkCountry(final Long fromTime, final Long toTime, final Context context) {

        if (dialog_autocomplete_video_call_reason.getText().toString().isEmpty()) {
            dialog_autocomplete_video_call_reason.setError(getResources().getString(R.string.this_field_is_required));
        } else {
            JSONObject jsonObject = new JSONObject();

            try {
                // New booking: the body holds the provider, fee, vitals, slot seconds, reason,
                // time zone, patient and country code.
                if (appointmentId == null) {
                    jsonObject.put("SessionId", mPrefs.getSessionId());
                    jsonObject.put("HCPId", hcp_id);
                    jsonObject.put("amount", doctor_appointment_fee);
                    // Blood pressure and sugar are sent as "first/second", built from the two
                    // boxes; empty boxes give "/".
                    jsonObject.put("Bp", bpValueone.getText() + "/" + bpValuetwo.getText());
                    jsonObject.put("Sugar", sugarValueone.getText() + "/" + sugarValuetwo.getText());
                    jsonObject.put("Pulse", pulseValueone.getText() + "");
                    jsonObject.put("Temperature", tempValueone.getText() + "");
                    jsonObject.put("preferred_from_time", fromTime);
                    jsonObject.put("preferred_to_time", toTime);
                    jsonObject.put("HCPTypeId", hcptypeId);
                    jsonObject.put("reason", dialog_autocomplete_video_call_reason.getText());
                    jsonObject.put("RequestedBy", "Patient");
                    jsonObject.put("Timezone", tz.getID());
                    jsonObject.put("PatientId", mPrefs.getPatient().PatientId);
                    // The country code is mapped from the stored country status: IN, GH, or
                    // anything else.
                    if (mPrefs.getCountryStatus().equals("IN")){
                        jsonObject.put("countryCode", "91");
                    }else if (mPrefs.getCountryStatus().equals("GH")){
                        jsonObject.put("countryCode", "233");
                    }
                    else{
                        jsonObject.put("countryCode", "1");
                    }

                // Subscribers skip every payment step and save at once.
                if (mPrefs.getSubscription_type()) {
                    new SaveAppointment(jsonObject);
                } else {
                    if (mPrefs.getCountryStatus().equals("IN")) {

                        // An empty stored transaction id means no earlier payment is waiting, so a
                        // new order is started. A non-empty id, stored by SaveAppointment's code
                        // 3, is attached so the save goes ahead without paying again.
                        if (mPrefs.getTransactionId().equals("")) {
                            PayforIndiaRazorpay(jsonObject, context);

                        } else {
                            jsonObject.put("TransactionId", mPrefs.getTransactionId());
                            new SaveAppointment(jsonObject);
                        }
                    } else {

                        // Outside IN, the user first sees the fee and charging terms, and only OK
                        // sends the save; Cancel drops the booking.
                        final Dialog two_buttons_dialog = new Dialog(context, R.style.ThemeDialogCustom);
                        two_buttons_dialog.setContentView(R.layout.two_buttons_dialog);
                        two_buttons_dialog.setCanceledOnTouchOutside(false);
                        two_buttons_dialog.show();

                        TextView title = (TextView) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_title);
                        TextView message = (TextView) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_message);
                        Button ok = (Button) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_ok);
                        Button cancel = (Button) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_cancel);
                        title.setText(getResources().getString(R.string.medication_dialog_warning_label));
                        message.setText(getResources().getString(R.string.fee_for_video_call_with) + " " + doctor_Name + " " +
                                getResources().getString(R.string.is) + doctor_appointment_fee + " per " + doctor_appointment_minute + getResources().getString(R.string.your_cardaccount_will_only_be_charged_before_6_hour_of_scheduled_call_time) + " " + doctor_Name + getResources().getString(R.string.approves_your_video_call_please_note_that_you_cannot_reschedule));
                        ok.setText(getResources().getString(R.string.btn_ok));
                        cancel.setText(getResources().getString(R.string.cancel));

                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new SaveAppointment(jsonObject);
                                two_buttons_dialog.dismiss();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                two_buttons_dialog.dismiss();
                            }
                        });
                    }
                }
            } else {
                // Reschedule: the body holds the appointment id, vitals, fee, slot seconds,
                // patient and country code.
                if (mPrefs.getCountryStatus().equals("IN")){
                    jsonObject.put("countryCode", "91");
                }else if (mPrefs.getCountryStatus().equals("GH")){
                    jsonObject.put("countryCode", "233");
                }
                else{
                    jsonObject.put("countryCode", "1");
                }
                jsonObject.put("Bp", bpValueone.getText() + "/" + bpValuetwo.getText());
                jsonObject.put("Sugar", sugarValueone.getText() + "/" + sugarValuetwo.getText());
                jsonObject.put("Pulse", pulseValueone.getText() + "");
                jsonObject.put("Temperature", tempValueone.getText() + "");
                jsonObject.put("amount", doctor_appointment_fee);
                jsonObject.put("SessionId", mPrefs.getSessionId());
                jsonObject.put("Appointment_Id", appointmentId);

                jsonObject.put("preferred_from_time", fromTime);
                jsonObject.put("preferred_to_time", toTime);
                jsonObject.put("RequestedBy", "Patient");
                jsonObject.put("PatientId", mPrefs.getPatient().PatientId);

                // Only a non-subscriber with country status IN whose paymentRequired extra is "1"
                // pays before rescheduling. Every other case reschedules directly.
                if (!mPrefs.getSubscription_type()) {
                    if (mPrefs.getCountryStatus().equals("IN")) {
                        if (paymentRequired.equals("1")) {

                            PayforIndiaRazorpay(jsonObject, context);
                        } else {
                            new Reschedule(jsonObject);
                        }
                    } else {
                        new Reschedule(jsonObject);
                    }
                } else {
                    new Reschedule(jsonObject);

                }


            }
        } catch(
        JSONException e)

        {
            e.printStackTrace();
        }
    }

}

    /**
     * Sends a new-booking body to the save endpoint and acts on the result code. On success it
     * opens the result screen; it can also sign out, store a transaction id for a retry, or send
     * the user to add a payment method or edit the profile.
     */
    private class SaveAppointment implements VolleyInterface {
        VolleyInterface mResultCallback;
        VolleyPostRequest mVolleyService;
        private JSONObject jsonObject;

        public SaveAppointment(JSONObject jsonObject) {

            mResultCallback = this;
            mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
            this.jsonObject = jsonObject;
            mVolleyService.makePOSTRequest("https://clinic-app.example/mobileappointment/SaveAppointment", jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {

            if (response != null && !response.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    int success = jsonObject.getInt("success");

                    switch (success) {
                        case 0:
                            // The stored transaction id is cleared once a booking succeeds, so the
                            // next booking cannot reuse it.
                            mPrefs.setTransactionId("");
                            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                            // The result screen gets the reply's data object as a JSON string and
                            // the server message. finish() then closes this screen.
                            Intent intent = new Intent(mActivity, VideoCallSubmitResultActivity.class);
                            intent.putExtra("successReport", jsonObjectData.toString());
                            intent.putExtra("appointmentMessage", message);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            break;
                        case 1:
                            Utils.showMessageDialog(mActivity, message);
                            Utils.signOut(mActivity);
                            break;
                        case 2:
                            Utils.showMessageDialog(mActivity, message);
                            break;
                        case 3:
                            JSONObject jsonObjectdata = jsonObject.getJSONObject("data");
                            // Code 3 may carry a transaction id. Storing it lets checkCountry
                            // attach it next time instead of starting a new payment.
                            if (jsonObjectdata.has("TransactionId")) {
                                mPrefs.setTransactionId(jsonObjectdata.getString("TransactionId"));
                            }
                            Utils.showMessageDialog(mActivity, message);
                            break;
                        case 4:
                            Utils.showMessageDialog(mActivity, message);
                            break;
                        case 5:
                            Utils.showMessageDialog(mActivity, message);
                            break;
                        // Code 6 offers to add a payment method; OK opens the payment method
                        // screen through addPaymentMethod.
                        case 6:
                            /////////////payment methode dialog//////////////////////////////

                            final Dialog two_buttons_dialog = new Dialog(mActivity, R.style.ThemeDialogCustom);
                            two_buttons_dialog.setContentView(R.layout.two_buttons_dialog);
                            two_buttons_dialog.setCanceledOnTouchOutside(false);
                            two_buttons_dialog.show();

                            TextView title = (TextView) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_title);
                            TextView messageText = (TextView) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_message);
                            Button ok = (Button) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_ok);
                            Button cancel = (Button) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_cancel);
                            title.setText(getString(R.string.payMethod_add_button_label));
                            messageText.setText(getResources().getString(R.string.payMethod_empty_message));
                            ok.setText(getString(R.string.add_new));
                            cancel.setText(getString(R.string.cancel));

                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    addPaymentMethod();
                                    two_buttons_dialog.dismiss();
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    two_buttons_dialog.dismiss();
                                }
                            });
                            break;

                        // Code 7 shows the server message with an option to open the profile
                        // editor.
                        case 7:

                            final Dialog two_buttons_dialog1 = new Dialog(mActivity, R.style.ThemeDialogCustom);
                            two_buttons_dialog1.setContentView(R.layout.two_buttons_dialog);
                            two_buttons_dialog1.setCanceledOnTouchOutside(false);
                            two_buttons_dialog1.show();

                            TextView title1 = (TextView) two_buttons_dialog1.findViewById(R.id.two_buttons_dialog_title);
                            TextView message1 = (TextView) two_buttons_dialog1.findViewById(R.id.two_buttons_dialog_message);
                            Button ok1 = (Button) two_buttons_dialog1.findViewById(R.id.two_buttons_dialog_ok);
                            Button cancel1 = (Button) two_buttons_dialog1.findViewById(R.id.two_buttons_dialog_cancel);
                            title1.setText(getString(R.string.alert));
                            message1.setText(message);
                            ok1.setText(getString(R.string.edit_profile));
                            cancel1.setText(getString(R.string.cancel));

                            ok1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mActivity, ProfileManagerActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    two_buttons_dialog1.dismiss();

                                }
                            });
                            cancel1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    two_buttons_dialog1.dismiss();
                                }
                            });


                            break;

                        // Any code not listed above still shows the server message.
                        default:
                            Utils.showMessageDialog(mActivity, message);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        public void notifyError(String error) {
            Utils.showMessageDialog(mActivity, error);
        }

        private void addPaymentMethod() {
            Intent intent = new Intent(mActivity, PaymentMethodActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("MainActivity", "request code " + requestCode + " resultcode " + resultCode);

        if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK && data != null) {
            TransactionResponse transactionResponse = data.getParcelableExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE);
            ResultModel resultModel = data.getParcelableExtra("result");
            String uat = transactionResponse.getPayuResponse();
            String myJsonString = "";
            try {
                JSONObject myJSONObject = new JSONObject(uat);
                // Only the "result" object of the payment response is kept. If the response cannot
                // be parsed, myJsonString stays empty.
                myJsonString = myJSONObject.getJSONObject("result").toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            transactionResponse.getTransactionDetails();
            if (transactionResponse != null && transactionResponse.getPayuResponse() != null && !transactionResponse.getPayuResponse().equals("")) {

                // A successful transaction sends its result details to save or reschedule,
                // depending on appointmentId.
                if (transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.SUCCESSFUL)) {

                    try {
                        appointmentJsonObjetp.put("PayUDetails", myJsonString);
                        appointmentJsonObjetp.put("Timezone", TimeZone.getDefault().getID());

                        if (mPrefs.getCountryStatus().equals("IN")) {
                            appointmentJsonObjetp.put("countryCode", "91");
                        } else if (mPrefs.getCountryStatus().equals("GH")) {
                            appointmentJsonObjetp.put("countryCode", "233");
                        } else {
                            appointmentJsonObjetp.put("countryCode", "1");
                        }

                        if (appointmentId == null)
                            new SaveAppointment(appointmentJsonObjetp);
                        else
                            new Reschedule(appointmentJsonObjetp);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // For any other status, the whole raw payment response is attached and the
                    // body goes to the save endpoint, whatever the mode.
                    try {
                        appointmentJsonObjetp.put("PayUDetails", uat);
                        appointmentJsonObjetp.put("Timezone", TimeZone.getDefault().getID());
                        if (mPrefs.getCountryStatus().equals("IN")) {
                            appointmentJsonObjetp.put("countryCode", "91");
                        } else if (mPrefs.getCountryStatus().equals("GH")) {
                            appointmentJsonObjetp.put("countryCode", "233");
                        } else {
                            appointmentJsonObjetp.put("countryCode", "1");
                        }

                        new SaveAppointment(appointmentJsonObjetp);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultModel != null && resultModel.getError() != null) {
                Log.d(TAGA, "Error response : " + resultModel.getError().getTransactionResponse());
            } else {
                Log.d(TAGA, "Both objects are null!");
            }
        }
    }


    ////////////reshedule//////////////////////////////////////
    private class Reschedule implements VolleyInterface {

        /**
         * Field initializers run before the constructor body, so mResultCallback is already set
         * when the service is created.
         */
        VolleyInterface mResultCallback = this;
        VolleyPostRequest mVolleyService;

        Reschedule(JSONObject jsonObject) {
            mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
            mVolleyService.makePOSTRequest("https://clinic-app.example/mobileappointment/RescheduleAppointment", jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String message = jsonObject.getString("message");
                int success = jsonObject.getInt("success");

                switch (success) {
                    case 0:
                        Utils.showMessageDialog(mActivity, message);
                        finish();
                        break;
                    case 1:
                        Utils.showMessageDialog(mActivity, message);
                        Utils.signOut(mActivity);
                        break;
                    case 2:
                        Utils.showMessageDialog(mActivity, message);
                        break;
                    case 3:
                        Utils.showMessageDialog(mActivity, message);
                        break;
                    case 4:
                        Utils.showMessageDialog(mActivity, message);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void notifyError(String error) {
            Utils.showMessageDialog(mActivity, error);
        }
    }

    private void PayforIndia(JSONObject jsonObject, Context context) {
        appointmentJsonObjetp = jsonObject;

        Float per = 1f;

        try {
            String[] temp = doctor_appointment_fee.split(" ");
            if (Float.parseFloat(temp[0]) > 0) {

                per = Float.parseFloat(temp[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PatientDTO patientDTO = mPrefs.getPatient();
        PaymentUtils.launchPayUMoneyFlow(mActivity, per + "", patientDTO.phone, patientDTO.email, patientDTO.FirstName + " " + patientDTO.LastName, patientDTO.PatientId);
    }

    /**
     * Keeps the body for the payment callbacks, then starts an order for the fee's first
     * space-separated token; for example "500 INR" gives 500. A zero, negative or unparsable fee
     * starts no order, so nothing further is sent.
     */
    private void PayforIndiaRazorpay(JSONObject jsonObject, Context context) {
        appointmentJsonObjetp = jsonObject;

        Float per = 1f;

        try {
            String[] temp = doctor_appointment_fee.split(" ");
            if (Float.parseFloat(temp[0]) > 0) {

                per = Float.parseFloat(temp[0]);
                new GetOrderId(per);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for a payment order and, on success, opens the Razorpay checkout. The
     * checkout's result comes back through onPaymentSuccess or onPaymentError on this activity.
     */
    private class GetOrderId implements VolleyInterface {
        VolleyInterface mResultCallback = this;
        /**
         * Works because mResultCallback is initialized on the line above, and field initializers
         * run in order.
         */
        VolleyPostRequest mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);

        GetOrderId(Float pay) {


            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("SessionId", mPrefs.getSessionId());
                // The amount is rounded to a whole number before sending; for example 499.6
                // becomes 500.
                jsonObject.put("amount", Math.round(pay));
                jsonObject.put("currency", "INR");

                // Offline, the user gets a message and no request is sent.
                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makePOSTRequest("https://clinic-app.example/mobileappointment/createOrder", jsonObject, mActivity);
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
                String message = jsonObject.getString("message");
                int success = jsonObject.getInt("success");

                switch (success) {
                    case 0:
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        // The checkout uses the amount and order id exactly as the server's order
                        // reply gives them, so the charge matches the created order.
                        String amount = jsonObject1.getString("amount");
                        String transactionId = jsonObject1.getString("id");

                        final Checkout co = new Checkout();
                        co.setKeyID(Utils.getRazorPayKey("mychatadoc"));
                        co.setImage(R.drawable.app_icon);

                        try {
                            JSONObject options = new JSONObject();
                            options.put("name", "Clinic App ");
                            options.put("description", "Reference No test");
                            options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
                            options.put("order_id", transactionId);// order id from the createOrder response
                            options.put("theme.color", "#3399cc");
                            options.put("currency", "INR");
                            options.put("amount", amount);
                            options.put("prefill.email", mPrefs.getPatient().email);
                            options.put("prefill.contact", mPrefs.getPatient().phone);
                            JSONObject retryObj = new JSONObject();
                            retryObj.put("enabled", true);
                            // The checkout lets the user retry a failed payment up to four times.
                            retryObj.put("max_count", 4);
                            options.put("retry", retryObj);
                           co.open(mActivity, options);
                        } catch (Exception e) {
                            Log.e("TAG", "Error in starting Razorpay Checkout", e);
                        }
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
            Utils.showMessageDialog(mActivity, error);
        }


    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            appointmentJsonObjetp.put("PayUDetails", paymentData.getData());
            appointmentJsonObjetp.put("Timezone", TimeZone.getDefault().getID());

            if (mPrefs.getCountryStatus().equals("IN")) {
                appointmentJsonObjetp.put("countryCode", "91");
            } else if (mPrefs.getCountryStatus().equals("GH")) {
                appointmentJsonObjetp.put("countryCode", "233");
            } else {
                appointmentJsonObjetp.put("countryCode", "1");
            }

            if (appointmentId == null)
                new SaveAppointment(appointmentJsonObjetp);
            else
                new Reschedule(appointmentJsonObjetp);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {

    }
}
