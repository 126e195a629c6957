package police.scanner.radio;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;

/**
 * Application class that initializes the Mobile Ads SDK and creates the
 * 'AppOpenManager' instance in onCreate.
 */

public class MyApplication extends MultiDexApplication {

    /**
     * Static so other code can reach the manager without a context; it is replaced on every
     * process start in onCreate.
     */
    public static AppOpenManager appOpenManager;
    public static boolean loading = true;

    @Override
    public void onCreate() {
        super.onCreate();

        loading = true;

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> {
        });

        appOpenManager = new AppOpenManager(this);


    }

    public AppOpenManager getAppOpenManager() {
        return appOpenManager;
    }
}
