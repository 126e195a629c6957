// Stand-in for Firebase Authentication (not served here): anonymous sign-in always succeeds.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
  private static final FirebaseAuth INSTANCE = new FirebaseAuth();
  private FirebaseUser currentUser;

  public static FirebaseAuth getInstance() {
    return INSTANCE;
  }

  public FirebaseUser getCurrentUser() {
    return currentUser;
  }

  public Task<AuthResult> signInAnonymously() {
    // Succeeds at once with no network call, unlike Firebase.
    currentUser = new FirebaseUser();
    final FirebaseUser user = currentUser;
    return Tasks.forResult(new AuthResult() {
      @Override
      public FirebaseUser getUser() {
        return user;
      }
    });
  }
}
