// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert.
package com.amplifyframework.auth.cognito.result;

public final class GlobalSignOutError {
    private final Exception exception;

    public GlobalSignOutError(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
