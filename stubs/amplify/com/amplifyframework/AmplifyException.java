// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: Fehler der Amplify-Aufrufe.
package com.amplifyframework;

public class AmplifyException extends Exception {
    public AmplifyException(String message) {
        super(message);
    }
}
