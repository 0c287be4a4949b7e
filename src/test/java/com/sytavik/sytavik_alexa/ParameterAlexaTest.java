/*
 * Checks how a Device builds its applianceId, and that JSON without any devices yields an empty
 * device list.
 */
package com.sytavik.sytavik_alexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Die Regeln der Parameter: applianceId und JSON */
public class ParameterAlexaTest {

    @Test
    public void applianceId() {
        // The third part joins both numbers with the second padded to three digits (3.007,
        // 232.600), and the last part is 1 for true and 0 for false.
        assertEquals("00000041:00000042:3.007:1", new ParameterAlexa.Device(3, 7, true, "A", "B", "x").getApplianceId());
        assertEquals("00000041:00000042:232.600:0", new ParameterAlexa.Device(232, 600, false, "A", "B", "y").getApplianceId());
    }

    @Test
    public void jsonOhneGeraeteGibtLeereListe() {
        assertTrue(ParameterAlexa.fromJson("{}").devices.isEmpty());
    }
}
