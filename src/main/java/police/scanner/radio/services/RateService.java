/*
 * Service that opens the RateActivity_ screen for each intent it handles. The new-task flag is
 * needed because a service has no activity task to start into.
 */
package police.scanner.radio.services;

import android.app.IntentService;
import android.content.Intent;

import police.scanner.radio.activities.RateActivity_;

public class RateService extends IntentService {

    public RateService() {
        super("RateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent i = new Intent(this, RateActivity_.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
