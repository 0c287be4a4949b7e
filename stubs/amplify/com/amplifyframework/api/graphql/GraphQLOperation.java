// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: eine laufende Anfrage oder ein
// Abo; cancel() beendet es.
package com.amplifyframework.api.graphql;

public final class GraphQLOperation<T> {
    private final Runnable abbrechen;

    public GraphQLOperation(Runnable abbrechen) {
        this.abbrechen = abbrechen;
    }

    public void cancel() {
        abbrechen.run();
    }
}
