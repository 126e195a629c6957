/*
 * Registers itself for activity lifecycle callbacks so it always knows which activity is in front,
 * and starts an ad load as soon as it is constructed. fetchAd returns early while a request is in
 * flight or an ad is held, so at most one load runs at a time and a loaded ad is never replaced.
 * showAdIfAvailable is the one place an ad is consumed: it shows the ad, clears it and asks for
 * the next one. When no ad is held or no activity is tracked, it only requests an ad.
 */
package police.scanner.radio;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Keeps one app-open ad loaded and shows it on the activity currently in front. A shown ad is
 * dropped and a new one is requested.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {

    private final MyApplication myApplication;
    private AppOpenAd appOpenAd;
    /**
     * True from the moment a request is sent until either load callback runs, which keeps a second
     * call to fetchAd from sending a duplicate request.
     */
    private boolean isLoadingAd;
    private Activity currentActivity;

    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        myApplication.registerActivityLifecycleCallbacks(this);
        fetchAd();
    }

    private void fetchAd() {
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(myApplication, myApplication.getString(R.string.admob_app_open_id), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        isLoadingAd = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        isLoadingAd = false;
                    }
                });
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void showAdIfAvailable() {
        if (isAdAvailable() && currentActivity != null) {
            appOpenAd.show(currentActivity);
            // Cleared right after show so the same ad object is never shown twice and the fetchAd
            // below passes its guard and loads a replacement.
            appOpenAd = null;
        }
        fetchAd();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both start and resume record the activity, so the activity that most recently came
        // forward is the one an ad is shown on.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The reference is cleared only when the destroyed activity is the tracked one, so
        // destroying an activity in the background keeps the front one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
