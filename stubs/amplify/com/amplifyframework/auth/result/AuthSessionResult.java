// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: ein Teil der Sitzung (die
// Tokens), mit Erfolg und Wert oder ohne.
package com.amplifyframework.auth.result;

public final class AuthSessionResult<T> {
    public enum Type { SUCCESS, FAILURE }

    private final Type type;
    private final T value;

    public AuthSessionResult(Type type, T value) {
        this.type = type;
        this.value = value;
    }

    public Type getType() {
        return type;
    }

    public T getValue() {
        return value;
    }
}
