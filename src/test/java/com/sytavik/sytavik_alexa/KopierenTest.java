/*
 * Checks, in its own process, that the notification's first action copies the log files into the
 * media store under Documents/_sytaVik/Logger/. Pressing twice still leaves two entries, the log
 * and alt.log, because earlier copies are deleted first. The action reads "Log kopiert" until,
 * five seconds later, it goes back to "Log kopieren".
 */
package com.sytavik.sytavik_alexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.database.Cursor;
import android.provider.MediaStore;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import telefon.MedienSpeicher;

/** Job 12: eigene Klasse (eigener Prozess), da logback seinen Pfad nur beim ersten Aufruf liest. */
public class KopierenTest extends Basis {

    @Test
    public void logDateienInDenMedienSpeicherKopieren() throws Exception {
        starten(PARAMETER);
        Files.write(new File(System.getProperty("LOG_HOME"), "alt.log").toPath(), "alt".getBytes("UTF-8"));
        telefon.druecken(0);
        telefon.druecken(0);
        assertEquals("Log kopiert", telefon.notification().actions[0].title.toString());
        Cursor c = telefon.app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
        assertEquals("frühere Kopien gelöscht", 2, c.getCount());
        File log = new File(System.getProperty("LOG_HOME"), "Alexa PlugIn_log.txt");
        String kopie = new String(Files.readAllBytes(MedienSpeicher.datei("Documents/_sytaVik/Logger/", log.getName()).toPath()), "UTF-8");
        String original = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // The copy is a prefix of the live log, which keeps growing after the copy is made.
        assertTrue(kopie.length() > 0 && original.startsWith(kopie));

        telefon.laufen(5_000);
        Notification n = telefon.notification();
        assertEquals("Log kopieren", n.actions[0].title.toString());
    }
}
