/*
 * AndroidAnnotations subclass that only adds an intent() builder. The builder's intents target
 * RateService_ rather than the base class, so callers start the service through it.
 */
package police.scanner.radio.services;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class RateService_ extends RateService {

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, RateService_.class);
        }

    }

}
