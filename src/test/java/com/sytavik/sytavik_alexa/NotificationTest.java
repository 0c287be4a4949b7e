/*
 * Checks the foreground notification: its id 209, its channel sytaVik, the title with app name and
 * version, and its three action labels. The middle label shows the user, "...test" for BENUTZER,
 * or dashes for a short name or no user. The third action switches between Abmelden and Anmelden,
 * opening MainActivity with a LOGOUT or LOGIN extra.
 */
package com.sytavik.sytavik_alexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.core.Amplify;

import org.junit.Test;

/** Jobs 18 und 4: die Vordergrund-Notification, Abmelden und Anmelden aus ihr */
public class NotificationTest extends Basis {

    private String aktionen() {
        StringBuilder s = new StringBuilder();
        // Joins the action titles, each followed by "|".
        for (Notification.Action a : telefon.notification().actions) s.append(a.title).append('|');
        return s.toString();
    }

    @Test
    public void vordergrundNotification() {
        starten(PARAMETER);
        assertEquals(209, shadowOf(telefon.dienst.get()).getLastForegroundNotificationId());
        assertNotNull(telefon.app.getSystemService(NotificationManager.class).getNotificationChannel("sytaVik"));
        Notification n = telefon.notification();
        assertEquals("sytaVik", n.getChannelId());
        assertEquals("Alexa PlugIn V1.0", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Log kopieren|Benutzer:...test|Abmelden|", aktionen());
    }

    @Test
    public void kurzerBenutzerZeigtStriche() {
        // The five-letter user bert5 shows two dashes instead of a name.
        System.setProperty(AWSCognitoAuthPlugin.EINSTELLUNG_BENUTZER, "bert5");
        starten(PARAMETER);
        assertEquals("Log kopieren|Benutzer:--|Abmelden|", aktionen());
    }

    @Test
    public void abmeldenUndWiederAnmelden() throws Exception {
        starten(PARAMETER);
        // The third action signs out through MainActivity with LOGOUT. Pressing it again logs back
        // in with LOGIN and restores the labels and the title.
        telefon.druecken(2);
        assertTrue(letzteActivity().getIntent().getBooleanExtra("LOGOUT", false));
        assertFalse(Amplify.Auth.istAngemeldet());
        assertEquals("Log kopieren|Benutzer:----|Anmelden|", aktionen());

        telefon.druecken(2);
        assertTrue(letzteActivity().getIntent().getBooleanExtra("LOGIN", false));
        assertTrue(Amplify.Auth.istAngemeldet());
        assertEquals("Log kopieren|Benutzer:...test|Abmelden|", aktionen());
        assertEquals("Alexa PlugIn V1.0", telefon.notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
