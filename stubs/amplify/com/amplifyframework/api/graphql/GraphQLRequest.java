// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: eine Anfrage an die
// GraphQL-API über eine Modellklasse; AWSApiPlugin führt sie gegen seine Tabelle aus.
package com.amplifyframework.api.graphql;

import com.amplifyframework.core.model.Model;
import com.amplifyframework.core.model.query.predicate.QueryPredicate;

public final class GraphQLRequest<R> {
    public enum Art { LISTE, ANLEGEN, AENDERN, LOESCHEN, ABO_AENDERUNGEN }

    public final Art art;
    public final Class<? extends Model> modelKlasse;
    /** Der Datensatz bei ANLEGEN, AENDERN und LOESCHEN */
    public final Model model;
    /** Die Bedingung bei LISTE, null für alle */
    public final QueryPredicate bedingung;
    /** Erster Treffer der Seite bei LISTE */
    public final int ab;

    public GraphQLRequest(Art art, Class<? extends Model> modelKlasse, Model model, QueryPredicate bedingung, int ab) {
        this.art = art;
        this.modelKlasse = modelKlasse;
        this.model = model;
        this.bedingung = bedingung;
        this.ab = ab;
    }
}
