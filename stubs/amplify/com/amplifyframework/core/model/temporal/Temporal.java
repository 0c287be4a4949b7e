// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: nur als Typ der Zeitstempel.
package com.amplifyframework.core.model.temporal;

public final class Temporal {
    public static final class DateTime {
    }
}
