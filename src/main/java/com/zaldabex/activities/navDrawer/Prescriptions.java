/*
 * Inflates activity_prescriptions and inserts it at index 0 of the drawer view inherited from
 * MainActivity; all other behaviour comes from MainActivity.
 */
package com.zaldabex.activities.navDrawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.zaldabex.R;

public class Prescriptions extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_prescriptions, null, false);
        drawer.addView(contentView, 0);
    }

}
