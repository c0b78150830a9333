// Stand-in for Firebase Auth (not served): no user ever signs in; so no user is ever made.
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getUid();
}
