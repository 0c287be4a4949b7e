// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert; der Ersatz meldet immer
// überall ab.
package com.amplifyframework.auth.options;

public final class AuthSignOutOptions {
    private AuthSignOutOptions() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder globalSignOut(boolean globalSignOut) {
            return this;
        }

        public AuthSignOutOptions build() {
            return new AuthSignOutOptions();
        }
    }
}
