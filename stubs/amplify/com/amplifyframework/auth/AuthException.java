// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: Fehler der Anmeldung.
package com.amplifyframework.auth;

import com.amplifyframework.AmplifyException;

public class AuthException extends AmplifyException {
    public AuthException(String message) {
        super(message);
    }
}
