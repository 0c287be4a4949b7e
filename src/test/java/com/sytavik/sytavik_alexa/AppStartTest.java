/*
 * Checks, in a process of its own, that the app's start writes the start line and the session line
 * into the log file set by the LOG_HOME and LOG_FILE_NAME system properties, and that both Amplify
 * plugins are set. Running the main looper once lets the startup tasks finish.
 */
package com.sytavik.sytavik_alexa;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.amplifyframework.core.Amplify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Job 1: eigener Prozess (eigene Klasse), da logback seinen Pfad nur beim ersten Aufruf liest. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startZeileLandetImLogOrdner() throws Exception {
        Basis.laufen(0);
        File log = new File(System.getProperty("LOG_HOME"), System.getProperty("LOG_FILE_NAME") + ".txt");
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text, text.contains("Start : com.sytavik.sytavik_alexa  SDK: 35   Version: 1.0"));
        assertTrue(text, text.contains("Alexa--> Session: AWSCognitoAuthSession{isSignedIn=false}"));
        assertTrue(log.getName().equals("Alexa PlugIn_log.txt"));
        assertNotNull(Amplify.Auth);
        assertNotNull(Amplify.API);
    }
}
