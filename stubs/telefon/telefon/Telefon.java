// Stand-in (stubs/) für das System des Telefons unter Robolectric: ein Akku (klebriger Broadcast),
// die Dienste der Haus-App und der Watchdog-App (oder keine), der Media-Store; der Start der App wie
// vom Launcher mit der Antwort auf die Berechtigungen; jeder Service und jede Activity, die die App
// startet, wird gestartet wie vom System, und die Zeit läuft über den Main-Looper.
package telefon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import com.sytavik.sytavik_alexa.MainActivity;
import com.sytavik.sytavik_alexa.ServiceFramework;
import com.sytavik.sytavik_alexa.watchdog.WatchDog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Telefon {
    public final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication system = shadowOf(app);
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    public ServiceController<ServiceFramework> dienst;
    public final List<ActivityController<MainActivity>> activities = new ArrayList<>();
    private int startId = 0;

    /** haus, watchdog null: diese App fehlt auf dem Telefon */
    public Telefon(FremdeApp haus, FremdeApp watchdog) {
        // Wie auf dem Telefon ruft unbindService onServiceDisconnected nicht auf.
        system.setUnbindServiceCallsOnServiceDisconnected(false);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true));
        anmelden(HausApp.KOMPONENTE, haus);
        anmelden(WatchDog.KOMPONENTE, watchdog);
        Robolectric.buildContentProvider(MedienSpeicher.class).create("media");
    }

    private void anmelden(ComponentName komponente, FremdeApp fremdeApp) {
        if (fremdeApp == null)
            system.declareComponentUnbindable(komponente);
        else
            system.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(komponente), komponente, fremdeApp.binder());
    }

    /** Start wie vom Launcher; der Benutzer erlaubt, was die App fragt. */
    public MainActivity starten() {
        MainActivity activity = activity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ShadowActivity.PermissionsRequest frage = shadowOf(activity).getLastRequestedPermission();
        system.grantPermissions(frage.requestedPermissions);
        int[] antworten = new int[frage.requestedPermissions.length];
        Arrays.fill(antworten, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(frage.requestCode, frage.requestedPermissions, antworten);
        laufen(0);
        return activity;
    }

    public MainActivity activity(Intent intent) {
        intent.setComponent(new ComponentName(app, MainActivity.class));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** Lässt ms Millisekunden vergehen; was die App dabei startet, startet das System. */
    public void laufen(long ms) {
        long ende = SystemClock.uptimeMillis() + ms;
        while (true) {
            looper.idle();
            if (systemAufgaben()) continue;
            long jetzt = SystemClock.uptimeMillis();
            long naechste = looper.getNextScheduledTaskTime().toMillis();
            if (jetzt >= ende && (naechste == 0 || naechste > jetzt)) return;
            looper.idleFor(Duration.ofMillis((naechste == 0 || naechste > ende ? ende : naechste) - jetzt));
        }
    }

    /** Startet, was die App gestartet hat, und beendet den Service, der sich selbst beendet hat. */
    private boolean systemAufgaben() {
        boolean etwas = false;
        for (Intent intent; (intent = system.getNextStartedService()) != null; etwas = true) {
            if (!ServiceFramework.class.getName().equals(intent.getComponent().getClassName())) continue;
            // Wie das System: onCreate und alle wartenden onStartCommand nacheinander, ohne den
            // Looper dazwischen laufen zu lassen (die Controller von Robolectric täten das).
            if (dienst == null) {
                dienst = Robolectric.buildService(ServiceFramework.class, intent);
                dienst.get().onCreate();
            }
            dienst.get().onStartCommand(intent, 0, ++startId);
        }
        for (Intent intent; (intent = system.getNextStartedActivity()) != null; etwas = true) {
            if (MainActivity.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName()))
                activity(intent);
        }
        if (dienst != null && (shadowOf(dienst.get()).isStoppedBySelf() || system.getNextStoppedService() != null)) {
            dienst.destroy();
            dienst = null;
            etwas = true;
        }
        return etwas;
    }

    public Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(209);
    }

    /** Drückt die Aktion der Notification mit dem Index */
    public void druecken(int aktion) throws Exception {
        notification().actions[aktion].actionIntent.send();
        laufen(0);
    }
}
