/*
 * Sets up the frame that tabbed screens build on. A subclass calls super.onCreate first, because
 * mainview and bt exist only after that call, and then adds its own layout. Home and options start
 * their screens directly. The three call tabs go through openCalls, which starts
 * VideocallHistoryActivity only when the device is online and holds the camera and storage
 * permissions.
 */
package com.zaldabex.activities.bottomview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zaldabex.R;
import com.zaldabex.activities.navDrawer.OptionActivity;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;
import com.zaldabex.activities.videocallActivities.VideocallHistoryActivity;
import com.zaldabex.utils.Utils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the tabbed screens: a content container, mainview, into which each screen adds its own
 * layout at index 0, and the bottom bar bt that moves between home, the three call lists and the
 * options tab.
 */
public class BottomViewActivity extends AppCompatActivity {
    protected FrameLayout mainview;
    protected BottomNavigationView bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before the findViewById calls, or mainview and bt would be
        // null.
        setContentView(R.layout.activity_bottom_view);
        mainview = findViewById(R.id.mainview);
        bt = findViewById(R.id.bt);
        // A null tint list shows each icon in its own colours instead of one tint over all of
        // them.
        bt.setItemIconTintList(null);
        bt.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Activity activity = BottomViewActivity.this;
                switch (item.getItemId()) {
                    case R.id.bt_makeaapointment:
                        startActivity(new Intent(activity, VideoCallRequestActivity_New.class));
                        break;
                    case R.id.bt_pendingappointment:
                        openCalls("Pending");
                        break;
                    case R.id.bt_approvedappointment:
                        openCalls("Approved");
                        break;
                    case R.id.bt_calllogs:
                        openCalls("Past");
                        break;
                    case R.id.bt_options:
                        startActivity(new Intent(activity, OptionActivity.class));
                        break;
                }
                // True is returned for every id, so the tapped item always shows as selected, even
                // one that no case matches.
                return true;
            }
        });
    }

    /** Opens the call list of the given status, once online and with the call permissions. */
    private void openCalls(String status) {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!Utils.isOnline(this)) {
            Utils.showMessageDialog(this, getResources().getString(R.string.nointernate_msg));
        } else if (EasyPermissions.hasPermissions(this, perms)) {
            Intent intent = new Intent(this, VideocallHistoryActivity.class);
            intent.putExtra("appointment_status", status);
            startActivity(intent);
        } else {
            // If any permission is missing, this tap does not open the list; the request goes out
            // with the rationale text and request code 112.
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.rationale_videoCall), 112, perms);
        }
    }
}
