/*
 * Job-scheduler side of the rating reminder, used from Android N on. All three schedule methods
 * submit job id 0 to this service with different delay windows: 15–30 minutes, 5–6 days or 80–84
 * hours. Scheduling again therefore replaces whatever job 0 was pending. Each run schedules the
 * next 80–84 hour run, then may show a rating notification, so the jobs form an open-ended chain.
 */
package police.scanner.radio.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import java.util.concurrent.TimeUnit;

import police.scanner.radio.Preferences_;
import police.scanner.radio.utilities.NotificationHelper;

public class AlarmJobService extends JobService {
  Preferences_ prefs;
  NotificationHelper notificationHelper;

  /**
   * Checks only id 0, which is the id every schedule method here uses.
   */
  public static boolean isJobScheduled(Context context) {
    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    return scheduler.getPendingJob(0) != null;
  }

  public static void scheduleFirstJob(Context context) {
    ComponentName componentName = new ComponentName(context, AlarmJobService.class);
    // The job may run anywhere from 15 minutes to 30 minutes after scheduling.
    JobInfo info = new JobInfo.Builder(0, componentName)
        .setMinimumLatency(TimeUnit.MINUTES.toMillis(15))
        .setOverrideDeadline(TimeUnit.MINUTES.toMillis(30))
        .build();

    JobScheduler scheduler = context.getSystemService(JobScheduler.class);
    scheduler.schedule(info);
  }

  public static void scheduleBootJob(Context context) {
    ComponentName componentName = new ComponentName(context, AlarmJobService.class);
    // Window of 5 to 6 days, which matches the five-day first delay BootReceiver uses on older
    // versions.
    JobInfo info = new JobInfo.Builder(0, componentName)
        .setMinimumLatency(TimeUnit.DAYS.toMillis(5))
        .setOverrideDeadline(TimeUnit.DAYS.toMillis(6))
        .build();

    JobScheduler scheduler = context.getSystemService(JobScheduler.class);
    scheduler.schedule(info);
  }

  public static void scheduleJob(Context context) {
    ComponentName componentName = new ComponentName(context, AlarmJobService.class);
    // Window of 80 to 84 hours, which matches the 80-hour repeat of the AlarmManager path.
    JobInfo info = new JobInfo.Builder(0, componentName)
        .setMinimumLatency(TimeUnit.HOURS.toMillis(80))
        .setOverrideDeadline(TimeUnit.HOURS.toMillis(84))
        .build();

    JobScheduler scheduler = context.getSystemService(JobScheduler.class);
    scheduler.schedule(info);
  }

  @Override
  public boolean onStartJob(final JobParameters jobParameters) {
    // Both fields must be set before getNotification, which reads prefs and posts through
    // notificationHelper.
    prefs = new Preferences_(this);
    notificationHelper = new NotificationHelper(this.getApplicationContext());
    // Rescheduling before the notification check keeps the chain going even when no notification
    // is shown.
    AlarmJobService.scheduleJob(this.getApplicationContext());

    getNotification();

    // All of the work is done by now.
    return false;
  }

  @Override
  public boolean onStopJob(JobParameters jobParameters) {
    return true;
  }

  private void getNotification() {
    showReengagementNotification();
  }

  private void showReengagementNotification() {
    // Allows at most two notifications. When notificationsShown is 0 or 1, it increments the
    // counter and posts a notification. At 2, or once ratingShown is true, it does nothing.
    if (!prefs.ratingShown().get() && prefs.notificationsShown().get() < 2) {
      prefs.edit().notificationsShown().put(prefs.notificationsShown().get() + 1).apply();
      notificationHelper.showRatingNotification();
    }
  }
}
