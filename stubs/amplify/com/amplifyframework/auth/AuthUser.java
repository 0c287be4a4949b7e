// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: der angemeldete Benutzer.
package com.amplifyframework.auth;

public final class AuthUser {
    private final String username;

    public AuthUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
