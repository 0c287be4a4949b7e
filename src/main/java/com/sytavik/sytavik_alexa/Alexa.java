/*
 * Keeps a per-owner copy of configured devices in sync with an Amplify GraphQL backend signed in
 * through Cognito, and delivers backend device updates to a callback. initialize configures
 * Amplify once and stores the application context that owner persistence needs. start resolves the
 * owner (given or last saved), checks the auth session, opens an onUpdate subscription for Device
 * records and arms a watchdog. Errors, completion or five minutes of silence cancel the
 * subscription and post one jittered exponential-backoff reconnect on the main looper, optionally
 * after a forced session refresh; stop sets a flag that all these paths check. updateDatabase and
 * updateValue read and write owner rows page by page, and the static login and signOut wrap
 * Amplify Auth.
 */
package com.sytavik.sytavik_alexa;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.api.aws.AWSApiPlugin;
import com.amplifyframework.api.graphql.GraphQLOperation;
import com.amplifyframework.api.graphql.GraphQLRequest;
import com.amplifyframework.api.graphql.PaginatedResult;
import com.amplifyframework.api.graphql.model.ModelMutation;
import com.amplifyframework.api.graphql.model.ModelQuery;
import com.amplifyframework.api.graphql.model.ModelSubscription;
import com.amplifyframework.auth.AuthProvider;
import com.amplifyframework.auth.AuthSession;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.auth.cognito.AWSCognitoAuthSession;
import com.amplifyframework.auth.cognito.result.AWSCognitoAuthSignOutResult;
import com.amplifyframework.auth.cognito.result.GlobalSignOutError;
import com.amplifyframework.auth.cognito.result.HostedUIError;
import com.amplifyframework.auth.cognito.result.RevokeTokenError;
import com.amplifyframework.auth.options.AuthFetchSessionOptions;
import com.amplifyframework.auth.options.AuthSignOutOptions;
import com.amplifyframework.auth.result.AuthSessionResult;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.core.Consumer;
import com.amplifyframework.datastore.generated.model.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

class Alexa {

    static final String TAG = "Alexa--> ";
    public static final boolean DIRECTION_TO_sytaVik = true; // true = zu sytaVik, false = von sytaVik

    /**
     * Set only by start; until then updateDatabase, updateValue and createDevice find it null and
     * return early through checkOwner.
     */
    private String owner = null;
    /**
     * Assigned only in initialize; getLastOwner tolerates null here, but saveOwner does not, so
     * initialize must have run before start is called with a non-null owner.
     */
    static Context applicationContext;

    // ====== Subscription-Handling ======
    private final AtomicReference<GraphQLOperation<Device>> subscriptionRef = new AtomicReference<>(null);
    /**
     * Static, so each new Alexa instance replaces the callback for all instances; the static
     * newLogin reads it, and every use checks it for null.
     */
    private static ServiceFramework.AlexaFuktion fknServiceFramwork = null;
    /**
     * All reconnect and watchdog runnables are posted here and run on the main thread; stop clears
     * everything posted through it at once.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ====== Autoreconnect ======
    private final Object subLock = new Object();
    /**
     * Volatile because Amplify callbacks and handler runnables on other threads read it; once
     * true, no new subscription or reconnect is started until start resets it.
     */
    private volatile boolean stopping = false;
    /**
     * Ensures at most one reconnect is pending; cleared when the posted runnable runs, when a
     * subscription is established, and in cancelReconnectAndTimers.
     */
    private volatile boolean reconnectScheduled = false;
    /**
     * Backoff attempt counter; it keeps growing across failed attempts and is reset to 0 only when
     * a subscription reports it is established.
     */
    private int retry = 0;

    private static final int BACKOFF_BASE_MS = 1_000; // Start: 1s
    private static final int BACKOFF_MAX_MS  = 60_000; // max 60s
    private static final double JITTER_PCT   = 0.2; // ±20%
    // ====== PArameter aus .JSON Datei ======
    private final ParameterAlexa parameter;

    /*---------------------------------------------------------------------------------------------
        Konstruktor
    ---------------------------------------------------------------------------------------------*/
    Alexa(ParameterAlexa p, ServiceFramework.AlexaFuktion fkn) {
        // Stored in the static field, so it also replaces the callback seen by any other instance.
        fknServiceFramwork = fkn;
        // A null argument falls back to a default ParameterAlexa, so later code reads parameter
        // without a null check.
        parameter = (p != null) ? p : new ParameterAlexa();
    }

    /**
     * speichere owner
     * @param owner owner jeweils des letzen erfolgreichen logins
     */
    public static void saveOwner(String owner) {
        // No null guard on applicationContext here; apply writes the value asynchronously, so a
        // crash right after may lose it.
        SharedPreferences prefs = applicationContext.getSharedPreferences("sytavik_prefs_user", Context.MODE_PRIVATE);
        prefs.edit()
                .putString("owner", owner)
                .apply();
    }

    /**
     * hole letzten erfolgreichen Owner
     * @return owner jeweils des letzen erfolgreichen logins
     */
    public static String getLastOwner() {
        // Returns null when initialize has not yet stored a context, which start treats like
        // having no saved owner.
        if (applicationContext == null) return null;
        SharedPreferences prefs = applicationContext.getSharedPreferences("sytavik_prefs_user", Context.MODE_PRIVATE);
        return prefs.getString("owner", null);
    }

    /*---------------------------------------------------------------------------------------------
        Starte, stoppe, hole Subscription
    ---------------------------------------------------------------------------------------------*/
    /**
     * Startet Subscription und Watchdog für den owner.
     * Ist owner null, wird der zuletzt gespeicherte owner genommen.
     * @param owner owner des aktuellen logins
     * @param onSend  Callback für einzelne Devices: (id, wert) where id is a parameter[id], wert is the value
     */
    void start(String owner, Consumer<Pair<Integer, String>> onSend) {
        MainApplication.Logger.info( "Alexa--> start, user={}" , owner);
        // A missing owner falls back to the last one saved; if that is missing too, nothing is
        // started and no watchdog is armed.
        if (owner == null) {
            MainApplication.Logger.error( "Alexa--> start: nicht möglich da owern == null" );
            owner = getLastOwner();
            if (owner == null) {
                MainApplication.Logger.error( "Alexa--> start: nicht möglich da immer noch owern == null" );
                return;
            }
            MainApplication.Logger.warn( "Alexa--> start: ersatzowner genommen = {}" ,owner);
        } else {
            // An explicit owner is persisted so that a later start(null) can reuse it.
            saveOwner(owner);
        }
        this.owner = owner;
        // Cleared so that an earlier stop no longer blocks subscribing and reconnecting.
        stopping = false;
        // The auth check is asynchronous; the watchdog below is armed right away, whether or not
        // the subscription ends up starting.
        ensureAuthThenStartSubscription(owner, onSend);
        startWatchdog(owner, onSend);

        MainApplication.Logger.info( "Alexa--> start: OUT.");
    }

    /**
     * stoppt Subscription, geplante Reconnects und Watchdog
     */
    void stop() {
        MainApplication.Logger.info( "Alexa--> stop: IN.");
        // Set before cancelling so that callbacks still in flight, such as a subscription error,
        // see it and do not schedule new work.
        stopping = true;
        cancelReconnectAndTimers();
        stopDeviceSubscription();
        MainApplication.Logger.info( "Alexa--> stop: OUT.");
    }

    /**
     * liefere subscription zurück.
     * @return subscription
     */
    public GraphQLOperation<Device> getSubscription() {
        // Null while no subscription is open, including between a failure and the next reconnect.
        return subscriptionRef.get();
    }

    /**
     * lösche subscription
     */
    public void delSubscription() {
        // Unlike stop, this neither sets stopping nor clears the handler, so an already pending
        // reconnect can still open a new subscription.
        stopDeviceSubscription();
    }

    /*---------------------------------------------------------------------------------------------
        Amplify-Initialisierung
    ---------------------------------------------------------------------------------------------*/
    private static final Object LOCK = new Object();
    /**
     * Volatile flag for double-checked initialization together with LOCK.
     */
    private static volatile boolean AMPLIFY_READY = false;

    /**
     * Initialisiere Amplify, wenn nötig, und logge die aktuelle Session einmal.
     * @param application Application
     */
    public static void initialize(Application application) {
        // Fast path without locking once configured.
        if (AMPLIFY_READY) {
            MainApplication.Logger.info( "Alexa--> Amplify already configured – skip.");
            return;
        }
        synchronized (LOCK) {
            // Re-checked inside the lock because another thread may have finished configuring
            // while this one waited.
            if (AMPLIFY_READY) return;
            try {
                // The context is stored before configure, so owner persistence works even if
                // configuration then throws; the flag then stays false and a later call tries
                // again.
                applicationContext = application.getApplicationContext();
                Amplify.addPlugin(new AWSCognitoAuthPlugin());
                Amplify.addPlugin(new AWSApiPlugin());
                Amplify.configure(applicationContext);
                AMPLIFY_READY = true;
                MainApplication.Logger.info("Alexa--> Amplify configured");

                // This session fetch only logs the current state; nothing waits for it.
                Amplify.Auth.fetchAuthSession(
                        (AuthSession session) -> MainApplication.Logger.info( "Alexa--> Session: {}" ,session),
                        error -> MainApplication.Logger.error( "Alexa--> Session error", error)
                );
            } catch (AmplifyException e) {
                MainApplication.Logger.error( "Alexa--> Amplify init failed", e);
            }
        }
    }

    /*---------------------------------------------------------------------------------------------
        Auth Fetchen / Starte Subscription
    ---------------------------------------------------------------------------------------------*/
    /**
     * Prüfe, ob Session gegeben, wenn nicht, wird Subscribe gar nicht versucht.
     * Sonst: starte subscription
     *
     * @param owner owner des aktuellen logins
     * @param onSend  Callback für einzelne Devices: (id, wert) where id is a parameter[id], wert is the value
     */
    public void ensureAuthThenStartSubscription(String owner, Consumer<Pair<Integer, String>> onSend) {
        // Signed in leads to subscribing; not signed in or a fetch error only reports a needed
        // login through newLogin, and no reconnect is scheduled from here.
        Amplify.Auth.fetchAuthSession(
                session -> {
                    if (session.isSignedIn()) {
                        startDeviceSubscription(owner, onSend);
                        MainApplication.Logger.info( "Alexa--> angemeldet session.isSignedIn()");
                    } else {
                        MainApplication.Logger.info( "Alexa--> Nicht angemeldet – Subscription ohne Login/IAM nicht möglich.");
                        newLogin();
                    }
                },
                e -> {
                    MainApplication.Logger.error( "Alexa--> fetchAuthSession failed", e);
                    newLogin();
                }
        );
    }

    /**
     * Neue Subscription starten, schutz gegen mehrfachstart enthalten
     *
     * @param owner owner des login (als String)
     * @param onSend      Callback an Service-Framework je Device
     */
    public void startDeviceSubscription( String owner, Consumer<Pair<Integer, String>> onSend) {
        // A late auth callback or reconnect after stop ends here without subscribing.
        if (stopping) return;
        if (owner == null || owner.trim().isEmpty()) {
            MainApplication.Logger.error( "Alexa--> startDeviceSubscription: owner null/leer -> starte nicht");
            return; // NICHT einfach retry planen, sonst endlosschleife
        }

        // subLock makes the check and the store of subscriptionRef one step with
        // stopDeviceSubscription, so a second start while one is open returns instead of opening a
        // duplicate.
        synchronized (subLock) {
            if (subscriptionRef.get() != null) {
                MainApplication.Logger.info( "Alexa--> Subscription existiert bereits.");
                return;
            }

            MainApplication.Logger.info( "Alexa--> Starting subscription... owner={}", owner);

            // subscribe returns the operation at once; the four callbacks run later, possibly on
            // other threads, which is why the shared fields they touch are volatile or atomic.
            GraphQLOperation<Device> op = Amplify.API.subscribe(
                    ModelSubscription.onUpdate(Device.class),
                    started -> {
                        // A successful connection resets backoff, so the next failure starts again
                        // at attempt 1 (about 2 s).
                        retry = 0;
                        reconnectScheduled = false;
                        // Wie beim ersten Abo zählt die Stille erst ab der ersten Nachricht.
                        lastMessageTs = 0L;
                        MainApplication.Logger.info("Alexa--> Subscription established");
                    },
                    resp -> {
                        try {
                            // Updated for every message, also those later dropped for a null
                            // payload or another owner, so the watchdog measures channel traffic,
                            // not relevant updates.
                            lastMessageTs = System.currentTimeMillis();
                            Device d = resp.getData();
                            if (d == null) return;
                            // The subscription covers updates of all Device rows, so the owner is
                            // filtered here, ignoring case; a row with a null owner never matches
                            // and is dropped.
                            if (!owner.equalsIgnoreCase(d.getOwner())) return;
                            onDataReceived(d, onSend);
                        } catch (Throwable t) {
                            // WICHTIG: in onNext keine Exceptions nach oben lassen
                            MainApplication.Logger.error("Alexa--> onNext crashed", t);
                        }
                    },
                    err -> {
                        MainApplication.Logger.error( "Alexa--> Subscription failed", err);
                        stopDeviceSubscription();            // IMMER einmal canceln
                        // An error reconnects with a forced session refresh first, assuming
                        // expired tokens may be the cause; normal completion below resubscribes
                        // without refreshing.
                        scheduleReconnect(owner, onSend, true);
                    },
                    () -> {
                        MainApplication.Logger.info( "Alexa--> Subscription completed.");
                        stopDeviceSubscription();            // IMMER einmal canceln
                        scheduleReconnect(owner, onSend, false);
                    }
            );

            // Stored so stopDeviceSubscription can cancel it and the null check above refuses a
            // second start.
            subscriptionRef.set(op);
        }
    }

    /**
     * Beendet die laufende Subscription (idempotent). Alte subscribtion wird somit canceled
     */
    public void stopDeviceSubscription() {
        synchronized (subLock) {
            // getAndSet under the lock makes repeated calls harmless: only the first finds an
            // operation to cancel, and any exception from cancel is swallowed.
            GraphQLOperation<Device> op = subscriptionRef.getAndSet(null);
            if (op != null) {
                try { op.cancel(); } catch (Throwable ignored) {}
            }
        }
    }

    /**
     * Planen, versuche wieder zu subscriben
     * @param owner owner des login (als String)
     * @param onSend Callback an Service-Framework
     * @param forceRefresh (true) => erst forceRefresh, dann restart
     */
    private void scheduleReconnect( String owner, Consumer<Pair<Integer, String>> onSend, boolean forceRefresh) {
        // Error, completion and watchdog all call this; after stop they are ignored.
        if (stopping) return;

        synchronized (subLock) {
            // Several triggers may fire for one outage; only the first schedules, the rest return.
            if (reconnectScheduled) {
                MainApplication.Logger.info("Alexa--> Reconnect already scheduled -> skip.");
                return;
            }
            reconnectScheduled = true;
        }

        int attempt = ++retry;
        // The delay doubles per attempt with a 60 s cap: attempt 1 gives 1000*2 = 2000 ms, attempt
        // 5 gives 32000 ms, attempt 6 would give 64000 and is capped at 60000; the shift is
        // limited to 10 so the product cannot overflow.
        long base = Math.min(BACKOFF_MAX_MS, BACKOFF_BASE_MS * (1L << Math.min(10, attempt)));
        long jitter = (long) (base * JITTER_PCT);
        // Uniform in [base - jitter, base + jitter): for attempt 1, 2000 ms base and 400 ms jitter
        // give 1600 to 2400 ms; at the cap, 48000 to 72000 ms.
        long delay = base - jitter + (long) (Math.random() * (2 * jitter));

        MainApplication.Logger.info( "Alexa--> Reconnect in {} ms (attempt={})", delay, attempt);

        // Runs on the main thread; stop removes it with all other handler callbacks before it
        // fires.
        mainHandler.postDelayed(() -> {
            if (stopping) return;
            // Cleared before the attempt so that a failure of this very attempt can schedule the
            // next one.
            reconnectScheduled = false;

            if (forceRefresh) {
                // If the refresh fails or the user is no longer signed in, another forced
                // reconnect is scheduled with a longer delay, so attempts continue until a
                // subscription is established or stop is called.
                forceRefreshSessionThen(
                        () -> startDeviceSubscription(owner, onSend),
                        () -> scheduleReconnect(owner, onSend, true)
                );
            } else {
                startDeviceSubscription(owner, onSend);
            }
        }, delay);
    }

    /**
     * forceRefresh
     * @param onSuccess was
     * @param onFailure zu verfahren
     */
    private void forceRefreshSessionThen( Runnable onSuccess, Runnable onFailure) {
        // forceRefresh makes Amplify renew the tokens instead of returning cached ones.
        Amplify.Auth.fetchAuthSession(
                AuthFetchSessionOptions.builder().forceRefresh(true).build(),
                session -> {
                    boolean signedIn = session.isSignedIn();
                    MainApplication.Logger.info( "Alexa--> Session refreshed. signedIn={}", signedIn);
                    // Not signed in both reports a needed login and runs onFailure, so reconnect
                    // attempts keep running while waiting for a new login.
                    if (!signedIn) {
                        newLogin();
                        onFailure.run();
                    } else {
                        onSuccess.run();
                    }
                },
                e -> {
                    MainApplication.Logger.error( "Alexa--> forceRefresh fetchAuthSession failed", e);
                    onFailure.run();
                }
        );
    }

    /**
     * Timer canceln
     */
    private void cancelReconnectAndTimers() {
        // Besides the watchdog, removeCallbacksAndMessages(null) drops every pending reconnect
        // runnable; clearing the flag lets a later start schedule reconnects again.
        reconnectScheduled = false;
        stopWatchdog();

        mainHandler.removeCallbacksAndMessages(null);
    }

    /*---------------------------------------------------------------------------------------------
        Timer Ueberwachung Verlust von Kanälen
    ---------------------------------------------------------------------------------------------*/
    private static final long WATCHDOG_INTERVAL_MS = 60_000;
    private static final long STALE_AFTER_MS = 5 * 60_000;
    private static final boolean WATCHDOG_ENABLED = true;

    /**
     * 0 means no message since the subscription was (re)established; the watchdog skips that case,
     * so a subscription that never receives anything is never judged stale.
     */
    private volatile long lastMessageTs = 0L;
    /**
     * Non-null means a watchdog chain is armed; stopWatchdog resets it so a later start can arm a
     * new one.
     */
    private Runnable watchdogRunnable;

    /**
     * Starte Ueberwachung Verlust von Kanal
     * @param owner owner des login (als String)
     * @param onSend Callback an Service-Framework
     */
    private void startWatchdog(String owner, Consumer<Pair<Integer, String>> onSend){
        // Repeated start calls reuse the running watchdog instead of starting a second chain.
        if (watchdogRunnable != null) return;
        watchdogRunnable = new Runnable() {
            @Override public void run() {
                // Returning without reposting ends the chain once stop has begun.
                if (stopping) return;
                // Subscription aktiv, aber seit STALE_AFTER_MS keine Nachricht => Reconnect
                if (subscriptionRef.get() != null && lastMessageTs != 0L) {
                    long idleMs = System.currentTimeMillis() - lastMessageTs;
                    if (idleMs > STALE_AFTER_MS) {
                        MainApplication.Logger.warn( "Alexa--> Watchdog: no messages for {} ms -> reconnect", idleMs);
                        stopDeviceSubscription();
                        scheduleReconnect(owner, onSend, true);
                    }
                }
                // Reposts itself after every check, including one that triggered a reconnect.
                mainHandler.postDelayed(this, WATCHDOG_INTERVAL_MS);
            }
        };
        mainHandler.postDelayed(watchdogRunnable, WATCHDOG_INTERVAL_MS);
    }

    private void stopWatchdog() {
        if (watchdogRunnable != null) {
            mainHandler.removeCallbacks(watchdogRunnable);
            watchdogRunnable = null;
        }
    }

    /*---------------------------------------------------------------------------------------------
        Neuer Login
    ---------------------------------------------------------------------------------------------*/
    /**
     * Meldet an Service-Framework, dass ein neuer Login nötig ist
     */
    private static void newLogin() {
        // Only notifies the callback; no login is started here.
        MainApplication.Logger.info("Alexa--> newlogin----------------");
        if (fknServiceFramwork !=null) {
            fknServiceFramwork.funktionMeldungAnServiceFramwork("new Login", true, true);
        }
    }


    /*---------------------------------------------------------------------------------------------
        onDataReceived
    ---------------------------------------------------------------------------------------------*/
    /**
     * verarbeite Nachricht: suche Device mit gleicher ApplianceId und Richtung Alexa -> sytaVik,
     * wandle den Wert je nach Typ und melde (id, wert)
     *
     * @param incoming Eingehendes Device-Objekt
     * @param onSend   Callback für einzelne Devices: (id, wert) where id is a parameter[id], wert is the value
     */
    private void onDataReceived(Device incoming, Consumer<Pair<Integer, String>> onSend) {
        try {
        String deviceId = incoming.getApplianceId();
        // Updates without an applianceId cannot be matched and are dropped.
        if (deviceId == null) return;

        ParameterAlexa.Device deviceRef = null;
        for (ParameterAlexa.Device d : parameter.devices) {
            String t = d.getApplianceId();
            if (t == null) continue;
            // Only devices configured with direction true (towards sytaVik) are considered; the
            // first match by applianceId, ignoring case, is used.
            if (d.direction != DIRECTION_TO_sytaVik) continue;
            if (!deviceId.equalsIgnoreCase(t)) continue;
            deviceRef = d;
            break;
        }
        // No matching device with direction true means the update is not forwarded.
        if (deviceRef == null) return;

        // A null value becomes "", which fails both parses below and is then sent as "".
        String value = (incoming.getValue() != null) ? incoming.getValue() : "";

        String sendValue;

            // A percentage is scaled to 0..255 and clamped: "50" gives 127, "200" gives 510 and is
            // clamped to 255, "-5" gives 0, "abc" logs an error and sends "".
            if (deviceRef.type == 5) { // ganzzahzl aus 0..100
                sendValue = "";
                try {
                    int newValue = (int) (Integer.parseInt(value) * 2.55f);
                    if (newValue > 255) newValue = 255;
                    if (newValue < 0) newValue = 0;
                    sendValue = Integer.toString(newValue);
                } catch (Exception e) {
                    MainApplication.Logger.error("Alexa--> onDataReceived: scaling parse error value={}", value);
                }

            } else if (deviceRef.type == Externe_APPs_Konstanten.OBJEKT_TYPE_DPT232) { // hex -> int
                sendValue = "";
                try {
                    int newValue = Integer.parseInt(value,16);
                    sendValue = Integer.toString(newValue);
                } catch (Exception e) {
                    MainApplication.Logger.error("Alexa--> Hex->int error. value={}" , value);
                }
            } else {
                // All other types pass the text through unchanged.
                sendValue = value;
            }

            // The configured id, not the applianceId, identifies the device to the callback; this
            // also runs when a parse failed and sendValue is "".
            onSend.accept(new Pair<>(deviceRef.id, sendValue));

        } catch (Throwable t) {
            MainApplication.Logger.error("Alexa--> onDataReceived crashed", t);
        }
    }

    /*---------------------------------------------------------------------------------------------
        Ausloggen mit Problemen
    ---------------------------------------------------------------------------------------------*/
    /**
     * Ausloggen -> muss jeweils gelogt werden
     */
    public static void signOut() {
        // This session check is only logged and runs alongside the sign-out, so it may report the
        // state before or after it.
        MainApplication.Logger.info( "Alexa--> SignOut: beginn");
        try {
            Amplify.Auth.fetchAuthSession(
                    session ->  MainApplication.Logger.info( "Alexa--> 1: session isSignedIn={}", session.isSignedIn()),
                    error -> MainApplication.Logger.error(   "Alexa--> session error", error)
            );

            // Global sign-out ends the user's sessions on the Cognito side, not only the tokens
            // stored locally.
            AuthSignOutOptions options = AuthSignOutOptions.builder()
                    .globalSignOut(true)
                    .build();

            Amplify.Auth.signOut(options, result -> {
                // The subscription and saved owner are untouched; only the sign-out result is
                // logged, with each partial error logged separately when present.
                if (result instanceof AWSCognitoAuthSignOutResult.CompleteSignOut) {
                    MainApplication.Logger.info( "Alexa--> SignOut: erfolgreich");
                    Amplify.Auth.fetchAuthSession(
                            session ->  MainApplication.Logger.info( "Alexa--> session isSignedIn={}", session.isSignedIn()),
                            error -> MainApplication.Logger.error(   "Alexa--> session error", error)
                    );
                } else if (result instanceof AWSCognitoAuthSignOutResult.PartialSignOut) {
                    AWSCognitoAuthSignOutResult.PartialSignOut pr = (AWSCognitoAuthSignOutResult.PartialSignOut) result;
                    HostedUIError h = pr.getHostedUIError();       if (h != null) MainApplication.Logger.warn("Alexa--> HostedUI", h.getException());
                    GlobalSignOutError g = pr.getGlobalSignOutError(); if (g != null) MainApplication.Logger.warn("Alexa--> Global", g.getException());
                    RevokeTokenError rv = pr.getRevokeTokenError();    if (rv != null) MainApplication.Logger.warn("Alexa--> Revoke", rv.getException());
                } else if (result instanceof AWSCognitoAuthSignOutResult.FailedSignOut) {
                    AWSCognitoAuthSignOutResult.FailedSignOut fr = (AWSCognitoAuthSignOutResult.FailedSignOut) result;
                    MainApplication.Logger.error("Alexa--> SignOut: FAILED", fr.getException());
                }

            });
        } catch (Exception ex) {
            MainApplication.Logger.error( "Alexa--> signOut() exception", ex);
        }
    }

    /*---------------------------------------------------------------------------------------------
        ab hier Code für Datenbankzugriff / Änderung
    ---------------------------------------------------------------------------------------------*/
    /**
     * Vergleiche, ob Einträge in Parameter-Datei und der DDB übereinstimmen
     * erst wenn dies ok => synchronisieren
     */
    void updateDatabase() {
        // Uses the owner stored by start; before start this returns without any request.
        compareDevices(owner);
    }

    /**
     * Ändere Wert eines Devices(id) in DDB
     *
     * @param idParameter ID  in Parameter-Datei
     * @param value Wert, ganz, dezimal oder String, je nachdem, was konfiguriert ist
     */
    void updateValue(int idParameter, String value) {
    // Without a valid owner no row can be addressed, so nothing is written.
    if (checkOwner(owner)) return;

        String applianceId = null;

        // The first configured device with this id supplies the applianceId; an unknown id ends
        // the call without a request.
        for (ParameterAlexa.Device device : parameter.devices) {
            if (device.id == idParameter) {
                applianceId = device.getApplianceId();
                break;
            }
        }

        if (applianceId == null) {
            return;
        }
        MainApplication.Logger.debug( "Alexa--> updateValue: id={}, app={}, value={}." ,idParameter, applianceId, value);

        // Fetches all pages of rows matching both owner and applianceId into a fresh list.
        fetchPage(
                ModelQuery.list(Device.class,
                        Device.OWNER.eq(owner).and(Device.APPLIANCE_ID.eq(applianceId))),
                new ArrayList<>(),
                devices -> {
                    // Every row of this owner with this applianceId, on all pages, gets the new
                    // value, each with its own asynchronous mutation.
                    for (Device item : devices) {
                        // copyOfBuilder keeps all other fields; each row gets its own mutation,
                        // and results are reported one by one in no fixed order.
                        Device updatedItem = item.copyOfBuilder().value(value).build();
                        Amplify.API.mutate(ModelMutation.update(updatedItem),
                                r -> {
                                    if (fknServiceFramwork != null) {
                                        // GraphQL-Fehler kommen als Antwort ohne Daten.
                                        if (!r.hasData()) {
                                            fknServiceFramwork.funktionMeldungAnServiceFramwork("Could not update item:" + r.getErrors(), true, false);
                                            return;
                                        }
                                        fknServiceFramwork.funktionMeldungAnServiceFramwork(String.format("update item=%s, value=%s.",
                                                r.getData().getApplianceId(), r.getData().getValue()), false, false);
                                    }
                                },
                                failure ->  {
                                    if (fknServiceFramwork != null) {
                                        fknServiceFramwork.funktionMeldungAnServiceFramwork("Could not update item:" + failure, true, false);
                                    }
                                });
                    }
                },
                failure ->  {
                    MainApplication.Logger.error( "Alexa--> updateValue: ApiException",failure);
                    if (fknServiceFramwork != null) {
                        fknServiceFramwork.funktionMeldungAnServiceFramwork("Could not update item: " + failure.getMessage(), true, false);
                    }
                });
        return; // asynchron !!! -> Kein Direktes Ergebnis
    }

    /**
     * Legt ein Device für den aktuellen owner in der Datenbank an
     * @param device Params für zu Erzeugendes Device
     */
    private void createDevice(ParameterAlexa.Device device) {
        // The result is only logged; the caller and the service framework are not informed.
        if (checkOwner(owner)) return;

        MainApplication.Logger.info("createDevice: id={}", device.getApplianceId());
        Amplify.API.mutate(
                ModelMutation.create(device.getDevice(owner)),
                response -> MainApplication.Logger.info( "Alexa--> create items:{}", response.getData()),
                error -> MainApplication.Logger.error( "Alexa--> could not create device:", error)
        );
    }

    /**
     * Legt Devices aus der Parameter-Datei an, die in der Datenbank noch fehlen.
     * @param devices bereits in der Datenbank vorhandene Devices
     */
    private void createDevices(List<Device> devices) {
        //  create nur für ID's, die nicht in Loaded bereits sind.
        MainApplication.Logger.info( "Alexa--> createDevices, database={}, parameter={}." ,devices.size(),parameter.devices.size());
            // A configured device counts as present only when some row has the same owner and
            // applianceId, ignoring case; rows or entries with a null field never match, so an
            // entry with a null applianceId is created on every sync.
            for (ParameterAlexa.Device d : parameter.devices) {
                boolean exists = false;
                for (Device dl : devices) {
                    String to = dl.getOwner(), ta = dl.getApplianceId(), Ta = d.getApplianceId();
                    if (to == null || ta == null || Ta == null || owner == null) continue;
                    exists = owner.equalsIgnoreCase(to) && Ta.equalsIgnoreCase(ta);
                    if (exists) break;
                }
                if (!exists) createDevice(d);
            }
    }

    /**
     * Löscht Devices der Datenbank, die nicht in der Parameter-Datei stehen, danach createDevices
     * @param devices alle Devices prüfen
     */
    private void deleteDevicesThenCreate(List<Device> devices) {
        // Rows are deleted when no configured device has their applianceId for this owner; rows
        // with a null owner or applianceId therefore always get deleted.
        if (checkOwner(owner)) return;
        List<Device> toDelete = new ArrayList<>();
        for (Device dl : devices) {
            boolean exists = false;
            for (ParameterAlexa.Device d : parameter.devices) {
                String to = dl.getOwner(), ta = dl.getApplianceId(), Ta = d.getApplianceId();
                if (owner == null || to == null || ta == null || Ta == null) continue;
                exists = owner.equalsIgnoreCase(to) && Ta.equalsIgnoreCase(ta);
                if (exists) break;
            }
            if (!exists) toDelete.add(dl);
        }
        MainApplication.Logger.info("Alexa--> toDelete size={}." , toDelete.size());

        // With nothing to delete, creation starts at once; the full list is passed on, which
        // cannot block a creation because the rows to delete match no configured device.
        if (toDelete.isEmpty()) { createDevices(devices);
        }
        else {
            // Counts finished deletes, both successes and failures, so createDevices runs exactly
            // once after the last callback: with 3 deletes and one failing, counts 1, 2, 3 trigger
            // creation on the third.
            final int total = toDelete.size();
            final int[] done = {0};
            // The callbacks may run on different threads, so the shared counter is changed only
            // under this lock; the one-element array lets the lambdas modify it.
            final Object counterLock = new Object();
            for (Device d : toDelete) {
                Amplify.API.mutate(ModelMutation.delete(d),
                        resp -> {
                            synchronized (counterLock) {
                                if (++done[0] == total) createDevices(devices);
                            }
                        },
                        err -> {
                            MainApplication.Logger.error( "Alexa--> Cannot delete device", err);
                            synchronized (counterLock) {
                                if (++done[0] == total) createDevices(devices);
                            }
                        });
            }
        }
    }

    /**
     * Lädt alle Devices des Owners und gleicht sie mit der Parameter-Datei ab
     * @param owner owner des login
     */
    public void compareDevices(String owner) {
        // Takes the owner as a parameter, but the delete and create steps after loading use the
        // owner field set by start.
        if (checkOwner(owner)) return;

        MainApplication.Logger.info("compareDevices, owner={}" , owner);
        loadAllDevices(
                owner,
                devices -> {
                    MainApplication.Logger.info("Alexa--> Alle Devices geladen: {}" , devices.size());
                    deleteDevicesThenCreate(devices);
                },
                throwable -> MainApplication.Logger.error( "Alexa-->  query failure", throwable)
        );
    }

    /**
     * hole alle devices für den Owner
     * @param owner owner des login
     * @param onSuccess ergebnis zurück
     * @param onError Fehlerb bearbeiten
     */
    private void loadAllDevices(String owner,
                                Consumer<List<Device>> onSuccess,
                                Consumer<Throwable> onError) {
        if (checkOwner(owner)) return;

        // A fresh list for each call, so separate loads do not mix results.
        List<Device> allDevices = new ArrayList<>();
        fetchPage(ModelQuery.list(Device.class, Device.OWNER.eq(owner)),
                allDevices,
                onSuccess,
                onError);
    }

    /**
     * True means the owner is unusable (null, empty or whitespace only); every caller returns
     * early on true.
     */
    private boolean checkOwner(String owner) {
        return owner == null || owner.trim().isEmpty();
    }

    /**
     * recursiver Suchdurchlauf über alle Seiten
     * @param request welche Daten suchen
     * @param accumulator wo Abgespeichert
     * @param onSuccess ferig
     * @param onError oder Fehler
     */
    private void fetchPage(GraphQLRequest<PaginatedResult<Device>> request,
                                  List<Device> accumulator,
                                  Consumer<List<Device>> onSuccess,
                                  Consumer<Throwable> onError) {
        // Each page is appended to the same accumulator and the next page is requested from the
        // response callback; onSuccess receives the list only after the last page, while a failure
        // on any page calls onError instead.
        Amplify.API.query(request,
                response -> {
                    PaginatedResult<Device> page = response.getData();
                    for (Device item : page.getItems()) {
                        accumulator.add(item);
                    }
                    if (page.hasNextResult()) {
                        fetchPage(page.getRequestForNextResult(), accumulator, onSuccess, onError);
                    } else {
                        onSuccess.accept(accumulator);
                    }
                },
                onError::accept);
    }

    /**
     * Checks the existing session first: valid user-pool tokens return the username at once,
     * signed in with invalid tokens leads to a local sign-out followed by the Amazon web login,
     * and not signed in goes straight to the web login; the callback receives the username or ""
     * on any failure.
     */
    public static void login( MainActivity activity, Consumer<String> user) {
        boolean[] done = { false }; // guard gegen doppelte oder verspätete Callback-Pfade

        // Einmaler "wer ist der User" Konsument (liefert "" bei Fehlern/nicht eingeloggt)
        Consumer<String> once = (s) -> {
            // Synchronizing on the array makes the check and set of the flag one step across
            // callback threads, so the user callback is called at most once.
            synchronized (done) {
                if (!done[0]) {
                    done[0] = true;
                    user.accept(s);
                }
            }
        };

        // Web-UI Login starten (nur wenn du tatsächlich nicht eingeloggt bist)
        Runnable startWeb = () -> Amplify.Auth.signInWithSocialWebUI(
                AuthProvider.amazon(),
                activity,
                result -> {
                    if (result.isSignedIn()) {
                        // WEB-UI hat geklappt -> Tokens vorhanden? (sonst ggf. abgelaufen)
                        Amplify.Auth.fetchAuthSession(
                                session -> {
                                    // The web login can report success while tokens are missing or
                                    // expired, which is treated like a failed login.
                                    if (hasValidUserPoolTokens(session)) {
                                        // wer ist eingeloggt?
                                        Amplify.Auth.getCurrentUser(
                                                (com.amplifyframework.auth.AuthUser u) -> {
                                                    MainApplication.Logger.info("Alexa--> user = {}", u.getUsername());
                                                    once.accept(u.getUsername());
                                                },
                                                err -> {
                                                    MainApplication.Logger.error( "Alexa--> getCurrentUser failed: ", err);
                                                    once.accept("");
                                                }
                                        );
                                    } else {
                                        MainApplication.Logger.warn( "Alexa--> WebUI login ok, but tokens not available/expired");
                                        once.accept("");
                                    }
                                },
                                err -> {
                                    MainApplication.Logger.error( "Alexa--> fetchAuthSession after WebUI failed: ", err);
                                    once.accept("");
                                }
                        );
                    } else {
                        MainApplication.Logger.info( "Alexa--> WebUI login: not signed in");
                        once.accept("");
                    }
                },
                err -> {
                    MainApplication.Logger.error( "Alexa--> signInWithSocialWebUI: ", err);
                    once.accept("");
                }
        );

        // 1) existierende Session prüfen
        Amplify.Auth.fetchAuthSession(
                session -> {
                    if (session.isSignedIn() && hasValidUserPoolTokens(session)) {
                        // schon korrekt angemeldet -> direkt den User zurückgeben
                        Amplify.Auth.getCurrentUser(
                                u -> {
                                    MainApplication.Logger.info("Alexa--> already logged in user = {}", u.getUsername());
                                    once.accept(u.getUsername());
                                },
                                err -> {
                                    MainApplication.Logger.error( "Alexa--> getCurrentUser failed: ", err);
                                    once.accept("");
                                }
                        );
                    } else if (session.isSignedIn()) {
                        // „eingeloggt“, aber Session/Tokens leer (z. B. abgelaufen) -> sauber ausloggen & neu anmelden
                        MainApplication.Logger.warn( "Alexa--> Signed in but session invalid/expired -> signOut then WebUI");
                        // Default options sign out only locally; the web login starts whatever the
                        // sign-out result.
                        Amplify.Auth.signOut(AuthSignOutOptions.builder().build(), so -> {
                            MainApplication.Logger.info("Alexa--> signOut result: {}", so);
                            startWeb.run();
                        });
                    } else {
                        // nicht eingeloggt -> normal über Web-UI
                        startWeb.run();
                    }
                },
                err -> {
                    // If the session cannot even be fetched, no web login is tried.
                    MainApplication.Logger.error( "Alexa--> fetchAuthSession failed: ", err);
                    once.accept("");
                }
        );
    }

    private static boolean hasValidUserPoolTokens(AuthSession session) {
        // Only Cognito sessions can pass: the user-pool token result must be SUCCESS with a
        // non-null value; any other session type yields false.
        if (session instanceof AWSCognitoAuthSession) {
            AWSCognitoAuthSession s = (AWSCognitoAuthSession) session;
            return s.getUserPoolTokensResult().getType() == AuthSessionResult.Type.SUCCESS
                    && s.getUserPoolTokensResult().getValue() != null;
        }
        return false;
    }
}
