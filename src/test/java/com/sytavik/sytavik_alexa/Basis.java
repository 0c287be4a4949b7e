/*
 * Shared base for the app's Robolectric tests: it builds a phone with the house app, the watchdog
 * app and this app. zuruecksetzen runs before each test. It sets the user setting to BENUTZER,
 * clears the static start flags and installs fresh Amplify plugins, so every test begins with an
 * empty record table. The helpers run the main looper, send house-app messages, send values and
 * read the record table.
 */
package com.sytavik.sytavik_alexa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.amplifyframework.api.aws.AWSApiPlugin;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.datastore.generated.model.Device;
import com.sytavik.sytavik_alexa.watchdog.WatchDog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import telefon.FremdeApp;
import telefon.HausApp;
import telefon.Telefon;

/**
 * Ein Telefon mit Haus-App, Watchdog-App und Media-Store aus stubs/telefon. Die Tests einer Klasse
 * teilen einen Prozess: was ein neuer Prozess neu hätte, setzt zuruecksetzen zurück.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Basis {
    static final String BENUTZER = "anna.test";
    static final String LICHT = "{\"id\":68101,\"name\":\"Licht\",\"group\":\"EG\",\"trade\":\"Licht\",\"type\":5,\"subType\":1,\"direction\":true}";
    /**
     * Licht, Farbe and Steckdose have direction true and Schalter false; the Alexa tests depend on
     * these types and directions.
     */
    static final String PARAMETER = "{\"devices\":[" + LICHT
            + ",{\"id\":2,\"name\":\"Farbe\",\"group\":\"EG\",\"trade\":\"Licht\",\"type\":232,\"subType\":600,\"direction\":true}"
            + ",{\"id\":3,\"name\":\"Schalter\",\"group\":\"OG\",\"trade\":\"Licht\",\"type\":1,\"subType\":1,\"direction\":false}"
            + ",{\"id\":4,\"name\":\"Steckdose\",\"group\":\"OG\",\"trade\":\"Strom\",\"type\":1,\"subType\":1,\"direction\":true}]}";

    HausApp haus;
    FremdeApp watchdog;
    Telefon telefon;

    @Before
    public void zuruecksetzen() {
        System.setProperty(AWSCognitoAuthPlugin.EINSTELLUNG_BENUTZER, BENUTZER);
        // Static flags outlive a test within one process, so they are reset by reflection or
        // directly.
        ReflectionHelpers.setStaticField(ServiceFramework.class, "isStarted", false);
        ReflectionHelpers.setStaticField(MainActivity.class, "isDialog", false);
        ServiceFramework.isRunning = false;
        // Fresh plugins give each test an empty table and no session.
        Amplify.Auth = new AWSCognitoAuthPlugin();
        Amplify.API = new AWSApiPlugin();
    }

    /** Start wie vom Launcher, mit Haus-App (parameter) und Watchdog-App */
    Telefon starten(String parameter) {
        haus = new HausApp(parameter, "DEBUG");
        watchdog = new FremdeApp(WatchDog.KOMPONENTE);
        telefon = new Telefon(haus, watchdog);
        telefon.starten();
        return telefon;
    }

    static void laufen(long ms) {
        // Advances the main looper's clock by ms and runs everything that becomes due; 0 runs only
        // what is due already.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    void senden(int what, String... schluesselWert) {
        Bundle bundle = new Bundle();
        // Arguments come in key-value pairs, so their count must be even.
        for (int i = 0; i < schluesselWert.length; i += 2) bundle.putString(schluesselWert[i], schluesselWert[i + 1]);
        haus.senden(what, bundle);
        telefon.laufen(0);
    }

    void wert128(int id, String wert) {
        haus.wert(id, wert);
        telefon.laufen(0);
    }

    static List<Device> datensaetze() {
        List<Device> liste = new ArrayList<>();
        // Casts every table value to Device, in the table's own iteration order.
        for (Object m : Amplify.API.tabelle.values()) liste.add((Device) m);
        return liste;
    }

    MainActivity letzteActivity() {
        return telefon.activities.get(telefon.activities.size() - 1).get();
    }

    boolean laeuft() {
        // The service counts as running while the phone still holds it.
        return telefon.dienst != null;
    }
}
