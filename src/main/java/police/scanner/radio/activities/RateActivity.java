/*
 * Hosts a rating dialog: launchDialog adds one RateDialog under the tag fragment_rate unless one
 * already exists, and handleDialogClose finishes the activity, so the activity lasts only as long
 * as its dialog.
 */
package police.scanner.radio.activities;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import police.scanner.radio.R;
import police.scanner.radio.fragments.RateDialog;
import police.scanner.radio.fragments.RateDialog_;
import police.scanner.radio.listeners.RateDialogListener;

public class RateActivity extends AppCompatActivity implements RateDialogListener {

    protected void launchDialog() {

        // A recreated activity gets its dialog back from the saved state.
        if (getSupportFragmentManager().findFragmentByTag("fragment_rate") != null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        RateDialog rFragment = RateDialog_.builder()
            .build();
        // The frameless style and theme are applied before the fragment is added, so they take
        // effect when the dialog is shown.
        rFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        // commitAllowingStateLoss lets the add go through even after state was saved, and the
        // dialog may then be missing from that saved state.
        ft
            .add(rFragment, "fragment_rate")
            .addToBackStack(null)
            .commitAllowingStateLoss();
    }

    @Override
    public void handleDialogClose(DialogInterface dialog) {
        finish();
    }
}
