// Stand-in (stubs/) für den Dienst der Haus-App, an den sich ServiceFramework.bind_to_Service bindet.
// Auf 102 schickt er 127 mit den Parametern (JSON) und dem Log-Level, danach 123: die Lizenz des
// PlugIns vergibt die Haus-App, und dieser Stand-in verweigert sie immer. 119 beantwortet er mit
// 120, solange antwortet gilt.
package telefon;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Message;

public class HausApp extends FremdeApp {
    public static final ComponentName KOMPONENTE = new ComponentName("com.sytavik.sytavik", "com.sytavik.sytavik.Service_externe_Apps");

    private final String parameter;
    private final String loggerLevel;
    public boolean antwortet = true;

    /** parameter null: die Haus-App schickt keine Parameter */
    public HausApp(String parameter, String loggerLevel) {
        super(KOMPONENTE);
        this.parameter = parameter;
        this.loggerLevel = loggerLevel;
    }

    /** 128: Wert für die Parameter-id an Alexa */
    public void wert(int id, String wert) {
        Bundle bundle = new Bundle();
        bundle.putInt("Element_ID", id);
        bundle.putString("Objekt_Wert_from_sytaVik", wert);
        senden(128, bundle);
    }

    @Override
    protected void antworten(Message m) {
        if (m.what == 102 && parameter != null) {
            Bundle bundle = new Bundle();
            bundle.putString("Parameter", parameter);
            bundle.putString("Logger_Level", loggerLevel);
            senden(127, bundle);
            senden(123, null);
        } else if (m.what == 119 && antwortet) {
            senden(120, null);
        }
    }
}
