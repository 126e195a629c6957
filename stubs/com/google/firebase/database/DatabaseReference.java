// Stand-in for the Firebase Realtime Database client (in-memory, single process).
package com.google.firebase.database;

import com.google.firebase.tasks.Task;

/** A location in the tree, such as "w_cache/12/0". */
public class DatabaseReference extends Query {

  /** Told on the main thread when a write has been applied. */
  public interface CompletionListener {
    void onComplete(DatabaseError error, DatabaseReference ref);
  }

  DatabaseReference(FirebaseDatabase db, String path) {
    super(db, path);
  }

  /** The reference at a relative path, which may hold several parts split by '/'. */
  public DatabaseReference child(String pathString) {
    // Only null is rejected here; the real client also throws for paths containing '.', '#', '$',
    // '[' or ']'.
    if (pathString == null) {
      throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
    }
    return new DatabaseReference(db, Nodes.join(path, pathString));
  }

  /** The last part of the path, or null at the root. */
  public String getKey() {
    if (path.isEmpty()) {
      return null;
    }
    return path.substring(path.lastIndexOf('/') + 1);
  }

  /**
   * Replaces the data here. Null deletes it; Maps, Lists, Strings, Booleans, Numbers and objects
   * (their public getters and fields) are accepted. Listeners hear about it on the main thread.
   * Writing null at the root also detaches every listener, which resets the database between
   * tests.
   */
  public Task<Void> setValue(Object value) {
    db.write(path, value, null, this);
    // This Task is not tied to the write here, unlike the real client's Task, which completes when
    // the write is committed.
    return new Task<Void>();
  }

  /** As setValue(value); priorities are not kept. */
  public Task<Void> setValue(Object value, Object priority) {
    return setValue(value);
  }

  public void setValue(Object value, CompletionListener listener) {
    db.write(path, value, listener, this);
  }

  /** As setValue(value, listener); priorities are not kept. */
  public void setValue(Object value, Object priority, CompletionListener listener) {
    setValue(value, listener);
  }

  @Override
  public DatabaseReference getRef() {
    return this;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof DatabaseReference && ((DatabaseReference) other).db == db
        && ((DatabaseReference) other).path.equals(path);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }

  @Override
  public String toString() {
    return "/" + path;
  }
}
