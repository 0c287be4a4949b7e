// Stand-in (stubs/) für das Telefon: startet die App unter Robolectric (sdk 35) wie ein Telefon,
// mit der Haus-App (Parameter aus der Datei), der Watchdog-App und dem Media-Store aus stubs/,
// und meldet den Benutzer über den Ersatz der Anmeldung an. Danach führt es getippte Zeilen aus,
// wie sie die Haus-App, die Alexa-Seite oder der Benutzer tun würde (siehe HILFE).
package telefon;

import android.app.Notification;
import android.os.Bundle;
import android.os.Environment;

import com.amplifyframework.api.graphql.model.ModelMutation;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.core.model.Model;
import com.amplifyframework.datastore.generated.model.Device;
import com.sytavik.sytavik_alexa.watchdog.WatchDog;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Start {
    static final String HILFE = "Befehle: 128 <id> [<wert>] | 130 | 126 <level> | 105 | alexa <nr> [<wert>] | kopieren | konto | warten <s> | ende";

    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("Aufruf: Start <parameter.json> <benutzer>");
            System.exit(2);
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("telefon.parameter", args[0]);
        // The user name goes to the stub auth plugin through this system property in place of a
        // real sign-in.
        System.setProperty(AWSCognitoAuthPlugin.EINSTELLUNG_BENUTZER, args[1]);
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void telefon() throws Exception {
        HausApp haus = new HausApp(new String(Files.readAllBytes(Paths.get(System.getProperty("telefon.parameter"))), "UTF-8"), "WARN");
        Telefon telefon = new Telefon(haus, new FremdeApp(WatchDog.KOMPONENTE));
        telefon.starten();
        telefon.laufen(1000);
        ausgeben(telefon);
        System.out.println(HILFE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String zeile; (zeile = in.readLine()) != null; ) {
            String[] w = zeile.trim().split("\\s+");
            Bundle bundle = new Bundle();
            try {
                switch (w[0]) {
                    case "128":
                        if (w.length > 2) {
                            haus.wert(Integer.parseInt(w[1]), w[2]);
                        } else { // ohne Wert: 128 ohne Objekt_Wert_from_sytaVik
                            bundle.putInt("Element_ID", Integer.parseInt(w[1]));
                            haus.senden(128, bundle);
                        }
                        break;
                    case "126":
                        bundle.putString("Logger_Level", w[1]);
                        haus.senden(126, bundle);
                        break;
                    case "130":
                    case "105":
                        haus.senden(Integer.parseInt(w[0]), null);
                        break;
                    case "alexa": {
                        Device d = (Device) datensaetze().get(Integer.parseInt(w[1]) - 1);
                        // Imitates the Alexa side by writing a new value into the cloud record
                        // through the stub API; when no value is typed, an empty string is
                        // written.
                        Amplify.API.mutate(ModelMutation.update(d.copyOfBuilder().value(w.length > 2 ? w[2] : "").build()),
                                r -> System.out.println("Alexa: geändert " + r.getData().getName()),
                                e -> System.out.println("Alexa: Fehler " + e.getMessage()));
                        break;
                    }
                    case "kopieren":
                        telefon.druecken(0);
                        break;
                    case "konto":
                        telefon.druecken(2);
                        break;
                    case "warten":
                        telefon.laufen(Long.parseLong(w[1]) * 1000);
                        break;
                    case "ende":
                        return;
                    default:
                        System.out.println(HILFE);
                        continue;
                }
            } catch (NumberFormatException | IndexOutOfBoundsException e) { // Zahl falsch, Datensatz fehlt
                System.out.println(HILFE);
                continue;
            }
            telefon.laufen(500);
            ausgeben(telefon);
        }
    }

    private static List<Model> datensaetze() {
        return new ArrayList<>(Amplify.API.tabelle.values());
    }

    private static void ausgeben(Telefon telefon) {
        Notification n = telefon.notification();
        if (n == null) {
            System.out.println("Notification: keine");
        } else {
            System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            if (n.actions != null)
                for (Notification.Action a : n.actions) System.out.println("  Aktion: " + a.title);
        }
        List<Model> liste = datensaetze();
        System.out.println("Cloud: " + liste.size() + " Datensätze");
        for (int i = 0; i < liste.size(); i++) {
            Device d = (Device) liste.get(i);
            System.out.println("  " + (i + 1) + ": " + d.getName() + " [" + d.getApplianceId() + "] owner=" + d.getOwner() + " value=" + d.getValue());
        }
        File[] kopien = new File(Environment.getExternalStorageDirectory(), "Documents/_sytaVik/Logger/").listFiles();
        if (kopien != null)
            for (File f : kopien) System.out.println("Kopie: " + f + " (" + f.length() + " Bytes)");
    }
}
