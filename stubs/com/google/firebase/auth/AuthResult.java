// Stand-in for Firebase Auth (not served): no user ever signs in; so no result is ever made.
package com.google.firebase.auth;

public interface AuthResult {
}
