/*
 * AndroidAnnotations subclass that is the form of MyService the platform actually runs. init_
 * fills in prefs and the system services before MyService.onCreate runs, because that method
 * already uses telephonyManager and prefs. intent() returns a builder whose intents target this
 * subclass.
 */
package police.scanner.radio.services;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.androidannotations.api.builder.ServiceIntentBuilder;

import police.scanner.radio.Preferences_;

public final class MyService_ extends MyService {

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    private void init_() {
        prefs = new Preferences_(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void onCreate() {
        // init_ must run first, because super.onCreate registers the call listener, and the data
        // sources it sets up read prefs.
        init_();
        super.onCreate();
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MyService_.class);
        }

    }

}
