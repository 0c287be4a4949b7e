// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert.
package com.amplifyframework.auth.result;

public abstract class AuthSignOutResult {
}
