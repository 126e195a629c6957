/*
 * Builds and posts the foreground media notification for MyService. startNotify creates
 * PendingIntents for play/pause, stop and opening MainActivity_. On Android O and later it also
 * registers a low-importance channel. It then puts the service in the foreground with a MediaStyle
 * notification tied to the service's media session. cancelNotify leaves the foreground state and
 * removes the notification. Every post uses NOTIFICATION_ID, so each startNotify replaces the
 * notification shown before.
 */
package police.scanner.radio.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import police.scanner.radio.R;
import police.scanner.radio.activities.MainActivity_;

public class MyNotificationManager {
  /**
   * Same id is used to create the channel and to build the notification. On O and later both must
   * match for the notification to be posted.
   */
  private final String PRIMARY_CHANNEL = "PRIMARY_CHANNEL_ID";
  private final String PRIMARY_CHANNEL_NAME = "PRIMARY";
  public static final int NOTIFICATION_ID = 555;

  private MyService service;
  private Resources resources;
  private NotificationManagerCompat notificationManager;
  private String strAppName;

  /**
   * Reads the app name once here; startNotify shows it as the content text under the title.
   */
  public MyNotificationManager(MyService service) {
    this.service = service;
    resources = service.getResources();
    strAppName = resources.getString(R.string.app_name);
    notificationManager = NotificationManagerCompat.from(service);
  }

  public void startNotify(String playbackStatus, String title) {
    PendingIntent play_pauseAction = null;
    Intent serviceIntent = null;

    int flags = 0;
    // From Android S, PendingIntents must declare their mutability, so FLAG_IMMUTABLE is set
    // there. Below S, flags stay 0.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      flags = PendingIntent.FLAG_IMMUTABLE;
    }
    //Build a new notification according to the current state of the MediaPlayer
    int notificationAction = R.drawable.ic_action_pause;

    serviceIntent = MyService_.intent(service).get();
    serviceIntent.setAction("ACTION_PAUSE");
    // Request code 1 is used for the pause button shown in every state except PAUSED.
    play_pauseAction = PendingIntent.getService(service, 1, serviceIntent, flags);
    String action = "pause";

    // Any status other than PlaybackStatus.PAUSED shows the pause button.
    if (playbackStatus.equals(PlaybackStatus.PAUSED)) {
      notificationAction = R.drawable.ic_action_play;
      // In the paused state, the play button sends the same ACTION_PAUSE action under request code
      // 2. Only the icon and label differ.
      play_pauseAction = PendingIntent.getService(service, 2, serviceIntent, flags);
      action = "play";
    }

    serviceIntent = MyService_.intent(service).get();
    serviceIntent.setAction("ACTION_STOP");
    // Request code 3. This PendingIntent also serves as the MediaStyle cancel button further down.
    PendingIntent stop_sAction = PendingIntent.getService(service, 3, serviceIntent, flags);

    Intent intent = MainActivity_.intent(service).get();
    // ACTION_MAIN plus CATEGORY_LAUNCHER makes a tap on the notification open MainActivity_ the
    // way the launcher does.
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, flags);

    // Removes any notification already posted under this id before the new one is built.
    notificationManager.cancel(NOTIFICATION_ID);
    // Create a new Notification Channel
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager mNotificationManager =
          (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationChannel channel = new NotificationChannel(PRIMARY_CHANNEL,
          PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);

      channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
      // Creating a channel whose id already exists does not duplicate it, so running this on every
      // call is harmless.
      mNotificationManager.createNotificationChannel(channel);
      try {
        Thread.sleep(2000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, PRIMARY_CHANNEL)
        .setAutoCancel(false)
        .setContentTitle(title)
        .setContentText(strAppName)
        .setSmallIcon(android.R.drawable.stat_sys_headset)
        .setContentIntent(pendingIntent)
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .addAction(notificationAction, action, play_pauseAction)
        .addAction(R.drawable.ic_action_stop, "stop", stop_sAction)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setWhen(System.currentTimeMillis())
        .setStyle(
            new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(service.getMediaSession().getSessionToken())
                .setShowActionsInCompactView(0, 1)
                .setShowCancelButton(true)
                .setCancelButtonIntent(stop_sAction)
        );
    // Posts the notification and marks the service as foreground. Calling it again with the same
    // id updates the notification in place.
    service.startForeground(NOTIFICATION_ID, notificationBuilder.build());
  }

  public void cancelNotify() {
    // Passing true also removes the notification that startForeground posted.
    service.stopForeground(true);
  }

}
