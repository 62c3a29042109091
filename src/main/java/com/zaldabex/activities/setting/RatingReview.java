/*
 * Shows a rating screen for one appointment, reading the appointment id and the two names from the
 * launching intent and loading the HCP picture. At start GetHCPRating fetches any saved rating,
 * and its reply fills both rating bars, the feedback box and the three yes/no radio groups. The
 * radio listeners keep the three answer fields at "1" or "0". OK posts all of it through
 * SaveAppointmentRatings once both bars are nonzero. Both inner classes serve as their own network
 * callbacks and write straight into this activity's views and fields.
 */
package com.zaldabex.activities.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRatingBar;

import com.zaldabex.R;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingReview extends AppCompatActivity {
    private Activity mActivity;
    private AppPreferences mPrefs;
    /**
     * dialog_hcp_rating drives the word label in rateVal, and both bars must be nonzero before OK
     * will send anything.
     */
    AppCompatRatingBar dialog_hcp_rating, dialog_video_rating;
    TextView rating_dialog_hcp_name, rateVal, ratehcptext;
    Button rating_dialog_ok, rating_dialog_cancel;
    String strAppoinmentId, strCallerName, PatientName, hcpimage;
    EditText rating_dialog_feedback;
    CircleImageView ProfilePicture;
    /**
     * Each answer is a "1" or "0" string that starts at "1" and is sent unchanged in the save
     * request. The radio listeners overwrite it, and so does a loaded rating.
     */
    String patientLookingAnswer = "1", zaldabexUseAgain = "1", zaldabexRecommendation = "1";
    RadioGroup rg, rg2, rg3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_review);
        mActivity = this;
        mPrefs = new AppPreferences(this);

        rateVal = findViewById(R.id.rateVal);
        ratehcptext = findViewById(R.id.ratehcptext);
        ProfilePicture = findViewById(R.id.pm_profile_picture);
        rating_dialog_hcp_name = findViewById(R.id.rating_dialog_hcp_name);
        dialog_hcp_rating = findViewById(R.id.dialog_hcp_rating);
        dialog_video_rating = findViewById(R.id.dialog_video_rating);
        rating_dialog_feedback = findViewById(R.id.rating_dialog_feedback);

        rating_dialog_ok = findViewById(R.id.rating_dialog_ok);
        rating_dialog_cancel = findViewById(R.id.rating_dialog_cancel);

        rg = findViewById(R.id.rg);
        rg2 = findViewById(R.id.rg2);
        rg3 = findViewById(R.id.rg3);

        // The first button gives patientLookingAnswer "1" and the second gives "0". Any other id
        // falls to the empty default and leaves the value as it was.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {

                    case R.id.rb:
                        rg.check(R.id.rb);
                        patientLookingAnswer = "1";
                        break;

                    case R.id.rb2:
                        rg.check(R.id.rb2);
                        patientLookingAnswer = "0";
                        break;

                    default:
                }
            }
        });

        // The same mapping as the first group applies to zaldabexUseAgain: rb3 gives "1" and rb4
        // gives "0".
        rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {

                    case R.id.rb3:
                        rg2.check(R.id.rb3);
                        zaldabexUseAgain = "1";
                        break;

                    case R.id.rb4:
                        rg2.check(R.id.rb4);
                        zaldabexUseAgain = "0";
                        break;

                    default:
                }
            }
        });

        // The same mapping applies to zaldabexRecommendation: rb5 gives "1" and rb6 gives "0".
        rg3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {

                    case R.id.rb5:
                        rg3.check(R.id.rb5);
                        zaldabexRecommendation = "1";
                        break;

                    case R.id.rb6:
                        rg3.check(R.id.rb6);
                        zaldabexRecommendation = "0";
                        break;

                    default:
                }
            }
        });

        // The launcher must supply all four extras under these exact keys. strCallerName is later
        // shown as the HCP name, and PatientName starts the question text.
        strAppoinmentId = getIntent().getExtras().getString("strAppoinmentId");
        strCallerName = getIntent().getExtras().getString("strCallerName");
        PatientName = getIntent().getExtras().getString("PatientName");
        hcpimage = getIntent().getExtras().getString("HCPImage");

        // The image file name is appended to a fixed upload path, and Picasso loads it into the
        // circular view.
        Picasso.with(mActivity)
                .load("https://telehealth.example/MediaUploads/UserUpload/" + hcpimage)
                .into(ProfilePicture);
        // The question is the patient name, then the resource string, then the caller name and a
        // question mark. For example, "Ann" and "Lee" give "Ann" + resource + "Lee?".
        ratehcptext.setText(PatientName + getResources().getString(R.string.would_you_recommend) + strCallerName + "?");

        // The rating is cast to int before it is mapped, so 3.5 becomes 3 and shows "Maybe".
        // Values 1 to 5 each show a word and make the label visible. A value of 0 matches no
        // branch, so the label keeps its previous state.
        dialog_hcp_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                int value = (int) dialog_hcp_rating.getRating();
                if (value == 1) {
                    rateVal.setVisibility(View.VISIBLE);
                    rateVal.setText("Never");
                } else if (value == 2) {
                    rateVal.setVisibility(View.VISIBLE);
                    rateVal.setText("Probably Not");
                } else if (value == 3) {
                    rateVal.setVisibility(View.VISIBLE);
                    rateVal.setText("Maybe");
                } else if (value == 4) {
                    rateVal.setVisibility(View.VISIBLE);
                    rateVal.setText("Probably");
                } else if (value == 5) {
                    rateVal.setVisibility(View.VISIBLE);
                    rateVal.setText("Highly");

                }
                System.out.println("Rate for Module is" + value);
            }
        });
        rating_dialog_ok.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Saving needs a nonzero rating on both bars. If either bar is 0, only the
                // minimum-rating message is shown and no request is made.
                if (dialog_hcp_rating.getRating() != 0 && dialog_video_rating.getRating() != 0) {
                    Utils.showProgressDialog(mActivity);
                    // Constructing the object sends the request right away. Ratings travel as
                    // float strings, for example 4 becomes "4.0", and the feedback is sent as
                    // typed, even if it is empty.
                    new SaveAppointmentRatings(mPrefs.getSessionId(), strAppoinmentId, String.valueOf(dialog_video_rating.getRating()), String.valueOf(dialog_hcp_rating.getRating()), rating_dialog_feedback.getText().toString(), patientLookingAnswer, zaldabexUseAgain, zaldabexRecommendation);

                } else {
                    Utils.showMessageDialog(mActivity, getResources().getString(R.string.please_enter_minimum_rating));
                }

            }
        });

        rating_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK combined with CLEAR_TASK clears the current task, this screen included,
                // and starts the video call request screen as its new root.
                Intent videocallingActivityclosed = new Intent(RatingReview.this, VideoCallRequestActivity_New.class);
                videocallingActivityclosed.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(videocallingActivityclosed);
            }
        });

        new GetHCPRating(mPrefs.getSessionId(), strAppoinmentId, strCallerName, PatientName);

    }

    @Override
    public void onBackPressed() {
        // The superclass finishes this activity first, and then the same task-clearing navigation
        // as Cancel runs.
        super.onBackPressed();
        Intent videocallingActivityclosed = new Intent(RatingReview.this, VideoCallRequestActivity_New.class);
        videocallingActivityclosed.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(videocallingActivityclosed);
    }

    /**
     * Posts the appointment's ratings and answers to the save endpoint and handles the reply. The
     * whole request is built and sent inside the constructor, with the instance passed as its own
     * callback.
     */
    public class SaveAppointmentRatings implements VolleyInterface {

        public SaveAppointmentRatings(String SessionId, String id, String Techrating, String Hcprating, String Patientfeedback, String patientLookingAnswer, String zaldabexUseAgain, String zaldabexRecommendation) {
            JSONObject postdata = new JSONObject();
            try {
                // These keys are the field names the save endpoint expects, and they are sent
                // together in one JSON body.
                postdata.put("SessionId", SessionId);
                postdata.put("AppointmentId", id);
                postdata.put("Techrating", Techrating);
                postdata.put("Hcprating", Hcprating);
                postdata.put("Patientfeedback", Patientfeedback);
                postdata.put("patientLookingAnswer", patientLookingAnswer);
                postdata.put("zaldabexUseAgain", zaldabexUseAgain);
                postdata.put("zaldabexRecommendation", zaldabexRecommendation);

                VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);
                mVolleyService.makePOSTRequest("https://telehealth.example/mobileappointment/SaveAppointmentRating", postdata, mActivity);

                Utils.showProgressDialog(mActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject result = new JSONObject(response);
                int success = result.getInt("success");
                String message = result.getString("message");
                switch (success) {
                    case 0:
                        Intent videocallingActivityclosed = new Intent(RatingReview.this, VideoCallRequestActivity_New.class);
                        videocallingActivityclosed.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        videocallingActivityclosed.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        videocallingActivityclosed.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(videocallingActivityclosed);
                        break;
                    case 1:
                        // invalid session
                        Utils.showMessageDialog(mActivity, message);
                        Utils.signOut(mActivity);
                        break;
                    case 2:
                        Utils.showMessageDialog(mActivity, message);
                        break;
                }

            } catch (JSONException e) {
                Utils.dismissProgressDialog();
                e.printStackTrace();
            }
        }

        @Override
        public void notifyError(String error) {

        }
    }

    /**
     * Fetches any rating already stored for the appointment. hcpName is kept so it can be shown
     * once the reply arrives.
     */
    public class GetHCPRating implements VolleyInterface {
        String sessionId;
        String id;
        String hcpName, patientName;

        /**
         * As with the save request, the POST goes out inside the constructor, and the progress
         * dialog is shown after the request is queued.
         */
        public GetHCPRating(String SessionId, String id, String hcpName, String patientName) {
            sessionId = SessionId;
            this.id = id;
            this.hcpName = hcpName;
            this.patientName = patientName;
            JSONObject postdata = new JSONObject();
            try {
                postdata.put("SessionId", SessionId);
                postdata.put("AppointmentId", id);


                VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);
                mVolleyService.makePOSTRequest("https://telehealth.example/mobileappointment/GetAppointmentRating", postdata, mActivity);

                Utils.showProgressDialog(mActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {

            try {
                JSONObject result = new JSONObject(response);
                int success = result.getInt("success");
                String message = result.getString("message");
                switch (success) {
                    case 0:
                        JSONObject jData = result.getJSONObject("data");
                        float hcprating, techrating;
                        String patientfeedback;


                        try {

                            // Both ratings arrive as strings. If either cannot be parsed, the
                            // inner catch block sets both to 0. Because the radio updates below
                            // come after the parse, they are skipped in that case and the groups
                            // keep their current answers.
                            hcprating = Float.parseFloat(jData.getString("Hcprating"));

                            techrating = Float.parseFloat(jData.getString("Techrating"));

                            // A stored "0" selects the second button of the group. Any other
                            // value, including an empty one, selects the first. Checking a button
                            // also fires that group's listener, which sets the same value again.
                            if (jData.getString("patientLookingAnswer").equals("0")) {
                                patientLookingAnswer = "0";
                                rg.check(R.id.rb2);
                            } else {
                                patientLookingAnswer = "1";
                                rg.check(R.id.rb);
                            }
                            if (jData.getString("zaldabexUseAgain").equals("0")) {
                                zaldabexUseAgain = "0";
                                rg2.check(R.id.rb4);
                            } else {
                                zaldabexUseAgain = "1";
                                rg2.check(R.id.rb3);
                            }
                            if (jData.getString("zaldabexRecommendation").equals("0")) {
                                zaldabexRecommendation = "0";
                                rg3.check(R.id.rb6);
                            } else {
                                zaldabexRecommendation = "1";
                                rg3.check(R.id.rb5);
                            }
                        } catch (NumberFormatException ne) {
                            // With both bars at 0, the OK check will refuse to save until the user
                            // rates both.
                            techrating = hcprating = 0.0f;
                        }
                        patientfeedback = jData.getString("Patientfeedback");

                        // The HCP name is shown only after a successful fetch. It comes from the
                        // intent extra, not from the reply.
                        rating_dialog_hcp_name.setText(hcpName);
                        dialog_hcp_rating.setRating(hcprating);
                        dialog_video_rating.setRating(techrating);
                        rating_dialog_feedback.setText(patientfeedback);

                        // This repeats the listener's word mapping for the loaded rating, for
                        // example a stored "5" shows "Highly". A zero rating leaves the label
                        // untouched.
                        int value = (int) dialog_hcp_rating.getRating();
                        if (value == 1) {
                            rateVal.setVisibility(View.VISIBLE);
                            rateVal.setText("Never");
                        } else if (value == 2) {
                            rateVal.setVisibility(View.VISIBLE);
                            rateVal.setText("Probably Not");
                        } else if (value == 3) {
                            rateVal.setVisibility(View.VISIBLE);
                            rateVal.setText("Maybe");
                        } else if (value == 4) {
                            rateVal.setVisibility(View.VISIBLE);
                            rateVal.setText("Probably");
                        } else if (value == 5) {
                            rateVal.setVisibility(View.VISIBLE);
                            rateVal.setText("Highly");

                        }

                        break;
                    case 1:
                        // invalid session
                        Utils.showMessageDialog(mActivity, message);
                        Utils.signOut(mActivity);
                        break;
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

        }
    }

}
