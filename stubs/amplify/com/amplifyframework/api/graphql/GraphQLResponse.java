// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: die Antwort der GraphQL-API,
// mit Daten oder, bei einem GraphQL-Fehler, ohne Daten mit den Fehlern.
package com.amplifyframework.api.graphql;

import java.util.Collections;
import java.util.List;

public final class GraphQLResponse<T> {
    private final T data;
    private final List<Error> errors;

    public GraphQLResponse(T data) {
        this(data, Collections.emptyList());
    }

    public GraphQLResponse(T data, List<Error> errors) {
        this.data = data;
        this.errors = errors;
    }

    public T getData() {
        return data;
    }

    public boolean hasData() {
        return data != null;
    }

    public List<Error> getErrors() {
        return errors;
    }

    /** Ein Fehler der GraphQL-Antwort */
    public static final class Error {
        private final String message;

        public Error(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
