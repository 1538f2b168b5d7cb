/*
 * Handles incoming Firebase messages by reading title, message and two flags from the data
 * payload. Flagged messages schedule immediate sync jobs. Other messages post a system
 * notification that opens SplashActivity. On Android O and later the notification channel is
 * created before the notification is posted, because the builder targets that channel id.
 */
package es.fenvedor.intratimeroute.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.features.splash.SplashActivity;
import es.fenvedor.intratimeroute.service.SyncLastActionJob;
import es.fenvedor.intratimeroute.service.SyncUserProfileJob;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // These defaults mean a message with an empty data payload does nothing: both flags stay
        // false and the empty title fails the isEmpty check below.
        String title = "";
        String message = "";
        boolean isSync = false;
        boolean isSyncProfile = false;

        if (remoteMessage.getData().size() > 0) {

            title = remoteMessage.getData().get("title");
            message = remoteMessage.getData().get("message");
            // parseBoolean yields true only for "true" in any letter case; a missing key gives
            // null and therefore false, as does "1" or "yes".
            isSync = Boolean.parseBoolean(remoteMessage.getData().get("isSync"));
            isSyncProfile = Boolean.parseBoolean(remoteMessage.getData().get("isSyncProfile"));
        }

        // Sync requests are handled silently; only plain messages are shown
        if (isSync) syncLastAction();
        // Both flags may be set in one message; each schedules its own job, and neither stops the
        // other.
        if (isSyncProfile) syncUserProfile();
        if (!isSync && !isSyncProfile && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(message))
            showNotification(title, message);
    }

    private void showNotification(String title, String message) {

        final NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel id must match the one passed to the builder below, or on O and later the
            // notification has no valid channel and is not shown.
            NotificationChannel mChannel      =  new NotificationChannel("Intratime_route_general_notification", getString(R.string.notifications_channel_general_name), importance);
            mChannel.setDescription(getString(R.string.nots_general_channel_description));
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            // The pattern waits 0 ms, vibrates 1000 ms, pauses 500 ms, then vibrates 1000 ms. On O
            // and later this channel pattern applies instead of the builder's setVibrate.
            long[] vibrate = { 0, 1000, 500, 1000 };
            mChannel.setVibrationPattern(vibrate);
            mChannel.enableVibration(true);

            if(mNotifyManager != null){

                mNotifyManager.createNotificationChannel(mChannel);
            }
        }

        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent be sent only once, so tapping opens the splash
        // screen a single time.
        PendingIntent intent = PendingIntent.getActivity(this, 0,notificationIntent,PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Intratime_route_general_notification")
                .setVibrate(new long[]{0, 100, 100, 100, 100, 100}).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setColor(getResources().getColor(R.color.colorAccent))
                .setAutoCancel(true)
                .setContentIntent(intent);

        // The fixed notification id 0 makes each new notification replace the previous one instead
        // of stacking.
        if(mNotifyManager != null) mNotifyManager.notify(0, builder.build());
    }

    private void syncLastAction() {

        SyncLastActionJob.scheduleSyncNow(this);
    }

    private void syncUserProfile() {

        SyncUserProfileJob.scheduleSyncNow(this);
    }
}
