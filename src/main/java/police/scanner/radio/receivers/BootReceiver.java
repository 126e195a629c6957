/*
 * On any broadcast it receives, arranges the delayed reminder. From Android N on, it schedules
 * AlarmJobService's boot job unless job 0 is already pending. On older versions it sets a
 * repeating AlarmManager alarm instead.
 */
package police.scanner.radio.receivers;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import police.scanner.radio.Preferences_;
import police.scanner.radio.services.AlarmJobService;
import police.scanner.radio.services.AlarmService;

public class BootReceiver extends BroadcastReceiver {

  Preferences_ prefs;

  @Override
  public void onReceive(Context context, Intent intent) {
    // Created before branching because setAlarm reads nextAlarm from it.
    prefs = new Preferences_(context);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      if (!AlarmJobService.isJobScheduled(context)) {
        AlarmJobService.scheduleBootJob(context);
      }
    } else {
      setAlarm(context);
    }
  }

  public void setAlarm(Context context) {
    if (!AlarmService.isAlarmSet(context)) {
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(System.currentTimeMillis());
      cal.add(Calendar.DAY_OF_MONTH, 5);

      // Uses the stored nextAlarm time when one exists; otherwise uses now plus five days.
      long time = prefs.nextAlarm().getOr(cal.getTimeInMillis());
      AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      // Repeats every 80 hours (INTERVAL_HOUR * 80) and wakes the device. It delivers the same
      // PendingIntent that isAlarmSet looks for, so a second call does not add another alarm.
      am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_HOUR * 80, AlarmService.getPendingIntent(context));
    }
  }
}
