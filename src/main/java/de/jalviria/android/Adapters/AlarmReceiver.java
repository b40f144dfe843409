/*
 * Forwards each received broadcast to ScheduledService as queued work, using a new intent that
 * carries none of the incoming extras.
 */
package de.jalviria.android.Adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        final Intent i = new Intent(context, ScheduledService.class);
        ScheduledService.enqueueWork(context, i);
    }
}
