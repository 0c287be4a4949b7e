// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: ein Datensatz der Cloud-Tabelle.
package com.amplifyframework.core.model;

public interface Model {
    String getId();
}
