/*
 * Binds this app's service to the watchdog app's service and talks to it over a Messenger.
 * bind_to_WatchDog only asks for the binding. Once the system calls onServiceConnected, the
 * messenger is stored and the registration message goes out at once, so registering needs no
 * further call. abmelden sends the deregistration and then unbinds, and sendInfoToWatschdog sends
 * free text. All three send through senden, which drops a message with a log line while no
 * messenger exists. Every message carries the sender bundle from getBundelInfo, and the gebunden
 * flag keeps repeated binds and unbinds from running twice.
 */
package com.sytavik.sytavik_alexa.watchdog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sytavik.sytavik_alexa.MainApplication;
import com.sytavik.sytavik_alexa.R;
import com.sytavik.sytavik_alexa.ServiceFramework;

/**
 * Verbindung zur Watchdog-App. Sie startet die App wieder, wenn der Service ohne Abmeldung endet.
 * Die Codes und Bundle-Schlüssel sind die von Externe_APPs_Konstanten.
 */
public class WatchDog {

    static final String TAG = "WatchDog--> ";
    /**
     * Der Service der Watchdog-App.
     */
    public static final ComponentName KOMPONENTE = new ComponentName("com.sytavik.watchdog", "com.sytavik.watchdog.Service_Watchdog");

    static final int WHAT_ANMELDEN = 1023;  // WHAT__EXTERN________nach_Timer_an_Watchdog_anmelden
    static final int WHAT_ABMELDEN = 131;   // WHAT__sytaVik_____nach_EXTERN_Finish_Plugin
    static final int WHAT_INFO = -1;        // KENNUNG_WatschDogAlexa
    /**
     * Bundle key for the text of sendInfoToWatschdog; senden also reads it for its log line when
     * not connected, with an empty string if absent.
     */
    public static final String BUNDEL_Info = "Info";

    private final Context context;
    /**
     * Null until the binding connects and again after the system reports a disconnect; senden
     * checks it before every send.
     */
    private Messenger messengerWatchdog;
    /**
     * True only after bindService accepted the request; abmelden clears it before unbinding, so a
     * second abmelden does not unbind again.
     */
    private boolean gebunden = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the watchdog's binder so Messages can be sent to its handler.
            messengerWatchdog = new Messenger(service);
            MainApplication.Logger.info(TAG + "verbunden, anmelden");
            // Registration happens here rather than in bind_to_WatchDog because the messenger
            // exists only from this point on; each reconnect by the system runs this again and so
            // registers again.
            senden(WHAT_ANMELDEN, getBundelInfo());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Until the system connects again, senden only logs and nothing is queued.
            messengerWatchdog = null;
            MainApplication.Logger.warn(TAG + "Verbindung getrennt");
        }
    };

    public WatchDog(Context context) {
        this.context = context;
    }

    /**
     * true, wenn die Bindung angenommen wurde; die Anmeldung folgt in onServiceConnected. false,
     * wenn keine Watchdog-App da ist.
     */
    public boolean bind_to_WatchDog() {
        // A second call while bound returns true without binding again, so no second registration
        // is triggered.
        if (gebunden) return true;
        Intent intent = new Intent();
        intent.setComponent(KOMPONENTE);
        // The sender bundle travels in the bind intent's extras as well as in the registration
        // message.
        intent.putExtras(getBundelInfo());
        try {
            // BIND_AUTO_CREATE lets the system create the watchdog service if needed; false here
            // means nothing could be bound, for example when the app is not installed.
            gebunden = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            MainApplication.Logger.error(TAG + "SecurityException beim Binden: {}", String.valueOf(e));
        }
        if (!gebunden)
            MainApplication.Logger.error(TAG + "keine Watchdog-App vorhanden");
        return gebunden;
    }

    /**
     * Beim Watchdog abmelden und die Bindung lösen: er startet den Service dann nicht wieder. Der
     * Messenger bleibt, damit die Info zum Ende noch ankommt.
     */
    public void abmelden() {
        Bundle bundle = getBundelInfo();
        bundle.putString("finish_packageName_to_sytaVik", context.getPackageName());
        // Sent before unbinding so the connection is still there; with no messenger the
        // deregistration is only logged.
        senden(WHAT_ABMELDEN, bundle);
        if (gebunden) {
            // Cleared before unbindService so that even a failing unbind leaves the object unbound
            // and a later bind_to_WatchDog binds anew.
            gebunden = false;
            try {
                context.unbindService(connection);
            } catch (Exception e) {
                MainApplication.Logger.error(TAG + "unbind e:{}", String.valueOf(e));
            }
        }
    }

    /**
     * Sends the text with the sender fields under code WHAT_INFO; without a connection the text
     * appears only in the log.
     */
    public void sendInfoToWatschdog(String text) {
        Bundle bundle = getBundelInfo();
        bundle.putString(BUNDEL_Info, text);
        senden(WHAT_INFO, bundle);
    }

    private void senden(int what, Bundle bundle) {
        // Without a messenger the message is lost, and only its code and any info text are logged.
        if (messengerWatchdog == null) {
            MainApplication.Logger.info(TAG + "nicht verbunden, what:{} {}", what, bundle.getString(BUNDEL_Info, ""));
            return;
        }
        try {
            // Message.obtain puts the bundle into obj, where the receiver reads it; a Bundle is
            // Parcelable, which obj needs to cross processes through a Messenger.
            messengerWatchdog.send(Message.obtain(null, what, bundle));
        } catch (RemoteException e) {
            // A RemoteException, as when the watchdog process has died, is logged and the message
            // is dropped.
            MainApplication.Logger.error(TAG + "senden what:{} e:{}", what, e.toString());
        }
    }

    /**
     * Wer sich meldet: wie ServiceFramework.getBundelInfo.
     */
    private Bundle getBundelInfo() {
        // A new bundle on each call, so callers can add keys without affecting other messages.
        Bundle bundle = new Bundle();
        bundle.putString("APP_Name", context.getString(R.string.app_name));
        bundle.putString("Package_Name", context.getPackageName());
        // Names ServiceFramework's class as the service, not this class.
        bundle.putString("Service_Name", ServiceFramework.class.getName());
        return bundle;
    }
}
