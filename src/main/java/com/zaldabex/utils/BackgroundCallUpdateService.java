/*
 * Runs as a foreground service that shows an on-call notification whose tap opens
 * VideoCallingNewActivity, and keeps a main-thread Handler loop running until the service is
 * destroyed. onStartCommand first promotes the service to the foreground, then schedules a
 * Runnable 3 seconds later that re-posts itself every timeinterval seconds while stopService is
 * false. onDestroy sets that flag so the next run stops rescheduling. START_STICKY asks the system
 * to recreate the service if it is killed.
 */
package com.zaldabex.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.zaldabex.R;
import com.zaldabex.activities.videocallActivities.VideoCallingNewActivity;

import java.util.concurrent.TimeUnit;

public class BackgroundCallUpdateService extends Service {
    private final String TAG = "BackgroundLocation";
    private final String TAG_LOCATION = "TAG_LOCATION";
    private String strApikey;
    private String strVCSessionId;
    private String strCallerName;
    private String strAppoinmentId;
    private String strToken;
    private boolean stopService = false;
    private Context context;
    private String logId;
    private String hcpimage;
    /**
     * Seconds between runs of the Handler loop: TimeUnit.SECONDS.toMillis(180) gives 180000 ms, so
     * after the first run at 3 s the Runnable fires every 3 minutes.
     */
    long timeinterval = 180;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored here because onCreate runs before onStartCommand, and StartForeground builds its
        // Intent from this context.
        context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command; each call also schedules another Handler loop alongside any
        // already running.
        StartForeground(intent);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //also call the same runnable until the service is stopped
                if (!stopService)
                    handler.postDelayed(this, TimeUnit.SECONDS.toMillis(timeinterval));
            }
        }, 3000);
        // On a sticky restart the intent can be null; StartForeground does not read its intent
        // parameter.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "Service Stopped");
        // A Runnable already queued still runs once more, but it sees the flag and does not post
        // itself again.
        stopService = true;
        super.onDestroy();
    }

    private void StartForeground(Intent intent) {
        Intent mIntent = new Intent(context, VideoCallingNewActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse and update one
        // PendingIntent instead of creating new ones.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0,
                mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "channel_location";
        NotificationCompat.Builder mBuilder;

        // Channels exist only on API 26 and later; creating the same channel id again on later
        // starts is accepted by the platform.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(notificationChannel);

            mBuilder = new NotificationCompat.
                    Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);

        } else {
            mBuilder = new NotificationCompat.
                    Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        }
        mBuilder.setContentTitle("Chat A Doc Provider");
        mBuilder.setContentText("You are on call");
        mBuilder.setSound(RingtoneManager.getActualDefaultRingtoneUri(BackgroundCallUpdateService.this, RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher_round);
        mBuilder.setContentIntent(pendingNotificationIntent);
        Notification notification = mBuilder.build();
        // Fixed id 101 means repeated starts replace the same notification rather than adding
        // another.
        startForeground(101, notification);

    }


}
