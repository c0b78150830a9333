// Stand-in for Google Sign-In (not served): no account ever signs in; so no instance is ever made.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private String id;
    private String idToken;

    private GoogleSignInAccount() {
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
