/*
 * Callback contract through which a dialog reports its own closing, passing the DialogInterface.
 */
package police.scanner.radio.listeners;

import android.content.DialogInterface;

public interface RateDialogListener {
  void handleDialogClose(DialogInterface dialog);
}
