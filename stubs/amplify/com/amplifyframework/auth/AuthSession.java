// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: der Stand der Anmeldung.
package com.amplifyframework.auth;

public class AuthSession {
    private final boolean signedIn;

    public AuthSession(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{isSignedIn=" + signedIn + "}";
    }
}
