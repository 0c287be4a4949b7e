// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert.
package com.amplifyframework.api.graphql.model;

import com.amplifyframework.api.graphql.GraphQLRequest;
import com.amplifyframework.core.model.Model;

public final class ModelMutation {
    private ModelMutation() {
    }

    /**
     * Only the kind and the model are kept here, while Amplify builds a GraphQL document.
     */
    public static <M extends Model> GraphQLRequest<M> create(M model) {
        return new GraphQLRequest<>(GraphQLRequest.Art.ANLEGEN, model.getClass(), model, null, 0);
    }

    public static <M extends Model> GraphQLRequest<M> update(M model) {
        return new GraphQLRequest<>(GraphQLRequest.Art.AENDERN, model.getClass(), model, null, 0);
    }

    public static <M extends Model> GraphQLRequest<M> delete(M model) {
        return new GraphQLRequest<>(GraphQLRequest.Art.LOESCHEN, model.getClass(), model, null, 0);
    }
}
