/*
 * Tests the Alexa class against the Amplify auth and API plugins set up in Basis. The tests cover
 * login with and without a session, starting a subscription for an owner, and turning record
 * values into house-app messages and back. They also cover syncing records with the device list,
 * counting errors, and reconnecting the subscription. Some tests build an Alexa directly through
 * the alexa helper and run the main looper with laufen. Others start the whole service with
 * starten and send house-app messages. Records live in Amplify.API.tabelle and are read back
 * through datensaetze.
 */
package com.sytavik.sytavik_alexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amplifyframework.api.ApiException;
import com.amplifyframework.api.aws.AWSApiPlugin;
import com.amplifyframework.api.graphql.GraphQLOperation;
import com.amplifyframework.api.graphql.model.ModelMutation;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.auth.options.AuthSignOutOptions;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.datastore.generated.model.Device;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Jobs 3, 7, 8, 9, 17: Anmeldung, Werte in beide Richtungen, Abgleich und Abo mit dem Amplify-Ersatz */
public class AlexaTest extends Basis {

    /**
     * Calls Alexa.login and returns the user name its callback delivered after the main looper ran
     * once; null if the callback never ran.
     */
    private String login() {
        // A one-element array because a lambda may only write through an effectively final
        // reference.
        String[] user = {null};
        Alexa.login(null, u -> user[0] = u);
        laufen(0);
        return user[0];
    }

    @Test
    public void loginGibtBenutzerDerSitzungSonstWebAnmeldung() {
        assertEquals("nicht angemeldet: Web-Anmeldung", BENUTZER, login());
        // While the session is still valid, a changed user setting does not matter, and the old
        // user is returned.
        System.setProperty(AWSCognitoAuthPlugin.EINSTELLUNG_BENUTZER, "bert.test");
        assertEquals("gültige Sitzung, ohne Web-Anmeldung", BENUTZER, login());
        // After 61 minutes the session counts as expired, so the next login signs out and logs in
        // again, picking up the new setting.
        laufen(61 * 60_000);
        assertEquals("abgelaufen: abmelden, dann Web-Anmeldung", "bert.test", login());
        abmelden();
        // Signed out and with no user setting, the web login yields an empty name.
        System.clearProperty(AWSCognitoAuthPlugin.EINSTELLUNG_BENUTZER);
        assertEquals("", login());
    }

    private static void abmelden() {
        // Signs out with default options and ignores the result.
        Amplify.Auth.signOut(AuthSignOutOptions.builder().build(), r -> { });
    }

    /**
     * Each entry holds the text, error and end arguments the Alexa callback received, in order of
     * arrival.
     */
    private final List<Object[]> meldungen = new ArrayList<>();

    private Alexa alexa(String owner) {
        // Every Alexa built here parses the shared PARAMETER device list and reports into
        // meldungen.
        Alexa alexa = new Alexa(ParameterAlexa.fromJson(PARAMETER), (text, fehler, ende) -> meldungen.add(new Object[]{text, fehler, ende}));
        alexa.start(owner, p -> { });
        // Runs pending main-looper tasks so start has finished before the test goes on.
        laufen(0);
        return alexa;
    }

    @Test
    public void startNimmtOhneOwnerDenZuletztGespeicherten() {
        login();
        // Starting and stopping with an owner stores it; the next start with null uses that stored
        // owner, as the owner of the written records shows.
        alexa("bert.test").stop();
        Alexa alexa = alexa(null);
        alexa.updateDatabase();
        laufen(0);
        // Four records, one for each device in PARAMETER.
        assertEquals(4, datensaetze().size());
        assertEquals("bert.test", datensaetze().get(0).getOwner());
        assertNotNull(alexa.getSubscription());
    }

    @Test
    public void leererOwnerStartetNichts() {
        login();
        // A blank owner counts as missing: no subscription and no records.
        Alexa alexa = alexa("  ");
        alexa.updateDatabase();
        laufen(0);
        assertNull(alexa.getSubscription());
        assertTrue(datensaetze().isEmpty());
    }

    /**
     * Scans the table for the record with this name and owner; null if there is none.
     */
    private Device datensatz(String name, String owner) {
        for (Device d : datensaetze())
            if (d.getName().equals(name) && d.getOwner().equals(owner)) return d;
        return null;
    }

    /** Ändert den Wert wie die Alexa-Seite */
    private void alexaSetzt(Device d, String wert) {
        // Uses the API's update mutation so the subscription sees the change as one made from
        // outside; result and error are ignored.
        Amplify.API.mutate(ModelMutation.update(d.copyOfBuilder().value(wert).build()), r -> { }, e -> { });
        // Runs the phone's looper so the update reaches the service and its message to the house
        // app.
        telefon.laufen(0);
    }

    @Test
    public void alexaAenderungErreichtDieHausApp() {
        starten(PARAMETER);
        // Sending 130 lets the records be created before their values change.
        senden(130);
        alexaSetzt(datensatz("Licht", BENUTZER), "50");
        Bundle b = (Bundle) haus.letzte(129).obj;
        // The address is the device id cut to 16 bits: 68101 & 0xFFFF is 2565.
        assertEquals(68101 & 0xFFFF, b.getInt("Alexa_Adress"));
        // For this device type the stored value 50 reaches the house app as 127.
        assertEquals("127", b.getString("Alexa_Wert"));
        // The type is the device's type field, 5 in LICHT.
        assertEquals(5, b.getInt("Alexa_Type"));

        // A copy of the same record under another owner and id, put straight into the table.
        Device fremd = datensatz("Licht", BENUTZER).copyOfBuilder().owner("bert.test").id("fremd").build();
        Amplify.API.tabelle.put("fremd", fremd);
        alexaSetzt(fremd, "60");
        // The other owner's change sends nothing, so the count of 129 messages stays at one.
        assertEquals(1, haus.anzahl(129));
    }

    private String nachAlexa(String name, String wert) {
        int vorher = haus.anzahl(129);
        alexaSetzt(datensatz(name, BENUTZER), wert);
        Message m = haus.letzte(129);
        // Compares counts because letzte still returns the older message when nothing new arrived;
        // null then means nothing was sent.
        return haus.anzahl(129) == vorher ? null : ((Bundle) m.obj).getString("Alexa_Wert");
    }

    @Test
    public void umrechnungDerWerte() {
        starten(PARAMETER);
        senden(130);
        // Out-of-range values are clamped: 120 gives 255 and -5 gives 0.
        assertEquals("255", nachAlexa("Licht", "120"));
        assertEquals("0", nachAlexa("Licht", "-5"));
        // For Farbe the value is read as hexadecimal: 1A is 26.
        assertEquals("26", nachAlexa("Farbe", "1A"));
        // For Steckdose, text passes through unchanged.
        assertEquals("ein", nachAlexa("Steckdose", "ein"));
        assertNull("nicht lesbar", nachAlexa("Farbe", "zz"));
        assertNull("nicht lesbar", nachAlexa("Licht", "hell"));
        assertNull("leer", nachAlexa("Steckdose", ""));
        // Schalter has direction false in PARAMETER, so changes from the Alexa side are not
        // forwarded.
        assertNull("Richtung von der Haus-App", nachAlexa("Schalter", "1"));
    }

    @Test
    public void wertVonDerHausAppGehtInDenDatensatz() {
        starten(PARAMETER);
        senden(130);
        Device licht = datensatz("Licht", BENUTZER);
        // Adds AWSApiPlugin.SEITE extra Licht copies, so the matches span more than one page and
        // the update must follow the pages.
        for (int i = 0; i < AWSApiPlugin.SEITE; i++)
            Amplify.API.tabelle.put("licht" + i, licht.copyOfBuilder().id("licht" + i).build());
        // A value from the house app for id 68101 must reach every Licht record, while all other
        // records keep their empty value.
        wert128(68101, "40");
        for (Device d : datensaetze())
            assertEquals("alle Seiten", d.getName().equals("Licht") ? "40" : "", d.getValue());

        Device farbe = datensatz("Farbe", BENUTZER);
        haus.wert(2, "7");
        // die Alexa-Seite löscht den Datensatz, während der Wert unterwegs ist
        new Handler(Looper.getMainLooper()).post(() -> Amplify.API.mutate(ModelMutation.delete(farbe), r -> { }, e -> { }));
        telefon.laufen(0);
        // The update for the deleted record fails with a GraphQL error, and the service's
        // countError field counts it once.
        assertEquals("Antwort mit GraphQL-Fehler", 1, (int) ReflectionHelpers.getField(telefon.dienst.get(), "countError"));
    }

    private void fehler128(int anzahl) {
        // Each send is value 1 for id 68101; the tests call this after signing out, so every send
        // fails.
        for (int i = 0; i < anzahl; i++) wert128(68101, "1");
    }

    @Test
    public void elfFehlerInFolgeBeendenDenDienstOhneAbmeldung() {
        starten(PARAMETER);
        abmelden();
        fehler128(10);
        // Ten failures in a row keep the service alive; the eleventh ends it within 2.1 s.
        telefon.laufen(3_000);
        assertTrue(laeuft());
        fehler128(1);
        telefon.laufen(2_100);
        assertFalse(laeuft());
        // The service ends without sending 131 to the house app.
        assertEquals(0, haus.anzahl(131));
    }

    @Test
    public void erfolgSetztDenFehlerzaehlerZurueck() {
        starten(PARAMETER);
        senden(130);
        abmelden();
        fehler128(10);
        // Logging in again makes the next value succeed, which resets the count, so ten more
        // failures stay below the limit.
        login();
        wert128(68101, "2");
        abmelden();
        fehler128(10);
        telefon.laufen(2_100);
        assertTrue(laeuft());
    }

    @Test
    public void fehlerOhneNetzZaehlenNicht() {
        starten(PARAMETER);
        // A broadcast reporting no connectivity makes the later failures not count, so eleven of
        // them leave the service running.
        telefon.app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        abmelden();
        fehler128(11);
        telefon.laufen(2_100);
        assertTrue(laeuft());
    }

    @Test
    public void abgleichLoeschtFremdeUeberMehrereSeitenUndLegtFehlendeAn() {
        starten(PARAMETER);
        Device licht = ParameterAlexa.fromJson(PARAMETER).devices.get(0).getDevice(BENUTZER);
        // Seven records with unknown appliance ids for the signed-in user, plus one record of
        // another user.
        for (int i = 0; i < 7; i++)
            Amplify.API.tabelle.put("alt" + i, licht.copyOfBuilder().applianceId("alt" + i).id("alt" + i).build());
        Amplify.API.tabelle.put("bert", licht.copyOfBuilder().owner("bert.test").id("bert").build());
        senden(130);
        // After the sync the seven unknown records are gone and the four devices exist, while the
        // other user's record stays: 4 + 1 = 5.
        assertEquals(5, datensaetze().size());
        assertNotNull(Amplify.API.tabelle.get("bert"));
        Device d = datensatz("Licht", BENUTZER);
        assertEquals(ParameterAlexa.fromJson(PARAMETER).devices.get(0).getApplianceId(), d.getApplianceId());
        assertEquals(Integer.valueOf(0), d.getVersion());
        assertEquals(Boolean.TRUE, d.getIsReachable());
        assertEquals("", d.getValue());
        // The description joins name, group, trade and type: Licht, EG, Licht and 5 give "Licht -
        // EG - Licht : 5".
        assertEquals("Licht - EG - Licht : 5", d.getFriendlyDescription());
        assertEquals("sytaVik", d.getManufacturer());
        // A second sync must find the records it made and create nothing.
        senden(130);
        assertEquals("ein zweiter Abgleich legt nichts doppelt an", 5, datensaetze().size());
    }

    @Test
    public void nichtAngemeldetMeldetNeuenLoginUndDerDienstEndet() {
        // With no stored user, the service asks for a new login and has ended within 2.1 s.
        System.clearProperty(AWSCognitoAuthPlugin.EINSTELLUNG_BENUTZER);
        starten(PARAMETER);
        telefon.laufen(2_100);
        assertFalse(laeuft());
    }

    @Test
    public void aboFehlerVerbindetNach2SekundenNeu() {
        login();
        Alexa alexa = alexa(BENUTZER);
        GraphQLOperation<Device> erstes = alexa.getSubscription();
        assertNotNull(erstes);
        // After ending all subscriptions with an error, the subscription is dropped at once and
        // comes back only later: still null at 1599 ms, and present by 2400 ms.
        Amplify.API.abosBeenden(new ApiException("Verbindung weg"));
        laufen(0);
        assertNull(alexa.getSubscription());
        laufen(1_599);
        assertNull(alexa.getSubscription());
        laufen(801);
        assertNotNull(alexa.getSubscription());
        assertNotSame(erstes, alexa.getSubscription());

        // A normal completion without an error is handled the same way.
        Amplify.API.abosBeenden(null);
        laufen(2_400);
        assertNotNull("abgeschlossen: ebenso neu", alexa.getSubscription());
        // Reconnecting while signed in reports nothing to the callback.
        assertTrue(meldungen.isEmpty());
    }

    @Test
    public void aboFehlerOhneAnmeldungMeldetNeuenLogin() {
        login();
        Alexa alexa = alexa(BENUTZER);
        abmelden();
        // Signed out before the error, the retry reports "new Login" with the end flag true and
        // leaves no subscription.
        Amplify.API.abosBeenden(new ApiException("Verbindung weg"));
        laufen(2_400);
        assertEquals("new Login", meldungen.get(0)[0]);
        assertEquals(true, meldungen.get(0)[2]);
        assertNull(alexa.getSubscription());
    }

    @Test
    public void stilleUeber5MinutenVerbindetNeuStopBeendetAlles() {
        login();
        Alexa alexa = alexa(BENUTZER);
        alexa.updateDatabase();
        laufen(0);
        Amplify.API.mutate(ModelMutation.update(datensaetze().get(0)), r -> { }, e -> { });
        laufen(0);
        GraphQLOperation<Device> erstes = alexa.getSubscription();
        // Four minutes after the last update the subscription is unchanged; 3.5 minutes later a
        // new one exists.
        laufen(4 * 60_000);
        assertEquals(erstes, alexa.getSubscription());
        laufen(3 * 60_000 + 30_000);
        assertNotNull(alexa.getSubscription());
        assertNotSame(erstes, alexa.getSubscription());
        GraphQLOperation<Device> zweites = alexa.getSubscription();
        // Three more minutes must not replace the new subscription.
        laufen(3 * 60_000);
        assertSame("das neue Abo bleibt", zweites, alexa.getSubscription());

        // After stop, neither an error nor ten minutes bring a subscription back.
        alexa.stop();
        assertNull(alexa.getSubscription());
        Amplify.API.abosBeenden(new ApiException("Verbindung weg"));
        laufen(10 * 60_000);
        assertNull(alexa.getSubscription());
    }
}
