// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: die Sitzung mit den Tokens
// des Benutzer-Pools.
package com.amplifyframework.auth.cognito;

import com.amplifyframework.auth.AuthSession;
import com.amplifyframework.auth.result.AuthSessionResult;

public final class AWSCognitoAuthSession extends AuthSession {
    private final AuthSessionResult<String> userPoolTokensResult;

    public AWSCognitoAuthSession(boolean signedIn, AuthSessionResult<String> userPoolTokensResult) {
        super(signedIn);
        this.userPoolTokensResult = userPoolTokensResult;
    }

    public AuthSessionResult<String> getUserPoolTokensResult() {
        return userPoolTokensResult;
    }
}
