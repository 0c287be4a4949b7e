// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: Rückruf ohne Wert.
package com.amplifyframework.core;

public interface Action {
    void call();
}
