/*
 * Passes each received broadcast to ScheduledNotificationService as queued work, through a fresh
 * intent without the incoming action or extras.
 */
package de.jalviria.android.Adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScheduledNotificationReceiver extends BroadcastReceiver {
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        final Intent i = new Intent(context, ScheduledNotificationService.class);
        ScheduledNotificationService.enqueueWork(context, i);
    }
}
