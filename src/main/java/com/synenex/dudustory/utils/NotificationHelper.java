/*
 * Builds and posts the single ongoing media-playback notification, whose custom layouts have
 * play/pause, next, previous, mode and close buttons that send actions to PlayerService, and whose
 * title and image taps reopen MainActivity. Each sendNotification overload ends in the
 * four-argument version. That version creates a fresh Notification, fills a large and a small
 * RemoteViews through bindEvent, and posts under one fixed id, so each call replaces the last one.
 * One lazily created instance, bound to the application context, holds the NotificationManager and
 * a shown flag, and its instance methods are synchronized on it.
 */
package com.synenex.dudustory.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import com.synenex.dudustory.App;
import com.synenex.dudustory.R;
import com.synenex.dudustory.data.Audio;
import com.synenex.dudustory.service.PlayerService;
import com.synenex.dudustory.ui.home.MainActivity;

public class NotificationHelper {

    /**
     * The same id is used for notify and cancel, so a new post replaces the existing notification
     * instead of adding a second one.
     */
    public static final int notificationId = 12;

    private static NotificationHelper sInstance;

    private Context context;
    private NotificationManager notificationManager;
    /**
     * Set only after notify returns without throwing and cleared by dismiss, so it reflects only
     * posts made through this instance.
     */
    private boolean isNotificationShown = false;

    private NotificationHelper(final Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creates the instance with the application context, so it never holds an activity.
     * Synchronizing on the class stops two threads from creating two instances.
     */
    public static synchronized NotificationHelper getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationHelper(App.getApplication());
        }
        return sInstance;
    }

    /**
     * Shows the pause button, with no cover image.
     */
    public synchronized void sendNotification(Audio audio) {
        sendNotification(null, audio);
    }

    public synchronized void sendNotification(Service service, Audio audio) {
        sendNotification(service, audio, null, true);
    }

    public synchronized void sendNotification(Service service, Audio audio, Bitmap cover) {
        sendNotification(service, audio, cover, true);
    }

    /**
     * Fills one RemoteViews with the title, the play/pause state, the click actions for every
     * button and the cover. A null audio leaves the title text null. It is run on both layouts so
     * the big and small views behave alike.
     */
    private void bindEvent(RemoteViews contentView, Audio audio, Bitmap cover, boolean showPause) {
        String name = null;
        if (audio != null) {
            name = audio.name;
        }
        contentView.setTextViewText(R.id.media_notification_title, name);
        Intent intent = new Intent(context, MainActivity.class);
        // SINGLE_TOP reuses MainActivity when it is already on top instead of stacking another
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent viewIntent =
                PendingIntent.getActivity(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent intentPlay = new Intent(context, PlayerService.class);
        // When showPause is true, playback is running, so the button shows the pause icon and
        // sends the pause action. When it is false, the button shows the play icon and sends
        // resume.
        if (showPause) {
            intentPlay.setAction(PlayerService.Companion.getACTION_PAUSE());
            contentView.setImageViewResource(R.id.media_notification_play_or_pause, R.drawable.icon_notification_pause);
        } else {
            intentPlay.setAction(PlayerService.Companion.getACTION_RESUME());
            contentView.setImageViewResource(R.id.media_notification_play_or_pause, R.drawable.icon_notification_play);
        }
        PendingIntent iPlay = PendingIntent.getService(context, 1, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.media_notification_play_or_pause, iPlay);
        // 下一首
        Intent intentNext = new Intent(context, PlayerService.class);
        intentNext.setAction(PlayerService.Companion.getACTION_NEXT());
        // Request code 2 is shared by the next, previous, mode and close intents. Their
        // PendingIntents still stay apart because each Intent has a different action, and the
        // action is part of the match.
        PendingIntent iNext = PendingIntent.getService(context, 2, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.media_notification_next, iNext);
        // 上一首
        Intent intentPrev = new Intent(context, PlayerService.class);
        intentPrev.setAction(PlayerService.Companion.getACTION_PREV());
        PendingIntent iFinalPrev = PendingIntent.getService(context, 2, intentPrev, PendingIntent.FLAG_UPDATE_CURRENT);

        //循环模式
        Intent intentModel = new Intent(context, PlayerService.class);
        intentModel.setAction(PlayerService.Companion.getACTION_UPDATE_MODE());
        PendingIntent iFinalMode = PendingIntent.getService(context, 2, intentModel, PendingIntent.FLAG_UPDATE_CURRENT);

        contentView.setOnClickPendingIntent(R.id.media_notification_mode, iFinalMode);

        contentView.setOnClickPendingIntent(R.id.media_notification_prev, iFinalPrev);
        contentView.setOnClickPendingIntent(R.id.media_notification_title, viewIntent);
        contentView.setOnClickPendingIntent(R.id.media_notification_image, viewIntent);

        Intent intentClose = new Intent(context, PlayerService.class);
        intentClose.setAction(PlayerService.Companion.getACTION_EXIT());
        PendingIntent iClose =
                PendingIntent.getService(context, 2, intentClose, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.media_notification_close, iClose);
        //set exit event
        contentView.setOnClickPendingIntent(R.id.media_notification_close, iClose);
        // Without a cover bitmap, the image view keeps whatever image the layout itself declares.
        if (cover != null) {
            contentView.setImageViewBitmap(R.id.media_notification_image, cover);
        }
    }

    /**
     * Builds everything anew on each call, so the buttons always match the showPause value passed
     * in. Does nothing when the system gave no NotificationManager.
     */
    public synchronized void sendNotification(Service service, Audio audio, Bitmap cover, boolean showPause) {
        if (notificationManager != null) {

            int icon = R.drawable.icon_launcher;
            CharSequence tickerText = context.getResources().getString(R.string.app_name);
            long when = System.currentTimeMillis();

            Notification notification = new Notification(icon, tickerText, when);

            RemoteViews contentViewBig = new RemoteViews(context.getPackageName(), R.layout.media_notification_content);
            RemoteViews contentViewNormal = new RemoteViews(context.getPackageName(), R.layout.media_notification_content_small);
            //set click event
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent viewIntent = PendingIntent.getActivity(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // bigContentView exists only from API 16, so older devices get just the small layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification.bigContentView = contentViewBig;
            }
            notification.contentView = contentViewNormal;
            notification.contentIntent = viewIntent;
            // Assigning the flags this way replaces any others. FLAG_NO_CLEAR keeps the
            // notification from being removed by clear-all, so it goes away only through cancel.
            notification.flags = Notification.FLAG_NO_CLEAR;
            bindEvent(contentViewBig, audio, cover, showPause);
            bindEvent(contentViewNormal, audio, cover, showPause);
            // A failed post is only logged and leaves isNotificationShown as it was.
            try {
                notificationManager.notify(notificationId, notification);
                isNotificationShown = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels only after this instance has posted. A second call does nothing because the flag has
     * been cleared.
     */
    public synchronized void dismiss() {
        if (isNotificationShown) {
            release();
            isNotificationShown = false;
        }
    }

    public synchronized boolean isNotificationShown() {
        return isNotificationShown;
    }

    private synchronized void release() {
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }
}
