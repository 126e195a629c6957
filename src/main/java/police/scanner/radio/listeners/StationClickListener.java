/*
 * Callback that receives a chosen Station together with a stream title string.
 */
package police.scanner.radio.listeners;

import police.scanner.radio.models.Station;

public interface StationClickListener {
  void onClick(String streamTitle, Station station);
}
