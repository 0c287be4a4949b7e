// Stand-in (stubs/) für den Dienst einer anderen App auf dem Telefon, an den sich die App bindet:
// ein Messenger, der jede Nachricht aufschreibt und ausgibt. Ohne eigene Antworten ist er die
// Watchdog-App.
package telefon;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class FremdeApp {
    public final ComponentName komponente;
    /** Kopien aller Nachrichten, die angekommen sind */
    public final List<Message> empfangen = new ArrayList<>();
    /** Der Messenger der App, an den die Antworten gehen (replyTo) */
    protected Messenger plugin;
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::empfangen));

    public FremdeApp(ComponentName komponente) {
        this.komponente = komponente;
    }

    private boolean empfangen(Message m) {
        empfangen.add(Message.obtain(m));
        System.out.println(komponente.getPackageName() + " <- " + text(m));
        if (m.replyTo != null) plugin = m.replyTo;
        antworten(m);
        return true;
    }

    public IBinder binder() {
        return messenger.getBinder();
    }

    protected void antworten(Message m) {
    }

    public void senden(int what, Bundle bundle) {
        try {
            plugin.send(Message.obtain(null, what, bundle));
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Die letzte Nachricht mit what, oder null */
    public Message letzte(int what) {
        for (int i = empfangen.size() - 1; i >= 0; i--)
            if (empfangen.get(i).what == what) return empfangen.get(i);
        return null;
    }

    public int anzahl(int what) {
        int n = 0;
        for (Message m : empfangen) if (m.what == what) n++;
        return n;
    }

    public static String text(Message m) {
        StringBuilder s = new StringBuilder().append(m.what);
        if (m.obj instanceof Bundle) {
            Bundle b = (Bundle) m.obj;
            s.append(" {");
            for (String k : b.keySet()) s.append(k).append('=').append(b.get(k)).append("; ");
            s.append('}');
        }
        return s.toString();
    }
}
