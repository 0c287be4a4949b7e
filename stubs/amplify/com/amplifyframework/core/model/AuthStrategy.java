// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert.
package com.amplifyframework.core.model;

public enum AuthStrategy {
    OWNER
}
