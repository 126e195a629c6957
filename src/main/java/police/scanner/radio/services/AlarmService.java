/*
 * AlarmManager counterpart of AlarmJobService, used for versions before N. getPendingIntent and
 * isAlarmSet build the same AlarmReceiver intent with request code 0, so isAlarmSet reports
 * whether that alarm's PendingIntent exists. Each handled intent moves the stored nextAlarm
 * forward by 80 hours and may show the rating notification.
 */
package police.scanner.radio.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import police.scanner.radio.Preferences_;
import police.scanner.radio.receivers.AlarmReceiver;
import police.scanner.radio.utilities.NotificationHelper;

public class AlarmService extends IntentService {
  Preferences_ prefs;
  NotificationHelper notificationHelper;

  public AlarmService() {
    super("AlarmService");
  }

  public static PendingIntent getPendingIntent(Context context) {
    Intent intent = new Intent(context, AlarmReceiver.class);
    return PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public static boolean isAlarmSet(Context context) {
    Intent intent = new Intent(context, AlarmReceiver.class);
    // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so null means no matching
    // one exists.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_NO_CREATE);
    return pendingIntent != null;
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    prefs = new Preferences_(this);
    notificationHelper = new NotificationHelper(this.getApplicationContext());

    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(System.currentTimeMillis());
    // Starts from the stored nextAlarm, or from now if none is stored. With a stored time T, the
    // saved value becomes T + 80 hours, matching the 80-hour repeat BootReceiver sets.
    cal.setTimeInMillis(prefs.nextAlarm().getOr(cal.getTimeInMillis()));
    cal.add(Calendar.HOUR, 80);
    prefs.edit().nextAlarm().put(cal.getTimeInMillis()).apply();

    getNotification();
  }

  private void getNotification() {
    showReengagementNotification();
  }

  private void showReengagementNotification() {
    // Uses the same limit as the job path: it increments and notifies only while ratingShown is
    // false and fewer than two notifications have been shown.
    if (!prefs.ratingShown().get() && prefs.notificationsShown().get() < 2) {
      prefs.edit().notificationsShown().put(prefs.notificationsShown().get() + 1).apply();
      notificationHelper.showRatingNotification();
    }
  }
}
