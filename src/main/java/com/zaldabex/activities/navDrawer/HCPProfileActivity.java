/*
 * Shows one care provider's profile and lets the patient go on to booking. onCreate reads the
 * launch extras, binds the views, hides the booking button when "available" is false, and starts a
 * detail request by constructing GetHCPDetails. That request's notifySuccess fills the shared
 * hcpdto field and the views, then calls setFee, which reads hcpdto, so setFee must run only after
 * hcpdto is assigned. The booking button copies hcpdto fields, plus the date and time extras this
 * screen received, into the intent for NextSevenDaySchedualActivity.
 */
package com.zaldabex.activities.navDrawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zaldabex.R;
import com.zaldabex.Structure.HCPDTO;
import com.zaldabex.activities.videocallActivities.NextSevenDaySchedualActivity;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.views.views.CustomButton;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class HCPProfileActivity extends AppCompatActivity {
    TextView textHCPSpeciality, textHCPName, textHCPDegree, description, npino, fee, experience, followupfee;
    RatingBar ratingHCP, hcprating;
    ImageView ivHCPPic;
    CustomButton addappointment;
    /**
     * Null until a reply with success 0 arrives. notifySuccess writes it, and setFee and the
     * booking click listener read it.
     */
    HCPDTO hcpdto;
    CheckBox isverified;
    TextView licence_date, lbl_fee, lbl_followupfee, lbl_medicalid;
    LinearLayout layout_follow_up_fee, layout_licence;

    private AppPreferences mPrefs;
    /**
     * Keeps this activity so the click listener and the inner request class can pass it wherever a
     * Context or Activity is needed.
     */
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h_c_p_profile);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(getString(R.string.profile));


        mActivity = this;
        mPrefs = new AppPreferences(HCPProfileActivity.this);

        // Only hcpId is used for the request. The date and time extras are just forwarded when
        // booking, and any missing extra arrives as null.
        final String hcpId = getIntent().getStringExtra("hcpId");
        final String preferDate = getIntent().getStringExtra("preferDate");
        final String fromTime = getIntent().getStringExtra("fromTime");
        final String ToTime = getIntent().getStringExtra("ToTime");
        boolean isAvailable = getIntent().getBooleanExtra("available", false);


        addappointment = (CustomButton) findViewById(R.id.addappointment);
        textHCPSpeciality = (TextView) findViewById(R.id.textHCPSpeciality);
        textHCPName = (TextView) findViewById(R.id.textHCPName);
        textHCPDegree = (TextView) findViewById(R.id.textHCPDegree);
        ratingHCP = (RatingBar) findViewById(R.id.ratingHCP);
        hcprating = (RatingBar) findViewById(R.id.hcprating);
        ivHCPPic = (ImageView) findViewById(R.id.ivHCPPic);
        description = (TextView) findViewById(R.id.description);
        npino = (TextView) findViewById(R.id.npino);
        fee = (TextView) findViewById(R.id.fee);
        experience = (TextView) findViewById(R.id.experience);
        isverified = (CheckBox) findViewById(R.id.isverified);
        licence_date = (TextView) findViewById(R.id.licence_date);
        layout_follow_up_fee = (LinearLayout) findViewById(R.id.layout_follow_up_fee);
        lbl_fee = (TextView) findViewById(R.id.lbl_fee);
        lbl_followupfee = (TextView) findViewById(R.id.lbl_followupfee);
        followupfee = (TextView) findViewById(R.id.followupfee);
        layout_licence = (LinearLayout) findViewById(R.id.layout_licence);
        lbl_medicalid = (TextView) findViewById(R.id.lbl_medicalid);

        // A missing "available" extra defaults to false, so the button is hidden unless the caller
        // sets it to true.
        if (!isAvailable) {
            addappointment.setVisibility(View.GONE);
        }
        // The constructor sends the request itself. The instance is handed to VolleyPostRequest as
        // its callback, so no reference is kept here.
        new GetHCPDetails(hcpId);

        addappointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hcpdto is assigned only in notifySuccess after a response with success 0; until
                // the details have loaded, a tap does nothing.
                if (hcpdto == null) return;
                Intent calender = new Intent(mActivity, NextSevenDaySchedualActivity.class);
                calender.putExtra("hcp_id", hcpId);
                calender.putExtra("hcp_name", hcpdto.firstName + " " + hcpdto.lastName);
                calender.putExtra("hcp_rating", hcpdto.rating);
                calender.putExtra("designation", hcpdto.designation);
                calender.putExtra("degree", hcpdto.degree);

                // Picks the currency suffix from the stored country code: "IN" gives the rupee
                // string, "GH" the cedi string, and anything else the dollar string. The amount
                // sent is the discounted one, so a discounted_amount of 500 with "IN" becomes "500
                // " followed by the rupee string.
                if (mPrefs.getCountryStatus().equals("IN"))
                    calender.putExtra("appointment_fee", hcpdto.discounted_amount + " " + getResources().getString(R.string.inrsymbole));
                else if (mPrefs.getCountryStatus().equals("GH"))
                    calender.putExtra("appointment_fee", hcpdto.discounted_amount + " " + getResources().getString(R.string.ghc));
                else
                    calender.putExtra("appointment_fee", hcpdto.discounted_amount + " " + getResources().getString(R.string.usdsymbole));

                calender.putExtra("appointment_minute", hcpdto.appointment_minute + " " + getResources().getString(R.string.minutes));
                calender.putExtra("speciality", hcpdto.speciality);
                calender.putExtra("image", hcpdto.image);
                calender.putExtra("roleName", hcpdto.roleName);
                calender.putExtra("preferDate", preferDate);
                calender.putExtra("fromTime", fromTime);
                calender.putExtra("ToTime", ToTime);
                calender.putExtra("HCPTypeId", hcpdto.hcptypeId);
                startActivity(calender);
            }
        });
    }


    /**
     * Every menu item, including the up arrow, simply closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    private class GetHCPDetails implements VolleyInterface {
        VolleyInterface mResultCallback = this;
        /**
         * Field initializers run before the constructor body, so mVolleyService already exists
         * when the constructor posts.
         */
        VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);

        GetHCPDetails(String hcpId) {
            JSONObject json = new JSONObject();
            try {
                json.put("SessionId", mPrefs.getSessionId());
                json.put("hcpId", hcpId);
                json.put("PatientId", mPrefs.getPatient().PatientId);

                // When offline, only a message dialog is shown. No request is made and hcpdto
                // stays null.
                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makePOSTRequest("https://app.example/mobilehcp/GetHcpInformation", json, mActivity);
                    Utils.showProgressDialog(mActivity);
                } else Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));


            } catch (JSONException e) {
                // A failure while building the body is only printed, so no request is sent and no
                // dialog appears.
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // The message is read before success is checked, so a reply without "message"
                // jumps to the catch below and nothing is shown.
                String message = jsonObject.getString("message");

                // A success value of 0 means the data is present. Any other value shows the
                // server's message.
                if (jsonObject.getInt("success") != 0) {
                    Utils.showMessageDialog(mActivity, message);
                } else {
                    JSONObject object = jsonObject.getJSONObject("data");

                    // hcpdto is assigned before its fields are read. If a later key is missing,
                    // the exception leaves it non-null but only partly filled, and the booking
                    // button will still use it.
                    hcpdto = new HCPDTO();
                    hcpdto.firstName = object.getString("first_name");
                    hcpdto.middleName = object.getString("middle_name");
                    hcpdto.lastName = object.getString("last_name");
                    hcpdto.country = object.getString("country");
                    hcpdto.email = object.getString("email");
                    hcpdto.phone = object.getString("phone");
                    hcpdto.image = object.getString("image");
                    hcpdto.gender = object.getString("gender");
                    hcpdto.degree = object.getString("degree");
                    hcpdto.npi_no = object.getString("npi_no");
                    hcpdto.description = object.getString("description");
                    hcpdto.designation = object.getString("designation");
                    hcpdto.rating = object.getString("rating");
                    hcpdto.hcptypeId = object.getString("hcp_type_id");
                    hcpdto.speciality = object.getString("speciality");
                    hcpdto.appointment_fee = object.getString("appointment_fee");
                    // A JSON null discount falls back to the full fee. With appointment_fee "300"
                    // and a null discount, discounted_amount becomes "300".
                    hcpdto.discounted_amount = object.isNull("discounted_amount") ? hcpdto.appointment_fee : object.getString("discounted_amount");
                    // org.json returns the text "null" for a JSON null here, and setFee tests for
                    // exactly that text.
                    hcpdto.textHCPFeeFollowUp = object.getString("follow_up_fee");
                    hcpdto.appointment_minute = object.getString("appointment_minute");
                    hcpdto.licence_expiry_date = object.getString("licence_expiry_date");
                    hcpdto.experience = object.getString("experience");


                    // Only a value of 1 changes the checkbox. Any other value leaves it as the
                    // layout set it.
                    int isVerified = object.getInt("verified");
                    if (isVerified == 1) {
                        isverified.setChecked(true);
                    }

                    textHCPName.setText(hcpdto.firstName + " " + hcpdto.lastName);
                    textHCPDegree.setText(hcpdto.degree);
                    description.setText(hcpdto.description);
                    npino.setText(hcpdto.npi_no);
                    textHCPSpeciality.setText(hcpdto.speciality);
                    setFee(hcpdto.textHCPFeeFollowUp);
                    // For "United States" in any letter case, the licence date row is shown and
                    // the ID label reads as the NPI label. Elsewhere only the label changes and
                    // the licence row keeps its layout visibility.
                    if (hcpdto.country.equalsIgnoreCase("United States")) {
                        licence_date.setText(hcpdto.licence_expiry_date);
                        layout_licence.setVisibility(View.VISIBLE);
                        lbl_medicalid.setText(mActivity.getString(R.string.lbl_pharmacynpi));
                    } else {
                        lbl_medicalid.setText(mActivity.getString(R.string.npi_no));
                    }

                    experience.setText(hcpdto.experience);

                    // A JSON null rating arrives as "null". Both it and an empty string skip the
                    // rating bars, leaving them at their layout value.
                    if (!hcpdto.rating.equalsIgnoreCase("null") && !hcpdto.rating.equalsIgnoreCase("")) {
                        ratingHCP.setRating(Float.parseFloat(hcpdto.rating));
                        hcprating.setRating(Float.parseFloat(hcpdto.rating));
                    }

                    // A non-empty image name is appended to the upload path and scaled to fit the
                    // view. An empty one picks a bundled icon by gender, where only the exact text
                    // "Male" gets the men's icon.
                    if (!hcpdto.image.equals("")) {
                        Picasso.with(mActivity).load("https://app.example/MediaUploads/UserUpload/" + hcpdto.image).fit().into(ivHCPPic);
                    } else {
                        if (hcpdto.gender.equals("Male")) {
                            Picasso.with(mActivity).load(R.drawable.dr_default_icon_men).into(ivHCPPic);
                        } else {
                            Picasso.with(mActivity).load(R.drawable.dr_default_icon).into(ivHCPPic);
                        }

                    }


                }

            } catch (JSONException e) {
                // A parse failure is only printed. Any views already set keep their new values and
                // the rest stay unchanged.
                e.printStackTrace();
            }

        }

        @Override
        public void notifyError(String error) {

        }
    }

    // Shows the fee; when a follow-up fee is given, labels both fees and shows the follow-up row too.
    private void setFee(String followUpAmount) {
        // The text "null" means no follow-up fee. The fee then gets its currency string with no
        // space and keeps its default label, so "300" becomes "300" followed directly by the
        // currency text.
        if (followUpAmount.equals("null")) {
            if (mPrefs.getCountryStatus().equals("IN"))
                fee.setText(hcpdto.appointment_fee + getResources().getString(R.string.inrsymbole));
            else if (mPrefs.getCountryStatus().equals("GH"))
                fee.setText(hcpdto.appointment_fee + getResources().getString(R.string.ghc));
            else
                fee.setText(hcpdto.appointment_fee + getResources().getString(R.string.usdsymbole));

        } else {
            // With a follow-up fee, both labels switch to first-time and follow-up wording, and
            // each amount gets a space before its currency string.
            if (mPrefs.getCountryStatus().equals("IN")) {
                lbl_fee.setText(getResources().getString(R.string.first_time_fee));
                lbl_followupfee.setText(getResources().getString(R.string.follow_up_fee));
                fee.setText(" " + hcpdto.appointment_fee + " " + getResources().getString(R.string.inrsymbole));
                followupfee.setText(followUpAmount + " " + getResources().getString(R.string.inrsymbole));

            } else if (mPrefs.getCountryStatus().equals("GH")) {
                lbl_fee.setText(getResources().getString(R.string.first_time_fee));
                lbl_followupfee.setText(getResources().getString(R.string.follow_up_fee));
                fee.setText(" " + hcpdto.appointment_fee + " " + getResources().getString(R.string.ghc));
                followupfee.setText(followUpAmount + " " + getResources().getString(R.string.ghc));
            } else {
                lbl_fee.setText(getResources().getString(R.string.first_time_fee));
                lbl_followupfee.setText(getResources().getString(R.string.follow_up_fee));
                fee.setText(" " + hcpdto.appointment_fee + " " + getResources().getString(R.string.usdsymbole));
                followupfee.setText(followUpAmount + " " + getResources().getString(R.string.usdsymbole));
            }

            // The follow-up row is made visible only in this branch. Without a follow-up fee it
            // keeps its layout visibility.
            layout_follow_up_fee.setVisibility(View.VISIBLE);
            // Adds the appointment length to the follow-up amount, so "200" with "IN" and minutes
            // "15" reads "200 <rupee> / 15 <minutes>".
            followupfee.append(" / " + hcpdto.appointment_minute + " " + getResources().getString(R.string.minutes));
        }
        // Runs in both branches, so the main fee always ends with the length. For example, "300"
        // with "IN" and "15" gives " 300 <rupee> / 15 <minutes>" when a follow-up fee exists.
        fee.append(" / " + hcpdto.appointment_minute + " " + getResources().getString(R.string.minutes));
    }


}
