/*
 * Runs as a started and bound Android service that connects a remote service in the app
 * "com.sytavik.sytavik" with an Alexa object. The remote side is reached by an explicit bind,
 * delivers parameters as JSON over a Messenger, and receives device values back as bundles.
 * Timers, remote replies and restart requests are all dispatched as messages on one main-looper
 * Handler, whose IncomingHandler switches on the message code. A keep-alive ping cycle, a startup
 * deadline and an Alexa error counter decide when to shut down. Shutdown runs in two steps: an
 * optional announcement, then 2 s later stopping Alexa, handling WatchDog and calling stopSelf,
 * after which onDestroy releases the receiver, the network callback, the binding and the handler.
 */
package com.sytavik.sytavik_alexa;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.sytavik.sytavik_alexa.watchdog.WatchDog;

import java.io.File;

import static com.sytavik.sytavik_alexa.Externe_APPs_Konstanten.NOTIFICATION_ID.NOTIFICATION_Channel_ID_integer;
import static com.sytavik.sytavik_alexa.Externe_APPs_Konstanten.WHAT_Extern.*;

public class ServiceFramework extends Service {

    static final String TAG = "Service_Framework--> ";
    /**
     * Runtime class name of this service, sent to the remote side as "Service_Name" by
     * getBundelInfo.
     */
    private final String NameService = getClass().getName();

    /**
     * Counts consecutive error reports from Alexa through fknServiceFramwork. The first success
     * resets it to 0, and an 11th error in a row ends the service.
     */
    private int countError = 0;
    /**
     * Null until startAlexa succeeds, and set back to null by stopAlexa. IncomingHandler reaches
     * Alexa through this field.
     */
    private Alexa alexa = null;
    private WatchDog watchDog;
    /**
     * Last parameter set received from the remote side. It is reused for restarts after a network
     * check and read for device names in the message-123 case.
     */
    ParameterAlexa parameterAlexa;
    /**
     * Static guard that keeps startAlexa from creating a second Alexa. Being static, it is shared
     * by every instance in the process, so each shutdown path and the restart path clear it
     * explicitly.
     */
    private static boolean isStarted;
    /**
     * Shown in the notification title after " V". onStartCommand sets it from the "VERSION" extra
     * before showNotification reads it.
     */
    private String version = "unknown";

    /**
     * Set by the connectivity receiver when the network drops and cleared on the next connected
     * broadcast. While it is true, Alexa errors are not counted.
     */
    private boolean connectionWasLost;
    /**
     * Taken from the "UserId" extra. It is passed to alexa.start, shortened for the notification,
     * and checked when watchdog registration fails.
     */
    private String user = null;
    /**
     * Messenger to the remote service. It is null before onServiceConnected and after a
     * disconnect, and send_to_sytaVik drops messages while it is null.
     */
    private Messenger messenger_sytaVik;
    /**
     * Kept in a field so onDestroy can unregister exactly this receiver.
     */
    private BroadcastReceiver broadcastReceiverNetworkState;
    /**
     * Kept in a field so onDestroy can unregister the callback passed to requestNetwork.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Public flag that is true from onCreate until onDestroy.
     */
    public static boolean isRunning;

    /**
     * Created only by showNotification, which runs for the startforeground action. The
     * notification helpers and the message-123 case read and modify its actions and content in
     * place.
     */
    private NotificationCompat.Builder builder;

    /**
     * Status callback from Alexa. With error_Status false it resets the counter. Otherwise it
     * either ends the service or schedules a network check that restarts Alexa. Example: a 3rd
     * error with exit_System false logs countError 3 and sends
     * WHAT__EXTERN________nach_Timer_Check_Internet after 10 s.
     */
    AlexaFuktion fknServiceFramwork = (rueckmelde_text, error_Status, exit_System) -> {
        if (!error_Status) {
            if (countError != 0)
                MainApplication.Logger.info(TAG + "Wieder alles OK");
            countError = 0;
            return;
        }
        // While the network is down, errors are expected. The receiver sends its own network check
        // on reconnect, so counting these errors would only push the service toward the limit.
        if (connectionWasLost) {
            return;
        }
        countError++;
        MainApplication.Logger.error(TAG + "Alexa sagt -> {}   count Error: {}", rueckmelde_text, countError);

        if (rueckmelde_text.startsWith("ApiAuthException"))
            MainApplication.Logger.error(TAG + "Alexa sagt -> nicht Angemeldet");

        // Ends without watchdog deregistration, so the watchdog remains responsible for a restart.
        if (exit_System) {
            MainApplication.Logger.error(TAG + "soll sofort beendet werden. Watschdog soll es richten");
            finishService(false);
        } else {
            // The limit allows ten consecutive errors. The 11th ends the service.
            if (countError > 10) {
                MainApplication.Logger.error(TAG + "too much of Errors count: {}  exit watschdog soll es richten", countError);
                finishService(false);
            } else {
                // The handler is null after onDestroy. A late callback from Alexa then schedules
                // nothing.
                if (this.handler != null) {
                    this.handler.sendEmptyMessageDelayed(WHAT__EXTERN________nach_Timer_Check_Internet, 10000);
                }
            }
        }
    };

    /**
     * Main looper: timers, messages and Alexa callbacks all run on one thread. messenger goes to
     * sytaVik as replyTo.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new IncomingHandler());
    /**
     * Its binder is returned from onBind and placed in replyTo of every outgoing message. Both
     * paths therefore deliver into IncomingHandler. onDestroy sets it to null.
     */
    private Messenger messenger = new Messenger(handler);

    /**
     * The same instance is used for bindService and for every unbindService call, so the system
     * recognises the binding when it is released.
     */
    private final ServiceConnection connection = new RemoteServiceConnection();

    @Override
    public void onCreate() {
        super.onCreate();

        ServiceFramework.isRunning = true;

        initBroadcastReceiverNetworkStateChanged();

        MainApplication.Logger.info(TAG + "onCreate");

        watchDog = new WatchDog(getApplicationContext());

        createNotificationChannel();

        // A rejected bind tells MainActivity "kein_sytavik" and stops at once through step 2. The
        // two-step path is skipped because there is nobody to notify.
        if (!bind_to_Service()) {
            intentToActivty("kein_sytavik");
            MainApplication.Logger.error(TAG + "sytaVik nicht vorhanden");
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.TOAST_APP_Start), Toast.LENGTH_LONG).show();
            finishServiceTeil2();
        } else {
            // Startup deadline. Unless a parameter message removes this message within 20 s,
            // IncomingHandler ends the service.
            handler.sendEmptyMessageDelayed(WHAT__EXTERN________nach_EXTERN_Timer_ueberpruefen_APP_gestarte, 20000);
            // This code falls into a no-op case in IncomingHandler when it fires locally.
            handler.sendEmptyMessageDelayed(WHAT__sytaVik_____nach_EXTERN_set_all_Parameter, 2000);

            // First keep-alive ping after 10 s. Later pings follow only the remote side's replies.
            handler.sendEmptyMessageDelayed(WHAT__EXTERN________nach_EXTERN_Timer_Watchdog, 10000);
            // Watchdog registration after 25 s.
            handler.sendEmptyMessageDelayed(WHAT__EXTERN________nach_Timer_an_Watchdog_anmelden, 25000);
        }

        registerNetworkCallback();
    }


    /**
     * Renames the action whose title is either copy text to wsetText, which flips it between its
     * normal and its OK form, then reposts the notification. Without POST_NOTIFICATIONS the
     * builder is still changed but the notification is not reposted.
     */
    private void setColorTextFromNotification(String wsetText, int color) {
        builder.setColor(color);
        // Reads the builder's action list directly, so the titles set in showNotification are the
        // keys for this matching.
        for (NotificationCompat.Action action : builder.mActions) {
            if (action.title.toString().equals(getString(R.string.notification_text_copy_Logger_Files)) ||
                    action.title.toString().equals(getString(R.string.notification_text_copy_Logger_Files_OK))) {
                action.title = wsetText;
            }
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            MainApplication.Logger.error(TAG + "1. Berechtigung POST_NOTIFICATIONS wurde nicht erteilt");
            return;
        }
        notificationManager.notify(NOTIFICATION_Channel_ID_integer, builder.build());
    }


    /**
     * Marks the notification red. It writes the new text after the user-name label and turns the
     * logout action into the login action. It reposts once for each action it renames.
     */
    private void setTextUserFromNotification(String text) {
        builder.setColor(Color.RED);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            MainApplication.Logger.error(TAG + "2. Berechtigung POST_NOTIFICATIONS wurde nicht erteilt");
            return;
        }

        for (NotificationCompat.Action action : builder.mActions) {
            if (action.title.toString().contains(getString(R.string.notification_text_User_Name))) {
                action.title = getString(R.string.notification_text_User_Name) + text;
                notificationManager.notify(NOTIFICATION_Channel_ID_integer, builder.build());
            }
            else if (action.title.toString().contains(getString(R.string.notification_text_Logout))) {
                // After this rename, isLogout no longer finds the logout text, so the next
                // logout_login intent takes the login branch.
                action.title = getString(R.string.notification_text_LogIn);
                notificationManager.notify(NOTIFICATION_Channel_ID_integer, builder.build());
            }
        }
    }


    /**
     * Reports whether the logout action still carries the logout title, i.e. it has not yet been
     * renamed to login. Without POST_NOTIFICATIONS it returns true.
     */
    private boolean isLogout() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            MainApplication.Logger.error(TAG + "3. Berechtigung POST_NOTIFICATIONS wurde nicht erteilt");
            return true;
        }

        for (NotificationCompat.Action action : builder.mActions) {
            if (action.title.toString().contains(getString(R.string.notification_text_Logout))) {
                return true;
            }
        }
        return false;
    }



    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        MainApplication.Logger.info(TAG + "onStartCommand flags={} startId={}", flags, startId);
        if ((flags & START_FLAG_REDELIVERY) != 0) {
            MainApplication.Logger.info(TAG + "-> REDELIVERY");
        }
        if ((flags & START_FLAG_RETRY) != 0) {
            MainApplication.Logger.info(TAG + "-> RETRY");
        }

        if (intent == null) {
            MainApplication.Logger.warn(TAG + "###onStartCommand intent == null");
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        MainApplication.Logger.info(TAG + "onStartCommand action: {}", action);
        if (action != null) {
            // Only this action is compared case-insensitively. The others must match exactly.
            if (action.equalsIgnoreCase("com.sytavik.sytavik_framework.action.startforeground")) {
                MainApplication.Logger.info(TAG + "start service");

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    version = "unknown";
                } else {
                    version = bundle.getString("VERSION", "unknown");
                    user = bundle.getString("UserId", null);
                    if (user == null)
                        MainApplication.Logger.error(TAG + "onStartCommand: user == null");
                }
                // showNotification creates builder, so it must run before startForeground builds
                // the notification from it.
                showNotification();
                startForeground(NOTIFICATION_Channel_ID_integer, builder.build());

            } else if (action.equals("com.sytavik.sytavik_framework.action.stopforeground")) {

                Bundle bundle = intent.getExtras();
                String wSagBeenden = null;
                if (bundle != null) {
                    wSagBeenden = bundle.getString("Stop", "unknown");
                }
                // Bundle.getString with a default returns "unknown" when "Stop" is absent, so
                // wSagBeenden is null only without extras. The service stops when there are no
                // extras or when "Stop" is "Yes". Any other value keeps it running.
                if (bundle == null || wSagBeenden == null || wSagBeenden.equals("Yes")) {
                    finishServiceTeil2();
                }
            } else if (action.equals("com.sytavik.sytavik_framework.action.copyLoggerFiles")) {
                // Shows the OK title in the push colour while copying. The message sent 5 s later
                // restores the normal title and green colour.
                setColorTextFromNotification(getString(R.string.notification_text_copy_Logger_Files_OK),
                        ContextCompat.getColor(this, R.color.colorFileTansferPush));

                // The log directory comes from a system property whose name is stored in a string
                // resource. Files are copied only on API 29 and higher.
                String s = System.getProperty(getString(R.string.key_LogHome));
                File directory = new File(s);
                Files_sytaVik_PlugIn wCF = new Files_sytaVik_PlugIn(getApplicationContext());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    wCF.copyLoggerFiles(directory.listFiles());

                handler.sendEmptyMessageDelayed(WHAT__EXTERN________nach_EXTERN_Timer_Notification, 5000);
            } else if (action.equals("com.sytavik.sytavik_framework.action.logout_login")) {
                // The same notification action toggles between logout and login, depending on its
                // current title.
                if (isLogout()) {
                    setTextUserFromNotification("----");
                    logout();
                }
                else {
                    login();
                }
            } else if ("StopService".equals(intent.getAction())) {

                stopSelf();          // sauber beenden: löst onDestroy() aus
                return START_NOT_STICKY;
            }
        } else {
            MainApplication.Logger.error(TAG + "action == null");
        }
        // Reached for every handled action and also when action is null.
        return START_REDELIVER_INTENT;
    }

    /**
     * Logout and login are delegated to MainActivity through an extra named after the event.
     */
    public void logout() {
        event_To_UI("LOGOUT");
    }

    public void login() {
        event_To_UI("LOGIN");
    }

    /**
     * Starts MainActivity with a boolean extra named pText set to true. CLEAR_TOP with SINGLE_TOP
     * lets an existing instance at the top receive the intent instead of a new one being created.
     */
    private void event_To_UI(String pText) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(pText, true);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);

        MainApplication.Logger.info(TAG + " {}", pText);
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        MainApplication.Logger.warn(TAG + "onTimeout: type={}   reason={}   (System-Timeout)", startId, fgsType);
        finishService(false);
    }



    @Override
    public boolean onUnbind(Intent intent) {

        MainApplication.Logger.info("Application onUnbind keiner mehr am Service gebunden");
        if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MainApplication.Logger.info("Application onUnbind  Package: {}  data:{}  Identifier:{}" + " xyyx", intent.getPackage(), intent.getDataString(), intent.getIdentifier());
            } else {
                MainApplication.Logger.info("Application onUnbind  Package: {}  data:{}" + " xyyx", intent.getPackage(), intent.getDataString());
            }
        } else {
            MainApplication.Logger.info("Application onUnbind  ohne  Package" + " xyyx");
        }

        stopSelf();
        return false;
    }


    @Override
    public void onRebind(Intent intent) {
        MainApplication.Logger.info("Application onRebind");
        if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MainApplication.Logger.info("Application onRebind  Package: {}  data:{}  Identifier:{}" + "  xyyx",
                        intent.getPackage(), intent.getDataString(), intent.getIdentifier());
            } else {
                MainApplication.Logger.info("Application onRebind  Package: {}  data:{}" + "  xyyx",
                        intent.getPackage(), intent.getDataString());
            }
        } else {
            MainApplication.Logger.info("Application onRebind  ohne  Package" + "  xyyx");
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        String wer = intent.getStringExtra("extern");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MainApplication.Logger.info("Application onBind  Package: {}  data:{}  Identifier:{}" + " wer:{}" + " xyyx",
                    intent.getPackage(), intent.getDataString(), intent.getIdentifier(), wer);
        } else {
            MainApplication.Logger.info("Application onBind  Package: {}  data:{}" + " wer:{}" + " xyyx",
                    intent.getPackage(), intent.getDataString(), wer);
        }
        handler.sendEmptyMessageDelayed(WHAT__EXTERN________nach_EXTERN_Timer_Watchdog, 10000);
        return messenger.getBinder();
    }


    /**
     * Starts MainActivity with the "Framework" extra set to text, through a PendingIntent sent
     * from the service. The values used are "kein_sytavik" and "beenden".
     */
    private void intentToActivty(String text) {
        Intent mainApp = new Intent(getApplicationContext(), MainActivity.class);
        mainApp.putExtra("Framework", text);

        // Flags für PendingIntent: Extras ersetzen, unveränderlich (Pflicht ab Android 12)
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                mainApp,
                flags
        );

        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException exception) {
            MainApplication.Logger.warn("PendingIntent.CanceledException {}", exception.toString());
        }
    }

    /**
     * Identifies this plugin to the remote side by app name, package and service class. It is
     * attached to the bind intent and to the parameter request.
     */
    private Bundle getBundelInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("APP_Name", getResources().getString(R.string.app_name));
        bundle.putString("Package_Name", getPackageName());
        bundle.putString("Service_Name", NameService);
        return bundle;
    }


    /**
     * true only means the bind request was accepted. The connection itself arrives in
     * onServiceConnected. AUTO_CREATE starts the sytaVik service if needed.
     */
    public boolean bind_to_Service() {
        Intent intent = new Intent();

        // Komponente explizit angeben, der Service liegt in der App sytaVik
        intent.setClassName("com.sytavik.sytavik", "com.sytavik.sytavik.Service_externe_Apps");

        intent.putExtras(getBundelInfo());

        // AUTO_CREATE starts the target if it is not running. ABOVE_CLIENT and IMPORTANT make the
        // system rank the remote service at least as high as this one.
        int flags = Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT;

        try {
            if (bindService(intent, connection, flags)) {
                // Bindung wird aufgebaut, Bestätigung kommt in onServiceConnected(...)
                MainApplication.Logger.info(" verbinde mit sytaVik" + " xyyx");
                return true;
            } else {
                MainApplication.Logger.error(" konnte nicht an sytaVik gebunden werden (bindService=false)" + " xyyx");
            }
        } catch (SecurityException se) {
            // z. B. Permission fehlt / nicht exportiert
            MainApplication.Logger.error(" SecurityException beim Binden: {}" + " xyyx", String.valueOf(se));
        } catch (IllegalArgumentException iae) {
            MainApplication.Logger.error(" IllegalArgumentException (Klassenname/Visibility?): {}" + " xyyx", String.valueOf(iae));
        } catch (Exception e) {
            MainApplication.Logger.error(" Fehler beim Binden: {}" + " xyyx", String.valueOf(e));
        }

        return false;
    }

    /**
     * Checks only the active network. No active network yields null capabilities and therefore
     * false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

            if (networkCapabilities != null) {
                return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
        }

        return false;
    }


    /**
     * Requests any of cellular, Wi-Fi or Ethernet with internet. The callbacks only log; onDestroy
     * unregisters them.
     */
    private void registerNetworkCallback() {

        // The local builder shadows the notification builder field. Only the request is built
        // here.
        final ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // Several transport types in one request mean any of them satisfies it, as long as it also
        // has INTERNET.
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);

        // The callback is stored in networkCallback as it is passed, so onDestroy can unregister
        // it.
        connectivityManager.requestNetwork(builder.build(), networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                MainApplication.Logger.info(TAG + "requestNetwork onAvailable()");
            }

            @Override
            public void onLosing(@NonNull Network network, int maxMsToLive) {
                MainApplication.Logger.info(TAG + "Network: requestNetwork onLosing()");
            }

            @Override
            public void onLost(@NonNull Network network) {
                MainApplication.Logger.info(TAG + "Network: requestNetwork onLost()");

            }

            @Override
            public void onCapabilitiesChanged(@NonNull Network network, NetworkCapabilities networkCapabilities) {
                MainApplication.Logger.info(TAG + "Network: requestNetwork onCapabilitiesChanged()");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    int[] capabilities = networkCapabilities.getCapabilities();
                    for (int i : capabilities) {
                        if (i == NetworkCapabilities.NET_CAPABILITY_VALIDATED) {
                            MainApplication.Logger.info(TAG + "Network: Inernet (verbindung nach amazon) ist OK");
                            return;
                        }
                    }
                    MainApplication.Logger.error(TAG + "Network: Inernet (verbindung nach amazon) ist nicht OK !!!!!!!!!!!");
                }
            }

            @Override
            public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
                // Logs the link details at warn level for diagnosis. Nothing here affects the
                // service.
                MainApplication.Logger.warn(TAG + "Network: requestNetwork onLinkPropertiesChanged()");
                MainApplication.Logger.warn(TAG + "Network: {}", linkProperties);

                MainApplication.Logger.warn(TAG + "Network: LinkAddresses: --- alles--- {}", linkProperties.getLinkAddresses());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    MainApplication.Logger.warn(TAG + "Network: getPrivateDnsServerName: {}", linkProperties.getPrivateDnsServerName());
                MainApplication.Logger.warn(TAG + "Network: Domains: {}", linkProperties.getDomains());
                MainApplication.Logger.warn(TAG + "Network: InterfaceName: {}", linkProperties.getInterfaceName());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    MainApplication.Logger.warn(TAG + "Network: DhcpServerAddress: {}", linkProperties.getDhcpServerAddress());
                MainApplication.Logger.warn(TAG + "Network: DnsServers: {}", linkProperties.getDnsServers());
                MainApplication.Logger.warn(TAG + "Network: HttpProxy: {}", linkProperties.getHttpProxy());
                MainApplication.Logger.warn(TAG + "Network: Routes: {}", linkProperties.getRoutes());
            }
        });
    }

    /**
     * Creates and starts Alexa only when isStarted is false, then sets isStarted. If an exception
     * is thrown, isStarted stays false and the failure is only logged, so the next network check
     * tries again.
     */
    private void startAlexa(final ParameterAlexa pParaAlexa, AlexaFuktion fknServiceFramwork) {
        if (user == null)
            MainApplication.Logger.error(TAG + "user == null");
        if (!isStarted) {
            try {
                alexa = new Alexa(pParaAlexa, fknServiceFramwork);
                // Each event carries a device id in first and a value in second. The value is
                // forwarded to the remote side together with the device type from the parameters.
                alexa.start(user, event -> {
                    // Stays -1 when the id matches no device in pParaAlexa.devices. The value is
                    // still forwarded.
                    int type = -1;
                    for (ParameterAlexa.Device device : pParaAlexa.devices) {
                        if (device.id == (event.first)) {
                            type = device.type;
                            break;
                        }
                    }
                    // The low 16 bits of the device id are the address sent to sytaVik, for
                    // example 0x00010A05 gives 0x0A05 = 2565.
                    int address = (event.first & 0x0000FFFF);

                    // Null or empty values are dropped with a log. Nothing is sent.
                    if (event.second == null || (event.second).isEmpty()) {
                        MainApplication.Logger.error(TAG + "Gruppenadresse nicht gefunden oder ungültiger Wert  von ID:{}", event.first);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("Alexa_Adress", address);
                        bundle.putString("Alexa_Wert", event.second);
                        bundle.putInt("Alexa_Type", type);

                        send_to_sytaVik(Message.obtain(null, WHAT__sytaVik_____von__EXTERN_set_ObjectValue, bundle));
                    }
                });
                isStarted = true;
                MainApplication.Logger.info("start alexa succeeded");
            } catch (Exception e) {
                MainApplication.Logger.error("start alexa failed: {}.", e.toString());
            }
        }
    }

    /**
     * Stops only a started, non-null Alexa. It leaves isStarted unchanged, and every caller clears
     * that flag itself.
     */
    private void stopAlexa() {
        if (ServiceFramework.isStarted && alexa != null) {
            alexa.stop();
            alexa = null;
        }
    }

    /**
     * Message 131 announces the shutdown to sytaVik, on API 29+ only.
     */
    private void saySytavikFinishPlugin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Bundle bundle = new Bundle();
            bundle.putString("finish_packageName_to_sytaVik", getApplicationContext().getPackageName());
            send_to_sytaVik(Message.obtain(null, WHAT__sytaVik_____nach_EXTERN_Finish_Plugin, bundle));
            MainApplication.Logger.info(TAG + "sytaVik beendet wird von sytaVik beendet");
        }
    }

    /**
     * Ends with watchdog deregistration. The keep-alive timeout uses this variant.
     */
    private void finishService() {
        finishService(true);
    }

    /**
     * Step 1 of shutdown. It announces the end to the remote side when deregistering or when there
     * is no WatchDog, then schedules step 2 after 2 s. Example: finishService(false) with a
     * WatchDog sends nothing and queues step 2 with arg1 0.
     */
    private void finishService(boolean watchDogRemoveAbmelden) {

        MainApplication.Logger.info(TAG + "finish service Teil1 Watchdog abmelden: {}", watchDogRemoveAbmelden);
        if (watchDog == null || watchDogRemoveAbmelden) {
            saySytavikFinishPlugin();
        }

        // arg1 trägt, ob beim Watchdog abgemeldet werden soll
        handler.sendMessageDelayed(Message.obtain(null, WHAT__EXTERN________nach_EXTERN_Timer_Finish_Teil2, watchDogRemoveAbmelden ? 1 : 0, 0), 2000);
    }

    /**
     * Ends at once with watchdog deregistration, skipping step 1 and its 2 s delay.
     */
    private void finishServiceTeil2() {
        finishServiceTeil2(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ServiceFramework.isRunning = false;

        MainApplication.Logger.info(TAG + "onDestroy -----");
        stopForeground(Service.STOP_FOREGROUND_DETACH);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.cancelAll();

        if (broadcastReceiverNetworkState != null)
            unregisterReceiver(broadcastReceiverNetworkState);
        if (networkCallback != null)
            getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);

        // Auch ein Ende über stopSelf allein (StopService, letzter Client gelöst) beendet Alexa.
        stopAlexa();
        ServiceFramework.isStarted = false;

        try {
            // Die Bindung besteht seit bindService, auch vor onServiceConnected und nach
            // onServiceDisconnected.
            if (connection != null) {
                MainApplication.Logger.info(TAG + "unbind service sytaVik");
                // unbindService runs even if the remote service never connected. A failure is only
                // logged.
                unbindService(connection);
            }
        } catch (final Exception e) {
            MainApplication.Logger.error(TAG + "cannot unbind service, e:{}", String.valueOf(e));
        }

        if (handler != null) {
            try {
                MainApplication.Logger.info(TAG + "handler beenden");
                // Clears every pending timer, so no keep-alive, deadline or step-2 message runs
                // after destroy. A null handler also makes the Alexa callback schedule nothing.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            } catch (Exception e) {
                MainApplication.Logger.error(TAG + "error at finish, e:{}", e.getMessage());
            }
        }
        // The binder given out by onBind stops being used as replyTo from here on.
        messenger = null;

        MainApplication.Logger.info(TAG + "onDestroy beendet");

    }

    /**
     * Step 2 of shutdown. It first removes a pending step-2 message, so a direct call after
     * finishService does not run the shutdown twice. It then stops Alexa, deregisters from
     * WatchDog when asked, reports to it and calls stopSelf, which leads to onDestroy.
     */
    private void finishServiceTeil2(boolean watchDogRemoveAbmelden) {

        if (handler.hasMessages(WHAT__EXTERN________nach_EXTERN_Timer_Finish_Teil2)) {
            handler.removeMessages(WHAT__EXTERN________nach_EXTERN_Timer_Finish_Teil2);
        }

        stopAlexa();

        if (watchDog != null && watchDogRemoveAbmelden) {
            watchDog.abmelden();
        }

        ServiceFramework.isStarted = false;


        MainApplication.Logger.warn(TAG + "Service beendet Watchdog Watchdog abmelden: {}", watchDogRemoveAbmelden);

        if (watchDogRemoveAbmelden) {
            watchDog.sendInfoToWatschdog("service beendet mit Abmeldung vom Watchdog");
        } else {
            watchDog.sendInfoToWatschdog("service beendet ohne Abmeldung vom Watchdog");
        }

        this.stopSelf();

    }

    /**
     * Registers the low-importance "sytaVik" channel that showNotification's builder posts to.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);

            // The id "sytaVik" must match the channel id passed to the notification builder.
            NotificationChannel channel = new NotificationChannel("sytaVik", name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Builds the foreground notification. Its content intent opens MainActivity in a cleared task.
     * From API 26 it adds three actions that send intents back to this service: copy logs, user
     * name and logout/login.
     */
    private void showNotification() {

        Intent notificationIntent = new Intent(this, MainActivity.class);

        notificationIntent.setAction("com.sytavik.sytavik_framework.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.setPackage(getPackageName());
        int requestCode = 0;

        // FLAG_MUTABLE is set explicitly because API 31 and later require mutability to be
        // specified.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, notificationIntent, PendingIntent.FLAG_MUTABLE);

        builder = new NotificationCompat.Builder(this, "sytaVik")
                .setContentTitle(getString(R.string.app_name) + " V" + version)
                .setSound(null)
                .setSilent(true)
                .setSmallIcon(R.drawable.ic_logo_sytavik_schwarz_weiss)
                .setColor(ContextCompat.getColor(this, R.color.colorknXpressoGruen))
                .setContentIntent(pendingIntent);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                builder.setSmallIcon(R.drawable.ic_logo_sytavik_schwarz_weiss);
            }
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notication_big);
            if (bitmap != null) {
                // The big icon is scaled to 128x128 pixels without filtering.
                bitmap = Bitmap.createScaledBitmap(bitmap, 128, 128, false);
                builder.setLargeIcon(bitmap);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // One Intent object is reused for all three actions, with only its action changed.
                // PendingIntent matching includes the action, so the three PendingIntents stay
                // distinct despite request code 0.
                Intent intentCopyLogXpresso = new Intent(this, ServiceFramework.class);
                intentCopyLogXpresso.setAction("com.sytavik.sytavik_framework.action.copyLoggerFiles");
                intentCopyLogXpresso.setPackage(getPackageName());
                PendingIntent pendingIntentCopyLogXpresso = PendingIntent.getService(
                        this,
                        0,
                        intentCopyLogXpresso,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                ? PendingIntent.FLAG_MUTABLE
                                : PendingIntent.FLAG_UPDATE_CURRENT
                );

                NotificationCompat.Action actionCopyLogXpresso = new NotificationCompat.Action.Builder(
                        null, getString(R.string.notification_text_copy_Logger_Files), pendingIntentCopyLogXpresso).build();
                builder.addAction(actionCopyLogXpresso);

                intentCopyLogXpresso.setAction("com.sytavik.sytavik_framework.action.setUserName");

                PendingIntent pendingIntentSetUserName = PendingIntent.getService(
                        this,
                        0,
                        intentCopyLogXpresso,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                ? PendingIntent.FLAG_MUTABLE
                                : PendingIntent.FLAG_UPDATE_CURRENT
                );

                // Shows the last five characters after "..". Example: user "abcdefgh" gives
                // "..defgh". A null user or one of five characters or fewer gives "--".
                String wUser = "--";
                if (user != null && user.length() > 5) {
                    wUser = ".." + user.substring(user.length() - 5);
                }
                NotificationCompat.Action actionSetUserMane = new NotificationCompat.Action.Builder(
                        null, getString(R.string.notification_text_User_Name) + wUser, pendingIntentSetUserName).build();
                builder.addAction(actionSetUserMane);

                intentCopyLogXpresso.setAction("com.sytavik.sytavik_framework.action.logout_login");
                PendingIntent pendingIntent_Logout = PendingIntent.getService(
                        this,
                        0,
                        intentCopyLogXpresso,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                ? PendingIntent.FLAG_MUTABLE
                                : PendingIntent.FLAG_UPDATE_CURRENT
                );

                NotificationCompat.Action action_Logout = new NotificationCompat.Action.
                        Builder(null, getString(R.string.notification_text_Logout), pendingIntent_Logout).build();
                builder.addAction(action_Logout);
            }
        } catch (Exception e) {
            MainApplication.Logger.error(TAG + "bei setLageIcon beim setzen der Notification Loggfiles kopieren  e:{}", e.toString());
        }
    }

    /**
     * Listens to CONNECTIVITY_ACTION broadcasts. EXTRA_NO_CONNECTIVITY marks a loss. The first
     * connected broadcast after a loss clears the flag and triggers an immediate network check,
     * which restarts Alexa.
     */
    private void initBroadcastReceiverNetworkStateChanged() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        broadcastReceiverNetworkState = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    final String reason = intent.getStringExtra("reason");
                    MainApplication.Logger.info(TAG + "connection to network has been changed : {}", reason);
                    final boolean networkLost = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    if (networkLost) {
                        MainApplication.Logger.error(TAG + "no internet connection.");
                        connectionWasLost = true;
                    } else {
                        MainApplication.Logger.info(TAG + " internet connection established.");
                        if (connectionWasLost) {
                            connectionWasLost = false;
                            MainApplication.Logger.info(TAG + "internet connection established after no internet connection..");
                            // Sent without delay, unlike the 10 s check from the error callback.
                            handler.sendEmptyMessage(WHAT__EXTERN________nach_Timer_Check_Internet);
                        }
                        MainApplication.Logger.info(TAG + "internet connection established.");
                    }
                }
            }
        };
        super.registerReceiver(broadcastReceiverNetworkState, intentFilter);
    }

    /**
     * Reacts to the state of the binding to the remote service. Each failure path ends this
     * service without watchdog deregistration.
     */
    private class RemoteServiceConnection implements ServiceConnection {
        /**
         * Stores the remote Messenger before sending, because send_to_sytaVik drops messages while
         * it is null. It then requests the parameters and tells MainActivity "beenden".
         */
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            messenger_sytaVik = new Messenger(service);
            MainApplication.Logger.info(TAG + "connected to application: {}", name.getPackageName());
            send_to_sytaVik(Message.obtain(null, WHAT__sytaVik_____von__EXTERN_get_Parameter, getBundelInfo()));
            intentToActivty("beenden");
        }

        /**
         * sytaVik went away. Ending without watchdog deregistration leaves a restart to the
         * watchdog.
         */
        public void onServiceDisconnected(final ComponentName name) {
            messenger_sytaVik = null;
            MainApplication.Logger.warn(TAG + "disconnected to application: {}", name.getPackageName());
            finishService(false);
        }

        /**
         * The binding cannot recover, so it is released first and the service then goes through
         * the two-step shutdown.
         */
        public void onBindingDied(final ComponentName name) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.TOAST_APP_Start), Toast.LENGTH_LONG).show();

            messenger_sytaVik = null;
            MainApplication.Logger.warn(TAG + "binding died to application: {}", name.getPackageName());
            try {
                unbindService(this);
            } catch (final Exception e) {
                // doesn't matter
            }
            finishService(false);
        }

        /**
         * The remote service returned a null binder. The binding is released after 1 s through a
         * separate main-looper Handler. The service itself keeps running.
         */
        public void onNullBinding(final ComponentName name) {
            MainApplication.Logger.error("onNullBinding xyyx");
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.TOAST_APP_Start), Toast.LENGTH_LONG).show();

            if (connection != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    try {
                        unbindService(connection);
                    } catch (final Exception e) {
                        // doesn't matter
                    }
                }, 1000);
            }
        }
    }

    /**
     * Handles every message of the service: timers posted locally and messages from the remote
     * side. An exception in one case is logged with its code, and true is always returned.
     */
    private class IncomingHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(final Message message) {
            try {

                switch (message.what) {
                    case WHAT__sytaVik_____nach_EXTERN_set_ObjectValue: // Wert von sytaVik an Alexa
                        try {
                            Bundle bundle = (Bundle) message.obj;
                            // Only bundles that carry a value are passed to Alexa, addressed by
                            // "Element_ID".
                            if (bundle.getString("Objekt_Wert_from_sytaVik") != null) {
                                int id = bundle.getInt("Element_ID");
                                String wertVonAlexa = bundle.getString("Objekt_Wert_from_sytaVik");
                                if (wertVonAlexa == null) {
                                    MainApplication.Logger.warn(TAG + "Wert von id: {}  ist null", id);
                                    break;
                                }
                                alexa.updateValue(id, wertVonAlexa);
                            }
                        } catch (Exception e) {
                            MainApplication.Logger.error(TAG + "set object values e:{}", e.toString());
                        }

                        break;
                    case WHAT__sytaVik_____von__EXTERN_set_Logger_Level:
                        // Falls back to "WARN" when the bundle has no "Logger_Level".
                        MainApplication.setLoggerLevel(((Bundle) message.obj).getString("Logger_Level", "WARN"));
                        break;
                    case WHAT__sytaVik_____nach_EXTERN_set_Parameter_Alexa: { // Parameter von sytaVik
                        // A parameter message cancels the 20 s startup deadline, even if its
                        // content is unusable.
                        handler.removeMessages(WHAT__EXTERN________nach_EXTERN_Timer_ueberpruefen_APP_gestarte);
                        if (message.obj != null) {
                            Bundle bundle1 = (Bundle) message.obj;
                            String wGson = bundle1.getString("Parameter");
                            String wLoggerlevel = bundle1.getString("Logger_Level", "WARN");
                            MainApplication.setLoggerLevel(wLoggerlevel);

                            if (wGson == null || wGson.isEmpty()) {
                                MainApplication.Logger.error(TAG + "Message WHAT__sytaVik_____von__EXTERN_set_parameter_end received without Parameter");
                                break;
                            }
                            // If fromJson throws, parameterAlexa stays this empty instance and
                            // startAlexa is still called with it.
                            parameterAlexa = new ParameterAlexa();
                            try {
                                parameterAlexa = ParameterAlexa.fromJson(wGson);
                            } catch (final Exception e) {
                                MainApplication.Logger.error(TAG + "Message WHAT__sytaVik_____von__EXTERN_set_parameter_end received Erro at fromJson e:{}", e.getMessage());
                            }
                            startAlexa(parameterAlexa, fknServiceFramwork);
                        }
                        break;
                    }
                    // The startup deadline ran out without any parameter message, so the service
                    // ends at once with deregistration.
                    case WHAT__EXTERN________nach_EXTERN_Timer_ueberpruefen_APP_gestarte: { // keine Parameter von sytaVik erhalten
                        MainApplication.Logger.error(TAG + "service can only be started by application.");
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.TOAST_APP_Start), Toast.LENGTH_LONG).show();
                        finishServiceTeil2();
                        break;
                    }
                    case WHAT__sytaVik_____nach_EXTERN_set_Parameter:
                        MainApplication.Logger.info(TAG + "got parameter.");
                        handler.removeMessages(WHAT__EXTERN________nach_EXTERN_Timer_ueberpruefen_APP_gestarte);
                        break;

                    // Accepted and ignored. The 2 s message from onCreate ends up here.
                    case WHAT__sytaVik_____nach_EXTERN_set_all_Parameter:
                    case WHAT__sytaVik_____von__EXTERN_set_parameter_end:
                        break;

                    // Appends the first three device names, separated by commas, to the no-licence
                    // text and posts it under id 209. Example: devices A and B give "...A, B, ",
                    // because a comma follows each index below 3 even without a device. Without
                    // parameters the case ends before any change.
                    case 123:
                        MainApplication.Logger.info(TAG + "no licence");
                        StringBuilder s = new StringBuilder(getString(R.string.notification_text_Main_no_License));
                        if (parameterAlexa == null)
                            break;
                        int i = 0;
                        while (i < 3) {
                            if (i < parameterAlexa.devices.size())
                                s.append(parameterAlexa.devices.get(i).name);
                            i++;
                            if (i < 3)
                                s.append(", ");
                        }

                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                        builder.setContentText(s.toString());
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                            notificationManager.notify(209, builder.build());
                        } else {
                            MainApplication.Logger.error(TAG + "Berechtigung POST_NOTIFICATIONS wurde nicht erteilt");
                        }
                        break;

                    // With a network available, it cancels and removes the old subscription,
                    // clears isStarted and starts Alexa again with the stored parameters. Without
                    // a network it checks again every second until one appears.
                    case WHAT__EXTERN________nach_Timer_Check_Internet: // Netzwerk geändert, Alexa neu starten
                        if (isNetworkAvailable()) {
                            MainApplication.Logger.info(TAG + "Internet available");
                            if (alexa != null && alexa.getSubscription() != null) {
                                alexa.getSubscription().cancel();
                                alexa.delSubscription();
                            }
                            isStarted = false;
                            startAlexa(parameterAlexa, fknServiceFramwork);
                        } else {
                            MainApplication.Logger.error(TAG + "Internet not available !!!!");
                            handler.sendEmptyMessageDelayed(WHAT__EXTERN________nach_Timer_Check_Internet, 1000);
                        }
                        break;


                    // Ends the 5 s display started by the copy action. The title and the green
                    // colour go back to normal.
                    case WHAT__EXTERN________nach_EXTERN_Timer_Notification: {
                        setColorTextFromNotification(getString(R.string.notification_text_copy_Logger_Files), ContextCompat.getColor(getApplicationContext(), R.color.colorknXpressoGruen));
                    }
                    break;

                    // These restart codes are only logged.
                    case WHAT__EXTERN________nach_EXTERN_Restart_Send_to_sytaVik:
                    case WHAT__EXTERN________nach_EXTERN_Restart_Timer_update:
                        MainApplication.Logger.info(TAG + "Restart !!!!!!!!!!!!!!!!!!!!");
                        break;

                    // If WatchDog cannot be bound, both keep-alive timers stop. Without a user the
                    // service also ends without deregistration.
                    case WHAT__EXTERN________nach_Timer_an_Watchdog_anmelden:
                        if (watchDog != null && !watchDog.bind_to_WatchDog()) {
                            handler.removeMessages(WHAT__EXTERN________nach_EXTERN_Timer_Watchdog);
                            handler.removeMessages(WHAT__EXTERN________nach_EXTERN_Timer_Watchdog_gesamt);
                            if (user == null || user.isEmpty()) {
                                finishService(false);
                                MainApplication.Logger.error(TAG + "kein user gefunden wiederanlauf");
                            }
                        }
                        break;

                    // Keep-alive cycle. Each ping pushes the 1001 timeout 33 s ahead. Message 120
                    // from sytaVik schedules the next ping 10 s later, so a live partner keeps
                    // cancelling 1001. Without a 120 reply, 1001 fires 33 s after the last ping.
                    case WHAT__EXTERN________nach_EXTERN_Timer_Watchdog: // sytaVik anfragen, Antwort innerhalb von 33 s erwartet
                        // The ping's arg1 is -1, and arg2 is 0 as set in send_to_sytaVik.
                        send_to_sytaVik(WHAT__sytaVik_____von__EXTERN_Watchdog, -1);
                        handler.removeMessages(WHAT__EXTERN________nach_EXTERN_Timer_Watchdog_gesamt);
                        handler.sendEmptyMessageDelayed(WHAT__EXTERN________nach_EXTERN_Timer_Watchdog_gesamt, 33000);
                        break;

                    case WHAT__EXTERN________nach_EXTERN_Timer_Watchdog_gesamt:       // sytaVik reagiert nicht finish service
                        MainApplication.Logger.error(TAG + "application does not respond, finish service.");
                        finishService();
                        break;

                    case WHAT__EXTERN________nach_EXTERN_Timer_Finish_Teil2:
                        // arg1 carries the flag set in finishService. Any non-zero value means
                        // deregister.
                        finishServiceTeil2(message.arg1 != 0);
                        break;

                    case WHAT__sytaVik_____nach_EXTERN_Watchdog:
                        handler.sendEmptyMessageDelayed(WHAT__EXTERN________nach_EXTERN_Timer_Watchdog, 10000);
                        break;

                    // sytaVik asked for shutdown: ends with watchdog deregistration.
                    case WHAT__sytaVik_____nach_EXTERN_APP_beenden:
                        finishServiceTeil2();
                        break;

                    // Triggers a database update in Alexa. It is ignored while Alexa is not
                    // running.
                    case WHAT__sytaVik_____nach_EXTERN_Alexa_Data_to_AMAZON:
                        if (alexa != null)
                            alexa.updateDatabase();
                        break;

                    default:
                        // Unknown codes are only logged. The message still counts as handled.
                        MainApplication.Logger.error(TAG + "unknown message, what:{}", message.what);
                        break;
                }
            } catch (Exception e) {
                MainApplication.Logger.error(TAG + " fatal error, what:{}  e:{}", message.what, e.toString());
            }
            return true;
        }
    }

    /**
     * Sends a bare code with wert as arg1 and 0 as arg2. No bundle is attached.
     */
    void send_to_sytaVik(final int what, Integer wert) {
        send_to_sytaVik(Message.obtain(null, what, wert, 0));
    }

    void send_to_sytaVik(final Message msg) {
        try {
            // Replies from sytaVik reach IncomingHandler through replyTo. Messages are dropped
            // with a log while not connected.
            msg.replyTo = messenger;
            if (messenger_sytaVik != null) {
                messenger_sytaVik.send(msg);
            } else {
                MainApplication.Logger.error(TAG + "could not send to application, what:{} messenger is null", msg.what);
            }
        } catch (final RemoteException e) {
            MainApplication.Logger.error(TAG + " exception sending to application, what:{}  3 {}", msg.what, e.toString());
        }
    }


    /**
     * Status callback through which Alexa reports to this service. fknServiceFramwork implements
     * it, using error_status to pick the success or error path and exit_System to force an
     * immediate shutdown.
     */
    interface AlexaFuktion  // Schnittstelle
    {
        void funktionMeldungAnServiceFramwork(String text, boolean error_status, boolean exit_System);
    }


}
