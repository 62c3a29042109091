/*
 * Shows a list of healthcare-provider specialities as tappable rows and turns a tap into a
 * selection for the video-call request screen. onCreate inflates the layout into the inherited
 * mainview container and sets the action bar title. It then finds each row by id and attaches a
 * click listener to it. Every listener writes one localized string into the static field
 * VideoCallRequestActivity_New.KEY_HCPSelection and calls finish(), so the choice travels only
 * through that shared static field and no result Intent is set. Leaving with back writes nothing,
 * so the field keeps whatever value it held before.
 */
package com.zaldabex.activities.homehealth;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

import com.zaldabex.R;
import com.zaldabex.activities.bottomview.BottomViewActivity;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;

public class DoctorFilterActivity extends BottomViewActivity {

    private Activity mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root and attachToRoot false drops the layout root's own layout
        // params, so addView below applies mainview's default params instead.
        View contentView = inflater.inflate(R.layout.activity_doctor_filter, null, false);
        // mainview comes from BottomViewActivity; adding at index 0 places this content before any
        // children the base class already holds.
        mainview.addView(contentView, 0);
        ActionBar actionBar = getSupportActionBar();
        // Standard navigation mode removes tab or list navigation from the bar;
        // getSupportActionBar must return a bar here, so this screen's theme has to provide one.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("Select Service");
        mActivity = this;

        // Every row id looked up here must exist in activity_doctor_filter, since each lookup is
        // passed to setOnClickListener without a null check.
        LinearLayout layoutall = (LinearLayout) findViewById(R.id.all);
        LinearLayout layoutfamilyphysician = (LinearLayout) findViewById(R.id.familyphysician);
        LinearLayout layoutcardiologist = (LinearLayout) findViewById(R.id.cardiologist);

        layoutfamilyphysician.setOnClickListener(v -> {
            // The stored value is the resource text for the current locale, not an id, so whatever
            // reads KEY_HCPSelection sees language-dependent text; finish() then returns to the
            // previous screen.
            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.family_physician);
            finish();

        });

        layoutall.setOnClickListener(v -> {
            // The All row stores R.string.all through the same field, so it is one more value
            // alongside the specialities rather than a cleared selection.
            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.all);
            finish();

        });

        layoutcardiologist.setOnClickListener(v -> {
            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.cardiologist);
            finish();

        });

        // Rows are found and wired in groups of three; the grouping only affects readability,
        // since each listener touches nothing but the shared field and the activity's own
        // lifetime.
        LinearLayout layoutorthopadics = (LinearLayout) findViewById(R.id.orthopadics);
        LinearLayout layoutneurologist = (LinearLayout) findViewById(R.id.neurologist);
        LinearLayout layoutpsychiatrist = (LinearLayout) findViewById(R.id.psychiatrist);
        layoutorthopadics.setOnClickListener(v -> {

            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.ortho);
            finish();
        });


        layoutneurologist.setOnClickListener(v -> {
            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.neurologists);
            finish();

        });

        layoutpsychiatrist.setOnClickListener(v -> {

            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.psychiatrist);
            finish();
        });

        LinearLayout layoutobsandgynae = (LinearLayout) findViewById(R.id.obsandgynae);
        LinearLayout layoutradiologist = (LinearLayout) findViewById(R.id.radiologist);
        LinearLayout layoutgenralsergery = (LinearLayout) findViewById(R.id.genralsergery);
        layoutobsandgynae.setOnClickListener(v -> {

            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.obs_gynae);
            finish();
        });


        layoutradiologist.setOnClickListener(v -> {

            // Row id and string name differ here (radiologist row, radiodiagnosis text); the
            // string resource alone decides what value is stored.
            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.radiodiagnosis);
            finish();
        });

        layoutgenralsergery.setOnClickListener(v -> {

            // Row ids such as genralsergery must match the layout ids exactly as spelled, whatever
            // string resource they map to.
            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.general_surgery);
            finish();
        });

        LinearLayout layoutENT = (LinearLayout) findViewById(R.id.ENT);
        LinearLayout layouthomeopathy = (LinearLayout) findViewById(R.id.homeopathy);
        LinearLayout layoutOphthalmologist = (LinearLayout) findViewById(R.id.Ophthalmologist);

        layoutENT.setOnClickListener(v -> {

            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.ent);
            finish();

        });
        layouthomeopathy.setOnClickListener(v -> {

            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.homeopathy);
            finish();

        });

        layoutOphthalmologist.setOnClickListener(v -> {

            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.ophthalmologist);
            finish();

        });
        LinearLayout layoutDietitian = (LinearLayout) findViewById(R.id.Dietitian);
        LinearLayout layoutPediatrician = (LinearLayout) findViewById(R.id.Pediatrician);
        LinearLayout layoutGastroenterologist = (LinearLayout) findViewById(R.id.Gastroenterologist);

        layoutDietitian.setOnClickListener(v -> {

            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.dietitian);
            finish();

        });
        layoutPediatrician.setOnClickListener(v -> {

            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.pediatrician);
            finish();

        });

        layoutGastroenterologist.setOnClickListener(v -> {

            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.gastroenterologist);
            finish();

        });
        LinearLayout layoutDentist = (LinearLayout) findViewById(R.id.Dentist);
        LinearLayout layoutAyurveda = (LinearLayout) findViewById(R.id.Ayurveda);
        LinearLayout layoutOncologist = (LinearLayout) findViewById(R.id.Oncologist);
        layoutDentist.setOnClickListener(v -> {

            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.dentist);
            finish();

        });
        layoutAyurveda.setOnClickListener(v -> {

            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.ayurveda);
            finish();

        });

        layoutOncologist.setOnClickListener(v -> {

            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.oncologist);
            finish();

        });
        // Non-physician roles such as the monitoring nurse go through the same field and finish()
        // path as the doctor specialities.
        LinearLayout layoutMonitoringNurse = (LinearLayout) findViewById(R.id.MonitoringNurse);
        LinearLayout layoutMDMedicine = (LinearLayout) findViewById(R.id.MDMedicine);
        LinearLayout layoutInternalMedicine = (LinearLayout) findViewById(R.id.InternalMedicine);
        layoutMonitoringNurse.setOnClickListener(v -> {

            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.monitoring_nurse);
            finish();

        });
        layoutMDMedicine.setOnClickListener(v -> {

            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.mdmedicine);
            finish();

        });

        layoutInternalMedicine.setOnClickListener(v -> {

            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.internalmedicine);
            finish();

        });
        LinearLayout layoutPhysioTherapist = (LinearLayout) findViewById(R.id.PhysioTherapist);
        LinearLayout layoutdermatologist = (LinearLayout) findViewById(R.id.dermatologist);
        LinearLayout layouturologist = (LinearLayout) findViewById(R.id.urologist);
        layoutPhysioTherapist.setOnClickListener(v -> {

            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.physio_therapist);
            finish();

        });
        layoutdermatologist.setOnClickListener(v -> {

            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.dermatologists);
            finish();

        });

        // Last row wired; a row added to the layout later needs its own lookup and listener here,
        // or tapping it does nothing.
        layouturologist.setOnClickListener(v -> {

            VideoCallRequestActivity_New.KEY_HCPSelection = getResources().getString(R.string.urologist);
            finish();

        });
    }

    @Override
    public void onBackPressed() {
        // Only defers to the default behaviour; because no row listener ran, KEY_HCPSelection is
        // left untouched when the user backs out.
        super.onBackPressed();

    }
}
