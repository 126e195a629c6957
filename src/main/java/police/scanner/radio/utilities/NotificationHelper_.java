/*
 * Final subclass created only through the static getInstance_ factories, since its constructors
 * are private. Each constructor stores the context and calls init_, which fills the inherited
 * prefs field from it. The rootFragment_ value is only stored.
 */
package police.scanner.radio.utilities;

import android.content.Context;

import police.scanner.radio.Preferences_;

public final class NotificationHelper_ extends NotificationHelper {

    private Context context_;
    private Object rootFragment_;

    private NotificationHelper_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    private NotificationHelper_(Context context, Object rootFragment) {
        super(context);
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }


    public static NotificationHelper_ getInstance_(Context context) {
        return new NotificationHelper_(context);
    }

    public static NotificationHelper_ getInstance_(Context context, Object rootFragment) {
        return new NotificationHelper_(context, rootFragment);
    }

    private void init_() {
        prefs = new Preferences_(context_);
    }

    /**
     * Only prefs is refreshed, because the parent's private mContext keeps the constructor's
     * context for building notifications.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
