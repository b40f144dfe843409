package de.jalviria.android.Managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import de.jalviria.android.Adapters.AlarmReceiver;
import de.jalviria.android.Adapters.ScheduledNotificationReceiver;
import de.jalviria.android.Utils.Constants;
import de.jalviria.android.Utils.Helper;
import de.jalviria.android.Utils.ScheduleTime;
import de.jalviria.android.models.Schedule;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

////
// MAIN
//
/**
* class handles all the alarmmanager setting and canceling. instantiate with context
*/
public class ScheduleManager {



    ////
    // PROPERTIES
    //
    String LOG_TAG = "Ky_o App";
    Context context;










    public ScheduleManager(Context context){
        // constructor. just grab the context
        this.context = context;

    }






    ////
    // HELPER
    //


    ////
    // 1 ) public methods




    /**
     * set alarm for scheduled (recurring) audioscan() / audioalarmscript()
     * this method takes day/time and 'on'/'off' data from the db schedule tables
     */
    public void setScheduleAlarmFromDb(ScheduleTime scheduletimeId, Schedule scheduleData){
        // Each schedule time maps to one request code. Re-setting the same code with
        // FLAG_UPDATE_CURRENT replaces the earlier alarm.
        int alarmid = Helper.getRequestCode(scheduletimeId);


        // Null data does nothing, and any existing alarm for this id stays in place.
        if (scheduleData != null) {
            AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            // set day/time
            Calendar calendar = Calendar.getInstance();
            int h = Helper.getHourFromAbsTime(scheduleData.getTime());
            int m = Helper.getMinFromAbsTime(scheduleData.getTime());
            calendar.set(Calendar.HOUR_OF_DAY, h);
            // Seconds and milliseconds keep their current values, because only the hour and minute
            // are set.
            calendar.set(Calendar.MINUTE, m);


            // check if the time has elapsed for this day so that tomorrow will be the first repetition
            Calendar now = Calendar.getInstance();
            // An equal or past time moves to tomorrow. For example, at 09:15 with a 08:00
            // schedule, the first trigger is tomorrow at 08:00.
            if(!now.before(calendar)) calendar.add(Calendar.DATE, 1);

            // set up the intent that has to be fired on alarm trigger (with an extra that identifies this schedule time)
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra(Constants.SCHEDULE_TIME_IDENTIFIER, Helper.getScheduleOptionValue(scheduletimeId));
            // The cancel below matches this alarm only through the same receiver class and request
            // code. Extras are not part of the match.
            PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(), alarmid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // when the schedule has been deactivated, just cancel the alarm
            if(scheduleData.getEnabled() == 0){
                alarmMgr.cancel(pIntent);
            } else {
                // set correct alarm with the pendingintent and start it
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), TimeUnit.HOURS.toMillis(24), pIntent);
            }

        }

    }

    public void scheduleAdvertisementNotification(){
        Calendar calendar = Calendar.getInstance();

        // schedule first notification at 8:30pm in 5 days, repeating every 30 days
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 30);
        calendar.add(Calendar.DATE, 5);
        // The calendar is shifted cumulatively. Called on day D, the alarms fire at 20:30 on D+5,
        // D+12, D+19 and D+26. Only the first alarm repeats.
        setAlarm(234528, calendar, 30);

        // second notification
        calendar.add(Calendar.DATE, 7);
        setAlarm(234529, calendar, null);

        // third notification
        calendar.add(Calendar.DATE, 7);
        setAlarm(234530, calendar, null);

        // last notification
        calendar.add(Calendar.DATE, 7);
        setAlarm(234531, calendar, null);
    }

    /**
     * A null days value gives a one-shot alarm. RTC does not wake the device. Exceptions are
     * swallowed, so a failure leaves no alarm.
     */
    private void setAlarm(int requestCode, Calendar calendar, Integer days){
        long when = calendar.getTimeInMillis();

        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ScheduledNotificationReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        try{
            // add the alarm
            if(days == null){
                alarmMgr.set(AlarmManager.RTC,when,pIntent);
            } else {
                alarmMgr.setRepeating(AlarmManager.RTC,when, TimeUnit.DAYS.toMillis(days),pIntent);
            }
        } catch (Exception e){
        }
    }


    private void disableAlarm(int requestCode){
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ScheduledNotificationReceiver.class);
        // Must build the same receiver intent and request code as setAlarm, or the cancel matches
        // nothing.
        PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(pIntent);

    }
    /**
     * These codes must stay in sync with scheduleAdvertisementNotification.
     */
    public void disableAdvertisementNotification(){
        disableAlarm(234528);
        disableAlarm(234529);
        disableAlarm(234530);
        disableAlarm(234531);
    }








}
