/*
 * Shows a full-screen splash that cannot be cancelled, with a progress bar, while an interstitial
 * ad loads. init() runs once the bar is bound. It starts the ad load and a WaitForAd task that
 * fills the bar for up to about 9 seconds, and the ad's load or failure callback cancels that wait
 * early. Either way a ShowAd task then fills the bar for about one more second and calls showAd().
 * showAd() may show the ad and then tells the hosting SplashListener that the splash is done.
 */
package police.scanner.radio.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import police.scanner.radio.MyApplication;
import police.scanner.radio.Preferences_;
import police.scanner.radio.R;
import police.scanner.radio.listeners.SplashListener;

public class Splash extends DialogFragment {

    protected ProgressBar progressBar;

    Preferences_ prefs;
    private SplashListener splashListener;
    private AsyncTask adWaiter;
    private InterstitialAd mInterstitialAd;

    private boolean appOpenAvailable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.AppTheme);
        // Back press cannot close the splash; only a wait that runs its full length makes it
        // cancelable, in onPostExecute.
        setCancelable(false);

    }

    protected void init(){
        // The host activity must implement SplashListener, or this cast throws.
        splashListener = (SplashListener) getActivity();

        // This is checked only once, here. If an app-open ad is ready at this moment, showAd()
        // never shows the interstitial.
        appOpenAvailable = MyApplication.appOpenManager.isAdAvailable();

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getActivity(), getString(R.string.admob_interstitial_id), adRequest, new InterstitialAdListener());

        progressBar.setMax(100);

        adWaiter = new WaitForAd();
        adWaiter.execute();
    }

    class InterstitialAdListener extends InterstitialAdLoadCallback{
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            mInterstitialAd = interstitialAd;
            // Cancelling ends the wait early. AsyncTask then calls onCancelled instead of
            // onPostExecute, and onCancelled starts ShowAd.
            adWaiter.cancel(true);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            mInterstitialAd = null;
            adWaiter.cancel(true);
        }
    }

    /**
     * Scales each ShowAd step. At 1, the ShowAd loop sleeps 100 × 10 ms, which is about one
     * second.
     */
    int multiplier = 1;

    private class WaitForAd extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {

            // 900 steps of 10 ms make about 9 seconds. Every 10th step publishes, so the bar gains
            // 1 every 100 ms and ends near 90 of its max of 100.
            for (int i = 0; i < 900; i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // This clears the interrupt sent by cancel(true). The loop then leaves through
                    // the isCancelled check on the same pass.
                    Thread.interrupted();
                }
                if(this.isCancelled()){
                    i = 900;
                }else if(i%10==9){
                    this.publishProgress();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            if(progressBar != null){
                // Jumps the bar to 90, where a full wait would have left it, so ShowAd's ten ticks
                // end at 100.
                progressBar.setProgress(90);
            }
            new ShowAd().execute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            setCancelable(true);
            new ShowAd().execute();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            if(progressBar != null){
                progressBar.setProgress(progressBar.getProgress()+1);
            }
        }

    }
    private class ShowAd extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {

            for (int i = 0; i < 100; i++) {
                try {
                    Thread.sleep(10*multiplier);
                } catch (InterruptedException e) {
                    Thread.interrupted();
                }
                if(this.isCancelled()){
                    i = 100;
                }else if(i%10==9){
                    this.publishProgress();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A splash already being removed, or left behind by a recreated activity, neither shows
            // the ad nor notifies the listener.
            if (isRemoving() || !isAdded()) {
                return;
            }
            showAd();
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            if(progressBar != null){
                progressBar.setProgress(progressBar.getProgress()+1);
            }
        }

    }

    public void showAd(){

        // All three must hold: no app-open ad was ready at init, the interstitial loaded, and the
        // preference allows it.
        if(!appOpenAvailable && mInterstitialAd != null && prefs.showInterstitialSplash().get()){
            mInterstitialAd.show(getActivity());
        }
        // The splash is dismissed only while it is still on screen. Any exception from dismissing,
        // such as after the state was saved, is ignored.
        if (!isRemoving() && isVisible()) {
            try{
                dismiss();
            }catch (Exception ignored){

            }

        }
        // The listener is notified whether or not an ad was shown.
        if(splashListener != null){
            splashListener.splashFinished();
        }
    }
}
