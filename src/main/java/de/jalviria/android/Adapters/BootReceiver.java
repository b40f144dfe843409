/*
 * Hands each received broadcast to SetupAlarmService as queued work; the incoming intent's action
 * and extras are not passed along.
 */
package de.jalviria.android.Adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        final Intent i = new Intent(context, SetupAlarmService.class);
        SetupAlarmService.enqueueWork(context, i);
    }
}
