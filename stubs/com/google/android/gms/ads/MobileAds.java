// Stand-in for the Google Mobile Ads SDK (not served here): no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
  /**
   * Never calls the listener, unlike the SDK, which reports completion.
   */
  public static void initialize(Context context, OnInitializationCompleteListener listener) {
  }
}
