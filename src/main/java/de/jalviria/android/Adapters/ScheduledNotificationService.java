/*
 * Posts a promotional notification that opens an app-store page through an ACTION_VIEW intent,
 * unless Helper.subliminalAppInstalled returns true. Work arrives through enqueueWork.
 * onHandleWork runs on the JobIntentService worker thread, stores the service as context and then
 * calls runMyTask, so context must be set before either notification method runs. Each
 * notification method first makes sure the shared channel exists on Android O and newer. It then
 * builds a back stack through Main, wraps it in a PendingIntent and posts with
 * NotificationManager.notify under a fixed ID. A second method builds an open-the-app notification
 * that targets Introduction instead.
 */
package de.jalviria.android.Adapters;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import de.jalviria.android.Activities.Introduction;
import de.jalviria.android.Activities.Main;
import de.jalviria.android.Managers.DatabaseManager;
import de.jalviria.android.R;
import de.jalviria.android.Utils.Constants;
import de.jalviria.android.Utils.Helper;

public class ScheduledNotificationService extends JobIntentService {

    DatabaseManager dbManager;

    private Thread backgroundThread;
    /**
     * Assigned the service itself in onHandleWork and null until then, so runMyTask and both
     * trigger methods depend on that call order.
     */
    private Context context;
    /**
     * Fetched again at the start of each trigger method before any use.
     */
    private NotificationManager notifManager;
    private boolean isRunning;

    /**
     * Unique job ID for this service.
     */
    static final int JOB_ID = 10443;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    static void enqueueWork(Context context, Intent work) {
        // JobIntentService expects one job ID per service class; 10443 differs from
        // ScheduledService's 104 and SetupAlarmService's 102, so their work stays in separate
        // jobs.
        enqueueWork(context, ScheduledNotificationService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        //Called for each job event. For JobIntentService this will be one of the intents passed to enqueueWork.
        this.context = this;
        this.isRunning = false;
        // Runs synchronously on the worker thread, and the job counts as finished once
        // onHandleWork returns.
        runMyTask();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void runMyTask() {
        // When this check is true, the method returns early and the job ends without posting
        // anything.
        if(Helper.subliminalAppInstalled(context.getApplicationContext())) {
            return;
        }
        // The boolean result is ignored here, and triggerNotification returns true on every path
        // that reaches its end.
        triggerNotification();
    }

    private boolean triggerNotification() {

        // The intent opens this URI with whatever app on the device handles ACTION_VIEW for it.
        String intentUrlString = Constants.SUBLIMINAL_APP_STORE_URI;

        final Intent notificationIntent;
        notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.setData(Uri.parse(intentUrlString));

        notifManager= (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only on API 26 and later, so older devices skip to the builder, where the
        // sound, vibration and defaults set below apply per notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // ScheduledService uses the same channel ID, so whichever service creates the channel
            // first fixes its settings.
            NotificationChannel notificationChannel = notifManager.getNotificationChannel(Constants.NOTIFICATION_CHANNEL_ID);

            // Set up the channel again once if the stored notification version is older than 1
            boolean checkVersion = true;
            try {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences(Constants.PREFERENCES, 0);
                // A missing key reads as 0, so the re-setup path runs once. For example, a stored
                // 0 gives checkVersion true, 1 is written and the channel is created below; the
                // next run reads 1 and keeps an existing channel.
                int version = prefs.getInt("NOTIFICATION_VERSION", 0);
                if(version >= 1) {
                    checkVersion = false;
                }
            } catch (Exception e) {
                // If the preferences can't be read, any existing channel is kept and not set up
                // again.
                checkVersion = false;
            }

            if(checkVersion) {
                try {
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences(Constants.PREFERENCES, 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("NOTIFICATION_VERSION", 1);
                    // The same preferences file and key are used by every trigger method here and
                    // in ScheduledService, so whichever runs first uses up the one-time re-setup.
                    editor.apply();
                } catch (Exception e) {
                }
                // Forcing null sends control into the creation branch even when a channel with
                // this ID already exists.
                notificationChannel = null;
            }

            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                notificationChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID, context.getResources().getString(R.string.notification_name), importance);
                notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, null);
                notificationChannel.enableVibration(true);
                // The values are milliseconds that alternate off and on: wait 1000, then vibrate
                // 1000.
                notificationChannel.setVibrationPattern(new long[]{1000, 1000});
                notifManager.createNotificationChannel(notificationChannel);
            }
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The PendingIntent starts this stack: Main's declared parent chain, followed by the view
        // intent.
        stackBuilder.addParentStack(Main.class);

        stackBuilder.addNextIntent(notificationIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL_ID);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.launcher);

        // Request code 0 with FLAG_UPDATE_CURRENT makes a later call with an equal intent reuse
        // this PendingIntent and replace its extras, rather than creating a new one.
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        // Auto-cancel removes the notification when it is tapped; on O and newer the channel's
        // importance and sound take precedence over the priority and sound set here.
        builder
                .setAutoCancel(true)
                .setChannelId(Constants.NOTIFICATION_CHANNEL_ID)
                .setContentTitle(context.getResources().getString(R.string.subliminal_app_advertisement_hl))
                .setContentText(context.getResources().getString(R.string.subliminal_app_advertisement_short))
                .setTicker(context.getResources().getString(R.string.subliminal_app_advertisement_hl))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI,AudioManager.STREAM_ALARM)
                .setVibrate(new long[]{1000, 1000})
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_PROMO)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setColor(Color.BLACK)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getResources().getString(R.string.subliminal_app_advertisement)))
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSmallIcon(R.mipmap.kyosmall)
                .setLargeIcon(icon)
                .setContentIntent(pendingIntent)
                .build();


        Notification notification = builder.build();
        // This ID differs from the 13511 used by triggerRestartNotification and ScheduledService,
        // so this notification appears alongside theirs rather than replacing them.
        int notifyId = 135132;
        notifManager.notify(notifyId, notification);

        return true;
    }

    /**
     * Uses the same channel and PendingIntent setup as triggerNotification, but a tap opens
     * Introduction and the text comes from the openappnotification string.
     */
    private boolean triggerRestartNotification() {

        final Intent notificationIntent;
        notificationIntent = new Intent(context, Introduction.class);

        notifManager= (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notifManager.getNotificationChannel(Constants.NOTIFICATION_CHANNEL_ID);

            // Set up the channel again once if the stored notification version is older than 1
            boolean checkVersion = true;
            try {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences(Constants.PREFERENCES, 0);
                int version = prefs.getInt("NOTIFICATION_VERSION", 0);
                if(version >= 1) {
                    checkVersion = false;
                }
            } catch (Exception e) {
                checkVersion = false;
            }

            if(checkVersion) {
                try {
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences(Constants.PREFERENCES, 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("NOTIFICATION_VERSION", 1);
                    editor.apply();
                } catch (Exception e) {
                }
                notificationChannel = null;
            }

            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                notificationChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID, context.getResources().getString(R.string.notification_name), importance);
                notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, null);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{1000, 1000});
                notifManager.createNotificationChannel(notificationChannel);
            }
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(Main.class);

        stackBuilder.addNextIntent(notificationIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL_ID);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.launcher);

        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        // DEFAULT_ALL adds default vibration and lights to the sound on devices below O, where no
        // channel exists.
        builder
                .setAutoCancel(true)
                .setChannelId(Constants.NOTIFICATION_CHANNEL_ID)
                .setContentText(getResources().getString(R.string.openappnotification))
                .setTicker("KYŌ")
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI,AudioManager.STREAM_ALARM)
                .setVibrate(new long[]{1000, 1000})
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_ALARM)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setColor(Color.BLACK)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.kyosmall)
                .setLargeIcon(icon)
                .setContentIntent(pendingIntent)
                .build();


        Notification notification = builder.build();
        // Shares ID 13511 with ScheduledService, so a later notify under that ID from either class
        // replaces this notification.
        int notifyId = 13511;
        notifManager.notify(notifyId, notification);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.isRunning = false;
    }
}
