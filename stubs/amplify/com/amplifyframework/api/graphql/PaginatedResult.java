// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: eine Seite einer Liste, mit der
// Anfrage für die nächste Seite, solange es weitere Treffer gibt.
package com.amplifyframework.api.graphql;

import java.util.Iterator;
import java.util.List;

public final class PaginatedResult<T> implements Iterable<T> {
    private final List<T> items;
    private final GraphQLRequest<PaginatedResult<T>> naechste;

    public PaginatedResult(List<T> items, GraphQLRequest<PaginatedResult<T>> naechste) {
        this.items = items;
        this.naechste = naechste;
    }

    public Iterable<T> getItems() {
        return items;
    }

    public boolean hasNextResult() {
        return naechste != null;
    }

    public GraphQLRequest<PaginatedResult<T>> getRequestForNextResult() {
        return naechste;
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
