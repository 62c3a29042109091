package com.zaldabex.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zaldabex.R;
import com.zaldabex.activities.videocallActivities.VideoCallAlarmActivity;

import java.util.Map;

/**
 * Receives the app's push messages. Their data says what happened in "click":
 * - "CallEnd": the doctor ended the call; Utils.callStatus becomes "CallEnd", which the ringing and
 *   call screens poll.
 * - any other message with a "Token" is an incoming call: VideoCallAlarmActivity starts with the
 *   message's data as its extras (TokboxSessionId, APIKey, Token, AppointmentId, CallerName,
 *   RingingTime, IdLog, HCPImage, click, notificationId). In the foreground it starts at once; in
 *   the background a call notification with id notificationId opens it full screen, and that
 *   screen cancels the notification.
 * A new device token is stored where the login sends it from.
 */
public class CallMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "incoming_call";

    @Override
    public void onNewToken(String token) {
        new AppPreferences(this).setFCMToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Utils.printLogs("push message " + data);
        if ("CallEnd".equalsIgnoreCase(data.get("click"))) {
            Utils.callStatus = "CallEnd";
            return;
        }
        if (!data.containsKey("Token")) {
            return;
        }
        String notificationId = data.get("notificationId");
        if (notificationId == null || !notificationId.matches("\\d+")) {
            notificationId = String.valueOf((int) (System.currentTimeMillis() % Integer.MAX_VALUE));
        }
        Intent intent = new Intent(this, VideoCallAlarmActivity.class);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.putExtra("notificationId", notificationId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (ApplicationContextProvider.IS_APP_IN_FOREGROUND) {
            startActivity(intent);
        } else {
            showCallNotification(intent, Integer.parseInt(notificationId), data.get("CallerName"));
        }
    }

    private void showCallNotification(Intent intent, int notificationId, String callerName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.incoming_calls),
                    NotificationManager.IMPORTANCE_HIGH));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(callerName == null ? getString(R.string.app_name) : callerName)
                .setContentText(getString(R.string.lbl_calling))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, true)
                .setAutoCancel(true);
        NotificationManagerCompat.from(this).notify(notificationId, builder.build());
    }
}
