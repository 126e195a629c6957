// Stand-in for Firebase Authentication (not served here): an anonymous user.
package com.google.firebase.auth;

public class FirebaseUser {
}
