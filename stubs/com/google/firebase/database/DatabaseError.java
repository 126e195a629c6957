// Stand-in for the Firebase Realtime Database client (in-memory, single process).
package com.google.firebase.database;

/** Why a listener was cancelled or a write failed. */
public class DatabaseError {
  private final String message;
  private final Throwable cause;

  private DatabaseError(String message, Throwable cause) {
    this.message = message;
    this.cause = cause;
  }

  public static DatabaseError fromException(Throwable e) {
    return new DatabaseError(
        "User code called from the Firebase Database runloop threw an exception:\n" + e, e);
  }

  public String getMessage() {
    return message;
  }

  public DatabaseException toException() {
    return new DatabaseException("Firebase Database error: " + message, cause);
  }

  @Override
  public String toString() {
    return "DatabaseError: " + message;
  }
}
