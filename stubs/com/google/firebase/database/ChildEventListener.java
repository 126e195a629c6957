// Stand-in for the Firebase Realtime Database client (in-memory, single process).
package com.google.firebase.database;

/** Receives changes to the children of a query, one child at a time. */
public interface ChildEventListener {
  void onChildAdded(DataSnapshot snapshot, String previousChildName);

  void onChildChanged(DataSnapshot snapshot, String previousChildName);

  void onChildRemoved(DataSnapshot snapshot);

  void onChildMoved(DataSnapshot snapshot, String previousChildName);

  void onCancelled(DatabaseError error);
}
