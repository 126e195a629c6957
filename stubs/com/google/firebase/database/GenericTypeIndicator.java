// Stand-in for the Firebase Realtime Database client (in-memory, single process).
package com.google.firebase.database;

/**
 * Subclass it anonymously to name a generic type for DataSnapshot.getValue, for example
 * new GenericTypeIndicator&lt;Map&lt;String, Object&gt;&gt;() {}.
 */
public abstract class GenericTypeIndicator<T> {
}
