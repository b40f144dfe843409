package de.jalviria.android.Adapters;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Robolectric's JobScheduler keeps the jobs that JobIntentService.enqueueWork schedules but runs
 * none: this runs one as the system would, the service's work for the intent its receiver enqueued.
 */
public final class EnqueuedWork {

    private EnqueuedWork() {}

    /** JobIntentService keeps each service's JobScheduler for the whole process; each test has its own. */
    public static void forgetSchedulers() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    /** Runs the pending job with this id; false when none is pending. */
    public static boolean run(Context context, int jobId) throws ClassNotFoundException {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        JobInfo job = scheduler.getPendingJob(jobId);
        if (job == null) return false;
        Class<?> type = Class.forName(job.getService().getClassName());
        Intent work = new Intent(context, type);
        Service service = Robolectric.buildService(type.asSubclass(Service.class), work).create().get();
        if (service instanceof ScheduledService) ((ScheduledService) service).onHandleWork(work);
        if (service instanceof SetupAlarmService) ((SetupAlarmService) service).onHandleWork(work);
        if (service instanceof ScheduledNotificationService) ((ScheduledNotificationService) service).onHandleWork(work);
        scheduler.cancel(jobId);
        return true;
    }
}
