/*
 * String constants for playback state, shared by the service, its broadcasts and callers, and
 * compared with equals. onPlayerStateChanged sets every one except ERROR.
 */
package police.scanner.radio.services;

public class PlaybackStatus {
    public static final String IDLE = "PlaybackStatus_IDLE";
    public static final String PLAYING = "PlaybackStatus_PLAYING";
    public static final String PAUSED = "PlaybackStatus_PAUSED";
    public static final String STOPPED = "PlaybackStatus_STOPPED";
    public static final String ERROR = "PlaybackStatus_ERROR";
    public static final String LOADING = "PlaybackStatus_LOADING";
}
