// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert.
package com.amplifyframework.api.graphql.model;

import com.amplifyframework.api.graphql.GraphQLRequest;
import com.amplifyframework.core.model.Model;

public final class ModelSubscription {
    private ModelSubscription() {
    }

    public static <M extends Model> GraphQLRequest<M> onUpdate(Class<M> modelClass) {
        return new GraphQLRequest<>(GraphQLRequest.Art.ABO_AENDERUNGEN, modelClass, null, null, 0);
    }
}
