/*
 * Declares the app's stored settings by name: ad switches, web request values, blocked URLs,
 * alarm, rating and notification counters, location text and upgrade data, with Preferences_
 * supplying the matching keys and defaults.
 */
package police.scanner.radio;

import java.util.Set;

public interface Preferences {

    boolean showInterstitialSplash();

    boolean showInterstitialCodes();

    boolean showInterstitialFaves();

    boolean showInterstitialCategory();

    boolean showNativeList();

    boolean showNativeFavorites();

    boolean showNativeLocal();

    boolean showBanners();

    boolean showRewards();

    String webUserAgent();

    String webHeaders();

    String webFormData();


    String userAgent();

    String headers();

    Set<String> blockedUrls();

    long nextAlarm();

    boolean ratingShown();

    int notificationsShown();

    String locationData();

    String locationDisplay();

    int minVersion();

    String upgradeUrl();
}
