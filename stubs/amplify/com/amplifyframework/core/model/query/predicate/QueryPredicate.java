// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: Bedingung einer Abfrage,
// geprüft gegen einen Datensatz.
package com.amplifyframework.core.model.query.predicate;

public interface QueryPredicate {
    boolean evaluate(Object model);

    default QueryPredicate and(QueryPredicate other) {
        return model -> evaluate(model) && other.evaluate(model);
    }
}
