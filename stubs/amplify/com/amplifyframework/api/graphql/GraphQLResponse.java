// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: die Antwort der GraphQL-API.
package com.amplifyframework.api.graphql;

public final class GraphQLResponse<T> {
    private final T data;

    public GraphQLResponse(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
