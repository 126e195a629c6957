/*
 * Asks the user for a star rating in a dialog with no title and reacts to the two buttons that its
 * subclass wires up. positive() keeps the dialog open on a zero rating and shows a hint. A
 * five-star rating opens the store page for this package, and a lower rating gets a thank-you. In
 * both of those cases the preference records that the rating prompt was shown, and the dialog is
 * dismissed. On dismissal the hosting activity is told through RateDialogListener if it implements
 * it.
 */
package police.scanner.radio.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import police.scanner.radio.Preferences_;
import police.scanner.radio.R;
import police.scanner.radio.listeners.RateDialogListener;

public class RateDialog extends DialogFragment {
    /**
     * The subclass binds this to the layout's rating bar once the view exists, so positive() needs
     * the view to have been created.
     */
    RatingBar ratingBar;

    /**
     * Assigned by the subclass in onCreate before any button can call positive().
     */
    Preferences_ prefs;

    public RateDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    protected void positive() {
        // A rating of 0 leaves the dialog open so the user can pick stars. Any rating above 0 sets
        // the preference flag below.
        if(ratingBar.getRating() > 0){
            // Only exactly 5 stars opens the store. For example, 4.5 takes the thank-you branch
            // instead.
            if(ratingBar.getRating() == 5f){
                try {
                    String packageName = getActivity().getPackageName();
                    Intent rateIntent;
                    // Fall back to the web store page when no store app handles the market link
                    try {
                        rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
                        rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(rateIntent);
                    } catch (ActivityNotFoundException anfe) {
                        rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+packageName));
                        rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(rateIntent);
                    }

                    showShortToast(R.string.rate_toast);
                } catch (Exception e) {
                    showShortToast(R.string.rate_error);
                }
            }else{
                showShortToast(R.string.rate_toast_stars_thanks);
                dismiss();
            }
            prefs.edit().ratingShown().put(true).apply();
            dismiss();
        }else{
            showShortToast(R.string.rate_toast_stars);
        }


    }

    protected void negative() {
        dismiss();
    }

    protected void showShortToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();

    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        FragmentActivity activity = getActivity();
        // Only an activity that implements the listener gets the callback. Other hosts are not
        // notified.
        if (activity instanceof RateDialogListener) {
            ((RateDialogListener)activity).handleDialogClose(dialog);
        }
    }

}
