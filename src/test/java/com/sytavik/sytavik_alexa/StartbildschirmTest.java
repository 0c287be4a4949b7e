/*
 * Robolectric tests of the start screen MainActivity, driven through the Telefon helper and the
 * Basis base class. The first test checks the status and version texts, the secure window flag,
 * the notification permission request and the battery-optimisation dialog. It then grants the
 * permission and expects the framework service to be started twice: first right away, and again
 * after laufen(0), this time with the user and version extras. The second test marks the app as
 * exempt from battery optimisation, expects no visible dialog, and checks that the activity
 * finishes at 33 seconds and not before.
 */
package com.sytavik.sytavik_alexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import telefon.HausApp;
import telefon.Telefon;

/** Job 2 */
public class StartbildschirmTest extends Basis {

    @Test
    public void zeigtStatusFragtUndStartetDienstMitBenutzer() {
        telefon = new Telefon(new HausApp(PARAMETER, "DEBUG"), null);
        MainActivity activity = telefon.activity(new Intent(Intent.ACTION_MAIN));
        assertEquals("Warte auf die Haus-App …", ((TextView) activity.findViewById(R.id.textViewStartScreen)).getText().toString());
        assertEquals("V1.0", ((TextView) activity.findViewById(R.id.textViewVersion)).getText().toString());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // Only the first permission of the last request is compared, so extra permissions in the
        // same request would not fail this check.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Akku-Optimierung", shadowOf(dialog).getTitle().toString());
        assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());

        // Grants the notification permission, since 0 equals PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(201, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{0});
        // getNextStartedService removes each intent it returns, so the later call sees the second
        // start and not this one again.
        Intent ohneBenutzer = shadowOf(telefon.app).getNextStartedService();
        assertEquals("com.sytavik.sytavik_framework.action.startforeground", ohneBenutzer.getAction());
        assertEquals(ServiceFramework.class.getName(), ohneBenutzer.getComponent().getClassName());
        // The start that carries the user is expected only after laufen(0), so it cannot be the
        // intent taken just before.
        laufen(0);
        Intent mitBenutzer = shadowOf(telefon.app).getNextStartedService();
        assertEquals(BENUTZER, mitBenutzer.getStringExtra("UserId"));
        // The version goes to the service without the V prefix that the screen shows.
        assertEquals("1.0", mitBenutzer.getStringExtra("VERSION"));
    }

    @Test
    public void schliesstSichNach33Sekunden() {
        telefon = new Telefon(null, null);
        // Marking the package as exempt should keep the battery-optimisation dialog from being
        // shown.
        shadowOf((PowerManager) telefon.app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(telefon.app.getPackageName(), true);
        MainActivity activity = telefon.activity(new Intent(Intent.ACTION_MAIN));
        // Passes if no dialog was created at all or if the latest one is not showing.
        assertFalse(ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        // 32 900 ms plus the later 100 ms make 33 000 ms, so the close must come after this step
        // and no later than the next one.
        laufen(32_900);
        assertFalse(activity.isFinishing());
        laufen(100);
        assertTrue(activity.isFinishing());
    }
}
