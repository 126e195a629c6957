/*
 * Posts two status-bar notifications: a rating prompt that starts a service when tapped, and a
 * sleep-timer notice that opens the main activity. Each public method builds its PendingIntent,
 * makes sure the shared low-importance channel exists on Android O and later, then fills a
 * NotificationCompat builder with an icon, a title, text and auto-cancel. The rating path reads a
 * stored flag and posts only while that flag is false, whereas the sleep path posts on every call.
 * The prefs field is reassigned inside showRatingNotification, so it need not be set beforehand.
 */
package police.scanner.radio.utilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import police.scanner.radio.Preferences_;
import police.scanner.radio.R;
import police.scanner.radio.activities.MainActivity_;
import police.scanner.radio.services.RateService_;

public class NotificationHelper {

    //Ivars
    private Context mContext;
    /**
     * Package-visible so a subclass can fill it, though showRatingNotification overwrites it on
     * every call.
     */
    Preferences_ prefs;

    public NotificationHelper(Context context) {
        this.mContext = context;
    }

    /*
     * Show rating notification
     * */
    public void showRatingNotification() {

        //Build pending Intent
        PendingIntent appIntent = getPendingRatingIntent();

        //On KitKat cancel the pending intent and rebuild it
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
            // The cancelled token is replaced at once, so the notification below never carries the
            // cancelled intent.
            appIntent.cancel();
            appIntent = getPendingRatingIntent();
        }

        NotificationManager nm = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel is created only on the first call, and later calls find it by id and
            // skip creation. The builder must use this same id, since on O and later a
            // notification without a matching channel is not shown.
            if(nm.getNotificationChannel("Police Scanner") == null) {
                NotificationChannel channel = new NotificationChannel("Police Scanner", "Police Scanner", NotificationManager.IMPORTANCE_LOW);
                nm.createNotificationChannel(channel);
            }
        }

        //Build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "Police Scanner");
        builder.setSmallIcon(R.drawable.ic_stat_rating);
        builder.setContentTitle(mContext.getString(R.string.notif_rate_title));
        builder.setContentText(mContext.getString(R.string.notif_rate_text));
        builder.setAutoCancel(true);
        builder.setContentIntent(appIntent);

        //Show notification
        prefs = new Preferences_(mContext);
        // When the flag is true nothing is posted, though the channel and builder have already
        // been prepared.
        if (!prefs.ratingShown().get()) {
            // Id 1111 differs from the sleep notice's 1112, so both can be shown at once, and a
            // repost replaces only its own kind.
            nm.notify(1111, builder.build());
        }
    }

    /*
     * Return pending intent for launching our rating service
     * */
    private PendingIntent getPendingRatingIntent() {
        // Request code 111 with FLAG_UPDATE_CURRENT makes repeated calls reuse one pending intent
        // and update its extras instead of creating new ones.
        return PendingIntent.getService(mContext, 111, RateService_.intent(mContext).get(),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /*
     * Show Sleep Time Notification
     * */
    public void showSleepTimeNotification() {

        //Build pending Intent
        PendingIntent appIntent = getPendingSleepIntent();

        //On KitKat cancel the pending intent and rebuild it
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
            appIntent.cancel();
            appIntent = getPendingSleepIntent();
        }

        NotificationManager nm = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if(nm.getNotificationChannel("Police Scanner") == null) {
                NotificationChannel channel = new NotificationChannel("Police Scanner", "Police Scanner", NotificationManager.IMPORTANCE_LOW);
                nm.createNotificationChannel(channel);
            }
        }

        //Build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "Police Scanner");
        builder.setSmallIcon(R.drawable.ic_action_sleep);
        builder.setContentTitle(mContext.getString(R.string.notif_sleep_title));
        builder.setContentText(mContext.getString(R.string.notif_sleep_text));
        builder.setAutoCancel(true);
        builder.setContentIntent(appIntent);

        //Show notification
        nm.notify(1112, builder.build());
    }

    /**
     * Return pending intent for launching our main activity
     * */
    private PendingIntent getPendingSleepIntent() {
        // Request code 112 keeps this activity intent apart from the rating service intent built
        // with 111.
        return PendingIntent.getActivity(mContext, 112, MainActivity_.intent(mContext).get(),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
