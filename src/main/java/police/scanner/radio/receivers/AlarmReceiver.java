/*
 * Each broadcast starts AlarmService through an explicit intent naming it, and the receiver does
 * no other work.
 */
package police.scanner.radio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import police.scanner.radio.services.AlarmService;

/**
 * Receives the repeating alarm set before N and hands the work to AlarmService.
 */
public class AlarmReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    context.startService(new Intent(context, AlarmService.class));
  }
}
