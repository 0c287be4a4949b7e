// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: die Arten des Abmeldens; der
// Ersatz meldet immer vollständig ab.
package com.amplifyframework.auth.cognito.result;

import com.amplifyframework.auth.result.AuthSignOutResult;

public abstract class AWSCognitoAuthSignOutResult extends AuthSignOutResult {

    public static final class CompleteSignOut extends AWSCognitoAuthSignOutResult {
        @Override
        public String toString() {
            return "CompleteSignOut";
        }
    }

    public static final class PartialSignOut extends AWSCognitoAuthSignOutResult {
        private final HostedUIError hostedUIError;
        private final GlobalSignOutError globalSignOutError;
        private final RevokeTokenError revokeTokenError;

        public PartialSignOut(HostedUIError hostedUIError, GlobalSignOutError globalSignOutError, RevokeTokenError revokeTokenError) {
            this.hostedUIError = hostedUIError;
            this.globalSignOutError = globalSignOutError;
            this.revokeTokenError = revokeTokenError;
        }

        public HostedUIError getHostedUIError() {
            return hostedUIError;
        }

        public GlobalSignOutError getGlobalSignOutError() {
            return globalSignOutError;
        }

        public RevokeTokenError getRevokeTokenError() {
            return revokeTokenError;
        }
    }

    public static final class FailedSignOut extends AWSCognitoAuthSignOutResult {
        private final Exception exception;

        public FailedSignOut(Exception exception) {
            this.exception = exception;
        }

        public Exception getException() {
            return exception;
        }
    }
}
