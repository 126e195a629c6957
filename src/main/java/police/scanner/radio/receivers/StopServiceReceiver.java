/*
 * Stops playback by sending ACTION_STOP to MyService_ whenever its broadcast arrives.
 * scheduleSleep and cancelSleep use it as a sleep timer. Timer broadcasts carry alarm=true, which
 * also shows the sleep-time notification.
 */
package police.scanner.radio.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import police.scanner.radio.services.MyService_;
import police.scanner.radio.utilities.NotificationHelper;

public class StopServiceReceiver extends BroadcastReceiver {

  public static final int REQUEST_CODE = 333;

  @Override
  public void onReceive(Context context, Intent intent) {
    MyService_.intent(context)
        .action("ACTION_STOP")
        .start();

    if (intent.getBooleanExtra("alarm", false)) {
      new NotificationHelper(context).showSleepTimeNotification();
    }
  }

  /**
   * Builds the same class, extra and request code on every call, so cancelSleep matches the
   * PendingIntent that scheduleSleep registered. A new scheduleSleep replaces the previous timer
   * instead of adding a second one.
   */
  private PendingIntent getSleepPendingIntent(Context context) {
    Intent intent = new Intent(context, getClass());
    intent.putExtra("alarm", true);
    return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public void scheduleSleep(Context context, long delay) {
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    PendingIntent pendingIntent = getSleepPendingIntent(context);
    // delay is in minutes: a delay of 30 gives now + 30 * 60 * 1000 = now + 1,800,000 ms.
    long time = System.currentTimeMillis() + delay * 60 * 1000;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // From KitKat on, setExact is used because plain set may be deferred by the system.
      am.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    } else {
      am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }
  }

  public void cancelSleep(Context context) {
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    am.cancel(getSleepPendingIntent(context));
  }
}
