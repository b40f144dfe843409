/*
 * Uncaught-exception handler tied to one activity. On any uncaught throwable it starts
 * SetupAlarmService from the application context, finishes the activity and ends the process with
 * exit status 2.
 */
package de.jalviria.android.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.jalviria.android.Adapters.SetupAlarmService;

public class KyoExceptionHandler implements Thread.UncaughtExceptionHandler {

    String LOG_TAG = "Ky_o App";
    private Activity activity;

    public KyoExceptionHandler(Activity a) {
        activity = a;
    }

    public void uncaughtException(Thread thread, Throwable exception) {
        Context context = activity.getApplicationContext();
        Intent alarmservice = new Intent(context, SetupAlarmService.class);
        // The service start is requested before System.exit ends the process.
        context.startService(alarmservice);
        activity.finish();
        System.exit(2);
    }
}
