// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert.
package com.amplifyframework.api.graphql.model;

import com.amplifyframework.api.graphql.GraphQLRequest;
import com.amplifyframework.api.graphql.PaginatedResult;
import com.amplifyframework.core.model.Model;
import com.amplifyframework.core.model.query.predicate.QueryPredicate;

public final class ModelQuery {
    private ModelQuery() {
    }

    /**
     * Keeps only the class and predicate; Amplify builds a GraphQL document.
     */
    public static <M extends Model> GraphQLRequest<PaginatedResult<M>> list(Class<M> modelClass, QueryPredicate predicate) {
        return new GraphQLRequest<>(GraphQLRequest.Art.LISTE, modelClass, null, predicate, 0);
    }
}
