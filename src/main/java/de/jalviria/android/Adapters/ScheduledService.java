/*
 * Posts the next message from the local database as a notification, or, when there is none, a
 * notification asking the user to open the app. onHandleWork runs on the JobIntentService worker
 * thread, stores the service as context and calls runMyTask. runMyTask opens a DatabaseManager and
 * asks selectNewCurrentMessage for the next message. Both notification paths share the channel
 * setup, the one-time NOTIFICATION_VERSION re-setup and notification ID 13511 with
 * ScheduledNotificationService. On tap, both open Introduction through a back stack built from
 * Main.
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
import de.jalviria.android.models.Message;

public class ScheduledService extends JobIntentService {

    /**
     * Created anew on each runMyTask call.
     */
    DatabaseManager dbManager;

    private Thread backgroundThread;
    /**
     * Assigned in onHandleWork and null before that call.
     */
    private Context context;
    private NotificationManager notifManager;
    private boolean isRunning;

    /**
     * Unique job ID for this service.
     */
    static final int JOB_ID = 104;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    static void enqueueWork(Context context, Intent work) {
        // Job ID 104 keeps all work for this class in one job, separate from the 10443 and 102
        // used by the other services.
        enqueueWork(context, ScheduledService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        //Called for each job event. For JobIntentService this will be one of the intents passed to enqueueWork.
        this.context = this;
        this.isRunning = false;
        // Runs synchronously, and the job finishes when this call returns.
        runMyTask();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void runMyTask() {
        // Uses the application context, which outlives this service, rather than the service
        // itself.
        dbManager = new DatabaseManager(context.getApplicationContext());
        // The result decides the branch below, and null means there is no message to show.
        Message msg = dbManager.selectNewCurrentMessage();
        if(msg != null) {
            triggerNotification(msg);
        } else {
            // The fallback still notifies, so each run that completes posts one notification under
            // ID 13511.
            triggerRestartNotification();
        }
    }

    private boolean triggerNotification(Message msg) {
        // Only a shortened form of this text reaches the notification, via Helper.shortenMessage
        // in the builder below.
        String content = msg.getMessage();

        final Intent notificationIntent;
        notificationIntent = new Intent(context, Introduction.class);

        notifManager= (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel ID is shared with ScheduledNotificationService.
            NotificationChannel notificationChannel = notifManager.getNotificationChannel(Constants.NOTIFICATION_CHANNEL_ID);

            // Set up the channel again once if the stored notification version is older than 1
            boolean checkVersion = true;
            try {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences(Constants.PREFERENCES, 0);
                // A missing key reads as 0. For example, 0 leads to writing 1 and recreating the
                // channel, while 1 keeps the existing channel.
                int version = prefs.getInt("NOTIFICATION_VERSION", 0);
                if(version >= 1) {
                    checkVersion = false;
                }
            } catch (Exception e) {
                // A read failure keeps any existing channel instead of setting it up again.
                checkVersion = false;
            }

            if(checkVersion) {
                try {
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences(Constants.PREFERENCES, 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("NOTIFICATION_VERSION", 1);
                    // This is the same file and key ScheduledNotificationService uses, so the
                    // first of these methods to run on a device does the re-setup and each later
                    // one skips it.
                    editor.apply();
                } catch (Exception e) {
                }
                // Forcing null makes the branch below create the channel even if it already
                // exists.
                notificationChannel = null;
            }

            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                notificationChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID, context.getResources().getString(R.string.notification_name), importance);
                notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, null);
                notificationChannel.enableVibration(true);
                // Milliseconds alternate off and on: wait 1000, then vibrate 1000.
                notificationChannel.setVibrationPattern(new long[]{1000, 1000});
                notifManager.createNotificationChannel(notificationChannel);
            }
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(Main.class);

        // A tap starts Main's declared parent chain followed by Introduction.
        stackBuilder.addNextIntent(notificationIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL_ID);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.launcher);

        // Request code 0 with FLAG_UPDATE_CURRENT means both paths in this class, which build
        // equal Introduction intents, share one PendingIntent whose extras each call replaces.
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        // DEFAULT_SOUND here, versus DEFAULT_ALL in the fallback, means only the fallback also
        // uses default vibration and lights before O; on O and newer the channel decides.
        builder
                .setAutoCancel(true)
                .setChannelId(Constants.NOTIFICATION_CHANNEL_ID)
                .setContentText(Helper.shortenMessage(content))
                .setTicker("KYŌ")
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI,AudioManager.STREAM_ALARM)
                .setVibrate(new long[]{1000, 1000})
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_ALARM)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setColor(Color.BLACK)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSmallIcon(R.mipmap.kyosmall)
                .setLargeIcon(icon)
                .setContentIntent(pendingIntent)
                .build();


        Notification notification = builder.build();
        // This is the same ID as the fallback, so a message notification replaces a pending
        // open-the-app prompt, and the reverse.
        int notifyId = 13511;
        notifManager.notify(notifyId, notification);


        return true;
    }

    /**
     * Used when no message is available. It follows the same setup as triggerNotification, with
     * fixed text from the openappnotification string.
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
