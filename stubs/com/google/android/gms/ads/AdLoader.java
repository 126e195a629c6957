// Stand-in for the Google Mobile Ads SDK (not served here): no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
  /**
   * Requests nothing, unlike the SDK, so the listener is never called.
   */
  public void loadAd(AdRequest request) {
  }

  /** Nothing is ever in flight: a load ends, unfilled, as it starts. */
  public boolean isLoading() {
    return false;
  }

  public static class Builder {
    public Builder(Context context, String adUnitId) {
    }

    public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
      return this;
    }

    public AdLoader build() {
      return new AdLoader();
    }
  }
}
