// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert.
package com.amplifyframework.auth.cognito.result;

public final class RevokeTokenError {
    private final Exception exception;

    public RevokeTokenError(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
