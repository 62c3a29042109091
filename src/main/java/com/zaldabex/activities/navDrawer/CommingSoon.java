/*
 * Shows a placeholder screen inside the navigation-drawer shell: MainActivity's onCreate has to
 * run first so that drawer is set up, then the inflated activity_comming_soon layout is inserted
 * as drawer's first child.
 */
package com.zaldabex.activities.navDrawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.zaldabex.R;

public class CommingSoon extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_comming_soon, null, false);
        drawer.addView(contentView, 0);
    }

}
