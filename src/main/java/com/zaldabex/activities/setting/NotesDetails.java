/*
 * Displays one note passed in through Intent extras. The note value, prescriber name, designation,
 * comment and date each go straight into a TextView, the header is built from the stored patient's
 * name, and the action bar title joins the prescriber's name with the notes string.
 */
package com.zaldabex.activities.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zaldabex.R;
import com.zaldabex.utils.AppPreferences;
import com.squareup.picasso.Picasso;

public class NotesDetails extends AppCompatActivity {
    Activity mActivity;
    String noteSignature;

    TextView noteVal,notesHeader,ssdocComment,ssdatePriscribed,
            ssPriscriberName,ssdesignation;
    ImageView ssdocsignature;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_details);
        ActionBar ab = getSupportActionBar();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mActivity = this;
        AppPreferences pref = new AppPreferences(this);
        noteVal = (TextView)findViewById(R.id.noteVal);
        notesHeader = (TextView)findViewById(R.id.notesHeader);
        ssdocComment = (TextView)findViewById(R.id.ssdocComment);
        ssdatePriscribed = (TextView)findViewById(R.id.ssdatePriscribed);
        ssPriscriberName = (TextView)findViewById(R.id.ssPriscriberName);
        ssdesignation = (TextView)findViewById(R.id.ssdesignationval);
        ssdocsignature = (ImageView)findViewById(R.id.ssdocsignature);


            // Example: a patient with first name A and last name B gets the header "A B notes".
            notesHeader.setText(pref.getPatient().FirstName+" "+pref.getPatient().LastName+" notes");
            android.os.Bundle extras = getIntent().getExtras();
            // The appointmentId extra, not a note body, fills noteVal; noteDescription fills the
            // comment field.
            noteVal.setText(extras.getString("appointmentId"));
        ssdesignation.setText(extras.getString("designation"));
        ssPriscriberName.setText(extras.getString("full_name"));
        ssdocComment.setText(extras.getString("noteDescription"));
        ssdatePriscribed.setText(extras.getString("date"));

            noteSignature = extras.getString("noteSignature");

            // A missing signature value, or one of five characters or fewer, skips the image load
            // and leaves the ImageView as the layout defines it; longer values are appended to the
            // fixed signature path and loaded by Picasso.
            if (null!=noteSignature && noteSignature.length()>5) {
                // docSignature
                ssdocsignature.setVisibility(View.VISIBLE);
                Picasso.with(mActivity)
                        .load("https://service.example/MediaUploads/hcpSignature/" +noteSignature)
                        .into(ssdocsignature);
            }





        ab.setTitle(extras.getString("full_name") + ", " + getString(R.string.notes));

    }
}
