/*
 * Gives typed access to the app's default SharedPreferences. Each reader method binds one key and
 * its default to a field wrapper from the AndroidAnnotations preference API, and edit() hands out
 * an editor over the same SharedPreferences whose methods bind the same keys for writing. Reads go
 * through the wrapper, as in prefs.showBanners().get(). Writes chain through the editor, as in
 * prefs.edit().showNativeFavorites().put(true).apply(). The key strings in the reader and editor
 * halves must match exactly, or a written value is never read back and the reader keeps returning
 * its default.
 */
package police.scanner.radio;

import java.util.HashSet;

public final class Preferences_
    extends org.androidannotations.api.sharedpreferences.SharedPreferencesHelper {

    /**
     * Uses the context's default shared preferences file, so any code that reads
     * PreferenceManager.getDefaultSharedPreferences with the same keys sees the same values.
     */
    public Preferences_(android.content.Context context) {
        super(android.preference.PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * A new editor is created on every call, and its pending changes are stored only when apply()
     * or commit() is called on it.
     */
    public Preferences_.PreferencesEditor_ edit() {
        return new Preferences_.PreferencesEditor_(getSharedPreferences());
    }

    /**
     * Every ad switch defaults to false, so no interstitial, native, banner or rewarded ad is
     * enabled until true has been stored under its key.
     */
    public org.androidannotations.api.sharedpreferences.BooleanPrefField showInterstitialSplash() {
        return booleanField("showInterstitialSplash", false);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField showInterstitialCodes() {
        return booleanField("showInterstitialCodes", false);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField showInterstitialFaves() {
        return booleanField("showInterstitialFaves", false);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField showInterstitialCategory() {
        return booleanField("showInterstitialCategory", false);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField showNativeList() {
        return booleanField("showNativeList", false);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField showNativeFavorites() {
        return booleanField("showNativeFavorites", false);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField showNativeLocal() {
        return booleanField("showNativeLocal", false);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField showBanners() {
        return booleanField("showBanners", false);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField showRewards() {
        return booleanField("showRewards", false);
    }

    /**
     * Defaults to a fixed desktop browser user-agent string, and userAgent has the same default,
     * so the two stay equal until one of them is written.
     */
    public org.androidannotations.api.sharedpreferences.StringPrefField webUserAgent() {
        return stringField("webUserAgent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.139 Safari/537.36");
    }

    /**
     * An empty string is the default here and for webFormData, headers, locationData,
     * locationDisplay and upgradeUrl, so a reader cannot tell an unset value from one stored as
     * empty.
     */
    public org.androidannotations.api.sharedpreferences.StringPrefField webHeaders() {
        return stringField("webHeaders", "");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefField webFormData() {
        return stringField("webFormData", "");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefField userAgent() {
        return stringField("userAgent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.139 Safari/537.36");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefField headers() {
        return stringField("headers", "");
    }

    /**
     * The default is a new empty HashSet with initial capacity 0, returned while the key is
     * absent; each call of this method builds a fresh one.
     */
    public org.androidannotations.api.sharedpreferences.StringSetPrefField blockedUrls() {
        return stringSetField("blockedUrls", new HashSet<String>(
            0));
    }

    /**
     * Zero is returned while no alarm time has been stored.
     */
    public org.androidannotations.api.sharedpreferences.LongPrefField nextAlarm() {
        return longField("nextAlarm", 0L);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefField ratingShown() {
        return booleanField("ratingShown", false);
    }

    /**
     * Starts at 0 and has no increment helper, so a caller reads the count, adds to it and puts
     * the new value itself.
     */
    public org.androidannotations.api.sharedpreferences.IntPrefField notificationsShown() {
        return intField("notificationsShown", 0);
    }

    public org.androidannotations.api.sharedpreferences.StringPrefField locationData() {
        return stringField("locationData", "");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefField locationDisplay() {
        return stringField("locationDisplay", "");
    }

    /**
     * Reads 0 while no minimum version has been stored.
     */
    public org.androidannotations.api.sharedpreferences.IntPrefField minVersion() {
        return intField("minVersion", 0);
    }

    public org.androidannotations.api.sharedpreferences.StringPrefField upgradeUrl() {
        return stringField("upgradeUrl", "");
    }

    /**
     * Editor over the same SharedPreferences as its reader. The put or remove on each field it
     * returns gives this editor back, so several changes can be chained before one apply().
     */
    public static final class PreferencesEditor_
        extends org.androidannotations.api.sharedpreferences.EditorHelper<Preferences_.PreferencesEditor_> {

        /**
         * Package-private, so editors are obtained through edit().
         */
        PreferencesEditor_(android.content.SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<Preferences_.PreferencesEditor_> showInterstitialSplash() {
            return booleanField("showInterstitialSplash");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<Preferences_.PreferencesEditor_> showInterstitialCodes() {
            return booleanField("showInterstitialCodes");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<Preferences_.PreferencesEditor_> showInterstitialFaves() {
            return booleanField("showInterstitialFaves");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<Preferences_.PreferencesEditor_> showInterstitialCategory() {
            return booleanField("showInterstitialCategory");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<Preferences_.PreferencesEditor_> showNativeList() {
            return booleanField("showNativeList");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<Preferences_.PreferencesEditor_> showNativeFavorites() {
            return booleanField("showNativeFavorites");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<Preferences_.PreferencesEditor_> showNativeLocal() {
            return booleanField("showNativeLocal");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<Preferences_.PreferencesEditor_> showBanners() {
            return booleanField("showBanners");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<Preferences_.PreferencesEditor_> showRewards() {
            return booleanField("showRewards");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<Preferences_.PreferencesEditor_> webUserAgent() {
            return stringField("webUserAgent");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<Preferences_.PreferencesEditor_> webHeaders() {
            return stringField("webHeaders");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<Preferences_.PreferencesEditor_> webFormData() {
            return stringField("webFormData");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<Preferences_.PreferencesEditor_> userAgent() {
            return stringField("userAgent");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<Preferences_.PreferencesEditor_> headers() {
            return stringField("headers");
        }

        public org.androidannotations.api.sharedpreferences.StringSetPrefEditorField<Preferences_.PreferencesEditor_> blockedUrls() {
            // A put replaces the whole stored set, so adding one URL means reading the current
            // set, building a new set with the addition and putting that.
            return stringSetField("blockedUrls");
        }

        public org.androidannotations.api.sharedpreferences.LongPrefEditorField<Preferences_.PreferencesEditor_> nextAlarm() {
            return longField("nextAlarm");
        }

        public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<Preferences_.PreferencesEditor_> ratingShown() {
            return booleanField("ratingShown");
        }

        public org.androidannotations.api.sharedpreferences.IntPrefEditorField<Preferences_.PreferencesEditor_> notificationsShown() {
            return intField("notificationsShown");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<Preferences_.PreferencesEditor_> locationData() {
            return stringField("locationData");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<Preferences_.PreferencesEditor_> locationDisplay() {
            return stringField("locationDisplay");
        }

        public org.androidannotations.api.sharedpreferences.IntPrefEditorField<Preferences_.PreferencesEditor_> minVersion() {
            return intField("minVersion");
        }

        public org.androidannotations.api.sharedpreferences.StringPrefEditorField<Preferences_.PreferencesEditor_> upgradeUrl() {
            return stringField("upgradeUrl");
        }

    }

}
