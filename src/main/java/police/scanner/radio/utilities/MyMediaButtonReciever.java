/*
 * Subclasses the AndroidX MediaButtonReceiver without changes, inheriting its media-button
 * handling.
 */
package police.scanner.radio.utilities;

import androidx.media.session.MediaButtonReceiver;

public class MyMediaButtonReciever extends MediaButtonReceiver {
}
