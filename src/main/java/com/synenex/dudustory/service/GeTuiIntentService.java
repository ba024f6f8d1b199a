/*
 * Receives GeTui push SDK callbacks and turns pass-through message payloads into a system
 * notification. The payload bytes are decoded to text, parsed as JSON into a PushMessage, and
 * shown with its title and content. Tapping the notification opens SplashActivity with the
 * message's scheme as an extra. The client ID is kept in a static field, and the other callbacks
 * do nothing.
 */
package com.synenex.dudustory.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.synenex.dudustory.R;
import com.synenex.dudustory.data.PushMessage;
import com.synenex.dudustory.ui.SplashActivity;
import com.synenex.dudustory.utils.JSONUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GeTuiIntentService extends GTIntentService {
    private static final String TAG = "GTIntentService";
    /**
     * Latest client ID reported by the SDK, shared across the process. It is null until
     * onReceiveClientId runs.
     */
    public static String mCliendId = null;

    /**
     * Fixed ID, so each new notification replaces the one still shown instead of stacking beside
     * it.
     */
    private static final int notificationId = 100021;

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.e(TAG, "" + msg.toString());
        // new String(byte[]) decodes with the platform default charset.
        String extra = new String(msg.getPayload());
        PushMessage message = JSONUtil.toObject(extra, PushMessage.class);
        // A payload that yields no PushMessage is dropped without any notification.
        if (message != null)
            sendNotification(message);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        mCliendId = clientid;
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    /**
     * Synchronized on the service instance, so two messages build and post their notifications one
     * at a time.
     */
    public synchronized void sendNotification(PushMessage message) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplication());

        mBuilder.setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.push_small);

        Intent intent = new Intent(getApplication(), SplashActivity.class);
        intent.putExtra(SplashActivity.Companion.getPARAM_SCHEME(), message.getScheme());
        // Request code 0 makes every notification reuse one PendingIntent; FLAG_UPDATE_CURRENT
        // puts this message's scheme into it.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pendingIntent);
        Notification notification = mBuilder.build();
        // This assignment replaces every flag the builder set with just FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(notificationId, notification);
    }
}
