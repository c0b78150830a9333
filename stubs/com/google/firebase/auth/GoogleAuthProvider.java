// Stand-in for Firebase Auth (not served): no user ever signs in; the tokens are not checked.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com");
    }
}
