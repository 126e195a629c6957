/*
 * Single-method callback that signals the splash phase has finished.
 */
package police.scanner.radio.listeners;

public interface SplashListener {
    void splashFinished();
}
