// Stand-in for Firebase Auth (not served): no user ever signs in; a credential names its provider.
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }
}
