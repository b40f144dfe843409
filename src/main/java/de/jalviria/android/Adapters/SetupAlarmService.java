package de.jalviria.android.Adapters;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import de.jalviria.android.Managers.DatabaseManager;
import de.jalviria.android.Managers.ScheduleManager;
import de.jalviria.android.Utils.ScheduleTime;
import de.jalviria.android.models.Schedule;

/**
 * Job service that re-registers the three daily schedule alarms from the stored schedule values.
 */
public class SetupAlarmService extends JobIntentService {

	String LOG_TAG = "Ky_o App";
	DatabaseManager dbManager;
	ScheduleManager scheduleManager;

	private Thread backgroundThread;
	private Context context;
	private boolean isRunning;

	/**
	 * Unique job ID for this service.
	 */
	static final int JOB_ID = 102;

	/**
	 * Convenience method for enqueuing work in to this service.
	 */
	static void enqueueWork(Context context, Intent work) {
		enqueueWork(context, SetupAlarmService.class, JOB_ID, work);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		//Called for each job event. For JobIntentService this will be one of the intents passed to enqueueWork.
		this.context = this;
		this.isRunning = false;
		runMyTaskAtBootup();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void runMyTaskAtBootup() {
		// Both managers must exist before updateScheduledAlarm, which uses them.
		dbManager = new DatabaseManager(context);
		scheduleManager = new ScheduleManager(context);
		// Each slot is read and registered on its own. The order of the three slots does not
		// depend on one another.
		updateScheduledAlarm(ScheduleTime.MORNING);
		updateScheduledAlarm(ScheduleTime.AFTERNOON);
		updateScheduledAlarm(ScheduleTime.EVENING);
	}

	/**
	 * Passes the stored schedule for one time slot to ScheduleManager.
	 */
	public void updateScheduledAlarm(ScheduleTime time) {

		Schedule schedule = dbManager.getScheduleValue(time);
		scheduleManager.setScheduleAlarmFromDb(time, schedule);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.isRunning = false;
    }

}
