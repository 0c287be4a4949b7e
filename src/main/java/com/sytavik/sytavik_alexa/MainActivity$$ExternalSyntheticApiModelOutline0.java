/*
 * Wraps the NotificationChannel constructor in a static helper that passes the id, name and
 * importance straight through.
 */
package com.sytavik.sytavik_alexa;

//Dieser Code wird von D8/R8 generiert
public final class MainActivity$$ExternalSyntheticApiModelOutline0 {
    public static android.app.NotificationChannel createNotificationChannel(
            java.lang.String channelId,
            java.lang.CharSequence channelName,
            int importance) {

        return new android.app.NotificationChannel(channelId, channelName, importance);
    }
}
