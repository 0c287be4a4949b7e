// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: Fehler der GraphQL-API.
package com.amplifyframework.api;

import com.amplifyframework.AmplifyException;

public class ApiException extends AmplifyException {
    public ApiException(String message) {
        super(message);
    }
}
