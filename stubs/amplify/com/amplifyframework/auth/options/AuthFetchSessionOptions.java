// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert.
package com.amplifyframework.auth.options;

public final class AuthFetchSessionOptions {
    private final boolean forceRefresh;

    private AuthFetchSessionOptions(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public boolean getForceRefresh() {
        return forceRefresh;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean forceRefresh;

        public Builder forceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
            return this;
        }

        public AuthFetchSessionOptions build() {
            return new AuthFetchSessionOptions(forceRefresh);
        }
    }
}
