// Stand-in for the Firebase Realtime Database client (in-memory, single process): the result of a
// write, kept in this package because GeoFire is compiled against setValue methods returning it.
package com.google.firebase.tasks;

/** An already finished, successful operation: writes to the in-memory tree never fail. */
public class Task<TResult> {
  /**
   * Always true; a real Task is complete only once its operation ends.
   */
  public boolean isComplete() {
    return true;
  }

  /**
   * Also always true; a real Task gives false after failure or cancellation.
   */
  public boolean isSuccessful() {
    return true;
  }
}
