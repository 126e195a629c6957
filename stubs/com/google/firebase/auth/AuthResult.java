// Stand-in for Firebase Authentication (not served here).
package com.google.firebase.auth;

public interface AuthResult {
  FirebaseUser getUser();
}
