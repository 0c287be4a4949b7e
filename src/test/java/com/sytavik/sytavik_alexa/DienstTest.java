/*
 * Tests ServiceFramework as a whole on the test phone. The checks cover the handshake with the
 * house app and the closing start screen, and a start without the house app or without parameters.
 * They also cover the 20-second parameter timer, pings and their timeout, the logger level, the
 * licence notice, stop intents, the finish intent and watchdog registration. The last check is
 * restarting Alexa when the network returns. Most tests start with starten, send numbered
 * house-app messages and advance time with telefon.laufen. They then check which messages the
 * house app or the watchdog counted.
 */
package com.sytavik.sytavik_alexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.sytavik.sytavik_alexa.watchdog.WatchDog;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import telefon.FremdeApp;
import telefon.HausApp;
import telefon.Telefon;

/** Jobs 5, 6, 10, 11, 13, 14, 15, 16: ServiceFramework mit Haus-App und Watchdog-App */
public class DienstTest extends Basis {

    private static String text(Message m, String schluessel) {
        return ((Bundle) m.obj).getString(schluessel);
    }

    private boolean alexaGestartet() {
        // Reads the private static isStarted flag by reflection; the tests treat it as Alexa
        // having started.
        return ReflectionHelpers.getStaticField(ServiceFramework.class, "isStarted");
    }

    @Test
    public void verbindetSichMitDerHausAppUndSchliesstDenStartbildschirm() {
        starten(PARAMETER);
        // Message 102 to the house app carries the same sender fields as the watchdog bundle.
        Message m = haus.letzte(102);
        assertEquals("Alexa PlugIn", text(m, "APP_Name"));
        assertEquals("com.sytavik.sytavik_alexa", text(m, "Package_Name"));
        assertEquals(ServiceFramework.class.getName(), text(m, "Service_Name"));
        MainActivity beenden = letzteActivity();
        // The start screen is launched again with Framework=beenden and is finishing.
        assertEquals("beenden", beenden.getIntent().getStringExtra("Framework"));
        assertTrue(beenden.isFinishing());
        assertTrue(alexaGestartet());
    }

    @Test
    public void ohneHausAppEndetDerDienst() {
        // Without a house app, the start screen shows the missing-app text, a toast appears and no
        // service remains.
        telefon = new Telefon(null, new FremdeApp(WatchDog.KOMPONENTE));
        telefon.starten();
        MainActivity a = letzteActivity();
        assertEquals("Die Haus-App ist nicht vorhanden.", ((TextView) a.findViewById(R.id.textViewStartScreen)).getText().toString());
        assertEquals("Diese App wird von der Haus-App gestartet.", ShadowToast.getTextOfLatestToast());
        assertFalse(laeuft());
    }

    @Test
    public void parameterOhneJsonStartetNichtsKaputtesJsonLeer() {
        starten(null);
        // Message 127 without Parameter starts nothing but stops the 20-second timer, so the
        // service is still there after 21 s.
        senden(127, "Logger_Level", "INFO");
        assertFalse(alexaGestartet());
        telefon.laufen(21_000);
        assertTrue("127 hält den 20-s-Timer an", laeuft());

        // Broken JSON still starts Alexa, with no devices, so the sync after 130 creates no
        // records.
        senden(127, "Parameter", "{kaputt", "Logger_Level", "INFO");
        assertTrue(alexaGestartet());
        senden(130);
        assertTrue(datensaetze().isEmpty());
    }

    @Test
    public void ohneParameterEndetDerDienstNach20Sekunden() {
        starten(null);
        // Still running at 19.9 s and gone by 20.1 s.
        telefon.laufen(19_900);
        assertTrue(laeuft());
        telefon.laufen(200);
        assertFalse(laeuft());
        assertEquals("Diese App wird von der Haus-App gestartet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hundertHaeltDenTimerAn() {
        starten(null);
        // Message 100 stops the timer as well.
        senden(100);
        telefon.laufen(21_000);
        assertTrue(laeuft());
    }

    @Test
    public void pingAlle10SekundenOhneAntwortEndeMitAbmeldung() {
        starten(PARAMETER);
        telefon.laufen(10_000);
        assertEquals(1, haus.anzahl(119));
        // A ping (119 with arg1 -1) goes out every 10 s.
        assertEquals(-1, haus.letzte(119).arg1);
        telefon.laufen(10_000);
        assertEquals(2, haus.anzahl(119));
        // From here the house app stops answering, but the third ping still goes out at 30 s.
        haus.antwortet = false;
        telefon.laufen(10_000);
        assertEquals(3, haus.anzahl(119));
        telefon.laufen(32_900);
        // The service is still alive at 62.9 s and gone by 65.1 s. On the way out it sends 131
        // with its package name to the house app, and once to the watchdog.
        assertTrue(laeuft());
        telefon.laufen(2_200);
        assertEquals("com.sytavik.sytavik_alexa", text(haus.letzte(131), "finish_packageName_to_sytaVik"));
        assertEquals(1, watchdog.anzahl(131));
        assertFalse(laeuft());
    }

    @Test
    public void getrennteHausAppEndetOhneAbmeldung() {
        starten(PARAMETER);
        // 26 s is past the watchdog registration at 25 s, so the watchdog is connected and
        // receives the info text.
        telefon.laufen(26_000);
        ServiceConnection verbindung = shadowOf(telefon.app).getBoundServiceConnections().get(0);
        // Reports the first bound connection as lost under the house app's component.
        verbindung.onServiceDisconnected(HausApp.KOMPONENTE);
        telefon.laufen(2_100);
        assertFalse(laeuft());
        // The watchdog learns the service ended without deregistering, and neither app gets 131.
        assertEquals("service beendet ohne Abmeldung vom Watchdog", text(watchdog.letzte(-1), WatchDog.BUNDEL_Info));
        assertEquals(0, watchdog.anzahl(131));
        assertEquals(0, haus.anzahl(131));
    }

    @Test
    public void logLevel() {
        starten(PARAMETER);
        Logger root = (Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        senden(126, "Logger_Level", "WARN");
        assertEquals(Level.WARN, root.getLevel());
        senden(126, "Logger_Level", "gibtsnicht");
        // An unknown level name falls back to DEBUG.
        assertEquals(Level.DEBUG, root.getLevel());
    }

    private String notificationText() {
        CharSequence text = telefon.notification().extras.getCharSequence(Notification.EXTRA_TEXT);
        return text == null ? null : text.toString();
    }

    @Test
    public void keineLizenzZeigtDieErstenDreiGeraete() {
        starten(PARAMETER);
        // Without a licence, the notification lists the first three device names.
        assertEquals("Keine Lizenz, nur: Licht, Farbe, Schalter", notificationText());
        senden(127, "Parameter", "{\"devices\":[" + LICHT + "]}");
        senden(123);
        // With only one device, the two missing names stay empty, which leaves ", , ".
        assertEquals("Keine Lizenz, nur: Licht, , ", notificationText());
    }

    @Test
    public void keineLizenzVorDenParameternAendertNichts() {
        starten(null);
        senden(123);
        // Before any parameters arrive, message 123 leaves the notification without text.
        assertNull(notificationText());
    }

    /**
     * Sends a start intent with the action, and the Stop extra if given, straight to the service.
     */
    private void starteDienst(String action, String stop) {
        Intent intent = new Intent(telefon.app, ServiceFramework.class).setAction(action);
        if (stop != null) intent.putExtra("Stop", stop);
        telefon.app.startService(intent);
        telefon.laufen(0);
    }

    @Test
    public void stopforegroundNurMitYesOderOhneExtras() {
        starten(PARAMETER);
        // Stop=No keeps the service. Stop=Yes ends it and clears the start flag, and so does the
        // intent without extras below.
        starteDienst("com.sytavik.sytavik_framework.action.stopforeground", "No");
        assertTrue(laeuft());
        starteDienst("com.sytavik.sytavik_framework.action.stopforeground", "Yes");
        assertFalse(laeuft());
        assertFalse(alexaGestartet());
        // A fresh phone for the case without extras, since the previous service has ended.
        starten(PARAMETER);
        starteDienst("com.sytavik.sytavik_framework.action.stopforeground", null);
        assertFalse(laeuft());
    }

    @Test
    public void stopServiceRaeumtAuf() {
        starten(PARAMETER);
        Alexa alexa = ReflectionHelpers.getField(telefon.dienst.get(), "alexa");
        starteDienst("StopService", null);
        assertFalse(laeuft());
        assertNull(telefon.notification());
        // Besides ending, StopService unbinds, ends the subscription and unregisters every network
        // callback.
        assertTrue(shadowOf(telefon.app).getUnboundServiceConnections().size() > 0);
        assertFalse(alexaGestartet());
        assertNull(alexa.getSubscription());
        assertTrue(shadowOf(telefon.app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void finishBeendetDienstUndProzessNachEinerHalbenSekunde() {
        starten(PARAMETER);
        long jetzt = android.os.SystemClock.uptimeMillis();
        telefon.activity(new Intent().putExtra("Finish", "WatchDog"));
        // The finish intent schedules the next task 500 ms after the time taken before the intent.
        assertEquals(500, shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - jetzt);
        telefon.laufen(0);
        assertFalse(laeuft());
    }

    @Test
    public void watchdogAnmeldungNach25SekundenAbmeldungBei105() {
        starten(PARAMETER);
        telefon.laufen(24_900);
        assertEquals(0, watchdog.anzahl(1023));
        // No registration (1023) by 24.9 s, one by 25.1 s, carrying this package name.
        telefon.laufen(200);
        assertEquals("com.sytavik.sytavik_alexa", text(watchdog.letzte(1023), "Package_Name"));
        // Message 105 ends the service with deregistration: one 131 to the watchdog and the
        // matching info text.
        senden(105);
        telefon.laufen(0);
        assertFalse(laeuft());
        assertEquals(1, watchdog.anzahl(131));
        assertEquals("service beendet mit Abmeldung vom Watchdog", text(watchdog.letzte(-1), WatchDog.BUNDEL_Info));
    }

    @Test
    public void ohneWatchdogEndenDiePings() {
        haus = new HausApp(PARAMETER, "DEBUG");
        // Without a watchdog app, the pings stop after the registration time; with a user, the
        // service keeps running.
        telefon = new Telefon(haus, null);
        telefon.starten();
        telefon.laufen(26_000);
        int pings = haus.anzahl(119);
        telefon.laufen(60_000);
        assertEquals(pings, haus.anzahl(119));
        assertTrue("mit Benutzer läuft er weiter", laeuft());
    }

    @Test
    public void ohneWatchdogEndetDienstOhneBenutzer() {
        System.clearProperty(com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin.EINSTELLUNG_BENUTZER);
        haus = new HausApp(null, "DEBUG");
        telefon = new Telefon(haus, null);
        telefon.starten();
        // Message 100 first stops the parameter timer, so it is not why the service ends here.
        // Without a watchdog and without a user, the service ends between 24 s and 28 s.
        senden(100);
        telefon.laufen(24_000);
        assertTrue(laeuft());
        telefon.laufen(4_000);
        assertFalse(laeuft());
    }

    private void netz(boolean verloren) {
        // Broadcasts a connectivity change, with the no-connectivity flag set to verloren.
        telefon.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, verloren));
        telefon.laufen(0);
    }

    @Test
    public void netzZurueckStartetAlexaNeuSobaldInternetDa() {
        starten(PARAMETER);
        ConnectivityManager cm = telefon.app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities ohneInternet = ShadowNetworkCapabilities.newInstance();
        // The active network lacks the internet capability, so a returning network alone keeps the
        // same Alexa even after 3 s.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ohneInternet);
        Object alexa = ReflectionHelpers.getField(telefon.dienst.get(), "alexa");
        netz(true);
        netz(false);
        telefon.laufen(3_000);
        assertSame(alexa, ReflectionHelpers.getField(telefon.dienst.get(), "alexa"));
        // Once the capability is added, a new Alexa object takes over within one second.
        shadowOf(ohneInternet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        telefon.laufen(1_000);
        assertNotSame(alexa, ReflectionHelpers.getField(telefon.dienst.get(), "alexa"));
    }
}
