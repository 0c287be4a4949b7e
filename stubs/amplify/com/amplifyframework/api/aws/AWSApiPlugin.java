// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: die GraphQL-API über der
// Cloud-Tabelle, hier im Speicher. Jede Anfrage braucht einen angemeldeten Benutzer; die Antworten
// kommen wie bei Amplify nicht im Aufruf, sondern danach (über den Main-Looper). Eine Änderung, die
// an ihrer Bedingung scheitert (Datensatz fehlt oder gibt es schon), ist wie bei der GraphQL-API
// eine Antwort ohne Daten mit dem Fehler, kein onFailure.
package com.amplifyframework.api.aws;

import android.os.Handler;
import android.os.Looper;

import com.amplifyframework.api.ApiException;
import com.amplifyframework.api.graphql.GraphQLOperation;
import com.amplifyframework.api.graphql.GraphQLRequest;
import com.amplifyframework.api.graphql.GraphQLResponse;
import com.amplifyframework.api.graphql.PaginatedResult;
import com.amplifyframework.core.Action;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.core.Consumer;
import com.amplifyframework.core.model.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AWSApiPlugin {
    /** Treffer je Seite einer Liste */
    public static final int SEITE = 5;

    /** Die Datensätze der Cloud: id -> Datensatz, in der Reihenfolge des Anlegens */
    public final Map<String, Model> tabelle = new LinkedHashMap<>();
    private final List<Abo<?>> abos = new ArrayList<>();

    public <R> GraphQLOperation<R> query(GraphQLRequest<R> request, Consumer<GraphQLResponse<R>> onResponse, Consumer<ApiException> onFailure) {
        return ausfuehren(request, onResponse, onFailure);
    }

    public <T> GraphQLOperation<T> mutate(GraphQLRequest<T> request, Consumer<GraphQLResponse<T>> onResponse, Consumer<ApiException> onFailure) {
        return ausfuehren(request, onResponse, onFailure);
    }

    /**
     * Nach dem Start bekommt onNext jede spätere Änderung eines Datensatzes der Modellklasse, bis
     * cancel() oder abosBeenden das Abo beendet.
     */
    public <T> GraphQLOperation<T> subscribe(GraphQLRequest<T> request, Consumer<String> onStart, Consumer<GraphQLResponse<T>> onNext,
                                             Consumer<ApiException> onFailure, Action onComplete) {
        Abo<T> abo = new Abo<>(request.modelKlasse, onNext, onFailure, onComplete);
        spaeter(() -> {
            if (abo.beendet) return;
            if (!Amplify.Auth.istAngemeldet()) {
                abo.beendet = true;
                onFailure.accept(new ApiException("ApiAuthException: nicht angemeldet"));
                return;
            }
            abos.add(abo);
            onStart.accept("abo-" + System.identityHashCode(abo));
        });
        return new GraphQLOperation<>(() -> {
            abo.beendet = true;
            abos.remove(abo);
        });
    }

    /**
     * Der Server beendet alle laufenden Abos: mit dem Fehler, oder ohne Fehler (null) als
     * abgeschlossen.
     */
    public void abosBeenden(ApiException fehler) {
        for (Abo<?> abo : new ArrayList<>(abos)) {
            abo.beendet = true;
            abos.remove(abo);
            spaeter(() -> {
                if (fehler != null) abo.onFailure.accept(fehler);
                else abo.onComplete.call();
            });
        }
    }

    private <R> GraphQLOperation<R> ausfuehren(GraphQLRequest<R> request, Consumer<GraphQLResponse<R>> onResponse, Consumer<ApiException> onFailure) {
        spaeter(() -> {
            R antwort;
            try {
                antwort = antwort(request);
            } catch (ApiException e) {
                onFailure.accept(e);
                return;
            } catch (BedingungFehler e) {
                onResponse.accept(new GraphQLResponse<>(null, Collections.singletonList(new GraphQLResponse.Error(e.getMessage()))));
                return;
            }
            onResponse.accept(new GraphQLResponse<>(antwort));
        });
        // cancel() of a query or mutation does nothing in this stub: the posted step still runs
        // and still calls back, unlike Amplify, where cancel stops the pending request.
        return new GraphQLOperation<>(() -> { });
    }

    @SuppressWarnings("unchecked")
    private <R> R antwort(GraphQLRequest<R> request) throws ApiException, BedingungFehler {
        if (!Amplify.Auth.istAngemeldet())
            throw new ApiException("ApiAuthException: nicht angemeldet");
        Model model = request.model;
        switch (request.art) {
            case LISTE: {
                List<Model> treffer = new ArrayList<>();
                for (Model m : tabelle.values()) {
                    if (request.modelKlasse.isInstance(m) && (request.bedingung == null || request.bedingung.evaluate(m)))
                        treffer.add(m);
                }
                int ab = Math.min(request.ab, treffer.size());
                int bis = Math.min(ab + SEITE, treffer.size());
                // Amplify pages with an opaque nextToken, but here the next request holds the
                // offset bis into the matches counted anew; 12 matches give pages 0–5, 5–10 and
                // 10–12, and the last page has no next request.
                GraphQLRequest<R> naechste = bis < treffer.size()
                        ? new GraphQLRequest<>(GraphQLRequest.Art.LISTE, request.modelKlasse, null, request.bedingung, bis) : null;
                return (R) new PaginatedResult<>(new ArrayList<>(treffer.subList(ab, bis)), (GraphQLRequest) naechste);
            }
            case ANLEGEN:
                if (tabelle.containsKey(model.getId()))
                    throw new BedingungFehler("Datensatz gibt es schon: " + model.getId());
                tabelle.put(model.getId(), model);
                return (R) model;
            case AENDERN:
                if (!tabelle.containsKey(model.getId()))
                    throw new BedingungFehler("Datensatz fehlt: " + model.getId());
                tabelle.put(model.getId(), model);
                for (Abo<?> abo : new ArrayList<>(abos)) {
                    if (abo.modelKlasse.isInstance(model))
                        spaeter(() -> abo.melden(model));
                }
                return (R) model;
            case LOESCHEN: {
                Model geloescht = tabelle.remove(model.getId());
                if (geloescht == null)
                    throw new BedingungFehler("Datensatz fehlt: " + model.getId());
                return (R) geloescht;
            }
            default:
                throw new ApiException("Keine Abfrage: " + request.art);
        }
    }

    private static void spaeter(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static final class BedingungFehler extends Exception {
        BedingungFehler(String text) {
            super(text);
        }
    }

    private static final class Abo<T> {
        final Class<?> modelKlasse;
        final Consumer<GraphQLResponse<T>> onNext;
        final Consumer<ApiException> onFailure;
        final Action onComplete;
        boolean beendet;

        Abo(Class<?> modelKlasse, Consumer<GraphQLResponse<T>> onNext, Consumer<ApiException> onFailure, Action onComplete) {
            this.modelKlasse = modelKlasse;
            this.onNext = onNext;
            this.onFailure = onFailure;
            this.onComplete = onComplete;
        }

        @SuppressWarnings("unchecked")
        void melden(Model model) {
            if (!beendet) onNext.accept(new GraphQLResponse<>((T) model));
        }
    }
}
