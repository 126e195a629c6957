// Stand-in for the Google Mobile Ads SDK (not served here): no ad ever fills.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<T> {
  public void onAdLoaded(T ad) {
  }

  public void onAdFailedToLoad(LoadAdError error) {
  }

  /** Reports no fill later on the main thread, never inside load(). */
  public static void reportNoFill(final AdLoadCallback<?> callback) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // Always no fill, where the SDK may load an ad.
        callback.onAdFailedToLoad(LoadAdError.NO_FILL);
      }
    });
  }
}
