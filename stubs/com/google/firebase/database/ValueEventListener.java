// Stand-in for the Firebase Realtime Database client (in-memory, single process).
package com.google.firebase.database;

/** Receives the whole data of a query: once at once, then after every change. */
public interface ValueEventListener {
  void onDataChange(DataSnapshot snapshot);

  void onCancelled(DatabaseError error);
}
