// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: der Anbieter der Web-Anmeldung.
package com.amplifyframework.auth;

public final class AuthProvider {
    private AuthProvider() {
    }

    public static AuthProvider amazon() {
        return new AuthProvider();
    }
}
