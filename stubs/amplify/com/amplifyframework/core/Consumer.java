// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: Rückruf mit einem Wert.
package com.amplifyframework.core;

public interface Consumer<T> {
    void accept(T value);
}
