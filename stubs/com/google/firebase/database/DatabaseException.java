// Stand-in for the Firebase Realtime Database client (in-memory, single process).
package com.google.firebase.database;

/** Thrown for bad use of the database, such as data that cannot be converted to a class. */
public class DatabaseException extends RuntimeException {
  public DatabaseException(String message) {
    super(message);
  }

  public DatabaseException(String message, Throwable cause) {
    super(message, cause);
  }
}
