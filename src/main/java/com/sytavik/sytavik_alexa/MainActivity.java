/*
 * Launch screen that reads the start intent and, depending on its extras, signs out, logs in,
 * stops the service and exits, closes itself, or just shows a status text. It starts
 * ServiceFramework as a foreground service. Permissions are requested only while the service is
 * not running. Their callback starts the service and calls Alexa.login, whose callback starts the
 * service again, this time with the user id. The static handlerTimer, closeTask and isDialog
 * outlive a single activity instance, so a later "beenden" launch can cancel or run a close task
 * scheduled by an earlier one.
 */
package com.sytavik.sytavik_alexa;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.UserHandle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Startbildschirm.
 * Es wird geprüft ob die Berechtigungen vorhanden sind und der ServiceFramework gestartet.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Intent extra key whose value is compared with the two start-reason strings below in
     * onCreate.
     */
    public static final String BundleServiceFramework = "Framework";
    static final String TAG = "MainActivity --> : ";
    /**
     * With this value onCreate cancels any pending close task and finishes instead of waiting for
     * the timer.
     */
    static final String Start_durch_activity_beenden_weil_mit_sytaVik_verbunden = "beenden";
    /**
     * With this value onCreate shows the "not available" texts and clears serviceStarten.
     */
    static final String Start_durch_kein_sytaVik_vorhanden = "kein_sytavik";
    /**
     * Matched in onRequestPermissionsResult so that only the result of askPermissions is handled.
     */
    private static final int MY_PERMISSIONS_REQUEST = 201;
    /**
     * Static so that a new launch of the activity can reach the timer and task posted by an
     * earlier instance.
     */
    private static Handler handlerTimer;
    private static boolean isDialog = false;
    private static Runnable closeTask = null;
    /**
     * Written before Alexa.login runs, and read inside its callback lambda, which cannot capture a
     * reassigned local.
     */
    private final AtomicReference<String> version = new AtomicReference<>();
    /**
     * Set only in onRequestPermissionsResult.
     */
    private boolean isPermissionsOK = false;
    /**
     * Cleared when the user started the app without a running service or when sytaVik is missing,
     * so that neither onCreate nor the permission callback calls starteService.
     */
    private boolean serviceStarten = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.Logger.info("onDestroy");
    }

    @SuppressLint("BatteryLife")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainApplication.Logger.info("onCreate isRun:{}", ServiceFramework.isRunning);

        setContentView(R.layout.activity_main);
        // Also sets FLAG_SECURE on this window, see setFullScreen.
        setFullScreen(this);

        TextView textViewMeldung = findViewById(R.id.textViewStartScreen);
        if (ServiceFramework.isRunning) {
            if (textViewMeldung != null)
                textViewMeldung.setText(R.string.Meldung_auf_Startbildschirm_Service_laeuft);
        } else {
            if (textViewMeldung != null)
                textViewMeldung.setText(R.string.Meldung_auf_Startbildschirm_warten_auf_sytavik);
            // The answer arrives later in onRequestPermissionsResult, which does the service start
            // and login for this path.
            askPermissions();
        }
        TextView textStartNurSytavik = findViewById(R.id.textViewStartNurSytavik);

        getInfo(this);

        Intent intent = getIntent();
        if (intent != null) {
            // LOGOUT and LOGIN return right away, so they skip the close timer, the service start
            // and the battery dialog.
            if (getIntent().getBooleanExtra("LOGOUT", false)) {
                Alexa.signOut();
                finish();
                return;
            } else if (getIntent().getBooleanExtra("LOGIN", false)) {
                version.set(getVersionName());
                // version.toString() yields the stored name itself, because
                // AtomicReference.toString prints its current value.
                Alexa.login(this, user -> startService(version.toString(), user));
                finish();
                return;
            } else if (intent.hasExtra("profile")) {
                // A launch counts as user-started only when the handle in "profile" equals the
                // handle of this process's user.
                UserHandle um;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    um = intent.getParcelableExtra("profile", UserHandle.class);
                else
                    um = getUserHandle(intent);
                if ((um != null) && um.equals(android.os.Process.myUserHandle())) {
                    MainApplication.Logger.error("von User gestartet");
                    if (ServiceFramework.isRunning) {
                        if (textViewMeldung != null)
                            textViewMeldung.setText(R.string.Meldung_auf_Startbildschirm_Service_laeuft);
                    } else {
                        if (textViewMeldung != null)
                            textViewMeldung.setText(R.string.Meldung_auf_Startbildschirm_Service_laeuft_nicht);
                        serviceStarten = false;
                    }
                    // textStartNurSytavik is used without a null check, so the layout must
                    // contain it.
                    if (!ServiceFramework.isRunning)
                        textStartNurSytavik.setText(R.string.Meldung_auf_Startbildschirm_Service_sytaVik);
                }
            }
            // The "Finish" branch does not return, so control still reaches the 33-second timer
            // below. That timer replaces handlerTimer and closeTask, while the exit posted here
            // stays queued on the main looper.
            String von = intent.getStringExtra("Finish");
            if (von != null) {
                MainApplication.Logger.warn("WatchDog APP soll beendet werden von:{}", von);
                // Service Framework - Zwangsbeenden
                Intent stopIntent = new Intent(this, ServiceFramework.class);
                stopIntent.setAction("StopService");
                // Sent with plain startService and the "StopService" action, so ServiceFramework
                // handles the stop in its own start path.
                startService(stopIntent);

                // 0,5 sec warten, dann Prozess beenden
                finishAndRemoveTask();//Activity beenden
                handlerTimer = new Handler(Looper.getMainLooper());
                // System.exit ends the whole process, not just this activity. The 500 ms delay
                // gives the stop intent and finishAndRemoveTask time to be handled first.
                closeTask = () -> System.exit(0);
                handlerTimer.postDelayed(closeTask, 500);
            } else if (((von = intent.getStringExtra("Start")) != null) && (von.equals("WatchDog"))) {
                MainApplication.Logger.warn("WatchDog APP soll gestartet werden");
            } else if (((von = intent.getStringExtra(BundleServiceFramework)) != null) && von.equals(Start_durch_kein_sytaVik_vorhanden)) {
                MainApplication.Logger.info("Activity sytaVik nicht vorhanden");
                if (textViewMeldung != null)
                    textViewMeldung.setText(getString(R.string.Meldung_auf_Startbildschirm_sytavik_nicht_vorhanden));
                textStartNurSytavik.setText(R.string.Meldung_auf_Startbildschirm_Service_sytaVik);
                serviceStarten = false;
            } else if (((von = intent.getStringExtra(BundleServiceFramework)) != null) && (von.equals(Start_durch_activity_beenden_weil_mit_sytaVik_verbunden))) {
                MainApplication.Logger.info("Activity beenden");

                // Cancels the task posted by an earlier launch. While no dialog is flagged, that
                // task is also run at once. It may be the delayed System.exit or the finish
                // lambda.
                if ((closeTask != null) && (handlerTimer != null)) {
                    handlerTimer.removeCallbacks(closeTask);
                    if (!isDialog)
                        closeTask.run();
                    closeTask = null;
                }

                // While the battery dialog is flagged, only this instance finishes, so the task
                // holding the dialog is left open.
                if (!isDialog) {
                    finishAffinity();
                    finishAndRemoveTask();//Activity beenden
                    return;
                } else {
                    finish();//Activity beenden
                    return;
                }
            }

            // Every launch that did not return above schedules closing the task after 33000 ms,
            // that is 33 s. Overwriting the static closeTask means only the latest task can be
            // cancelled by a later "beenden" launch.
            MainApplication.Logger.info("Activity nach zeit beenden");
            handlerTimer = new Handler(Looper.getMainLooper());
            closeTask = () -> {
                finishAffinity();
                finishAndRemoveTask();
            };
            handlerTimer.postDelayed(closeTask, 33000);
        }

        // starteService itself returns early when ServiceFramework.isRunning is already true.
        if (serviceStarten && isPermissionsOK)
            starteService();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The dialog appears only when the app is not exempt from battery optimization and the
        // device reports a battery.
        if (!powerManager.isIgnoringBatteryOptimizations(getPackageName()) && hasDeviceBattery()) {
            // Stays true until Ok is pressed or the dialog is cancelled, and keeps the "beenden"
            // launch from closing the task.
            isDialog = true;
            AlertDialog alert = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.Meldung_Dialog_BatterieoptiemierungTitle))
                    .setMessage(getString(R.string.Meldung_Dialog_BatterieoptiemierungText))
                    .setOnCancelListener(dialog -> isDialog = false)
                    .setPositiveButton("Ok", (dialog, which) -> {
                        Intent intent1 = new Intent();
                        intent1.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                        intent1.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        startActivity(intent1);
                        isDialog = false;
                        finishAffinity();
                        finishAndRemoveTask();//Activity beenden
                    }).show();


            // The message view exists only after show() has built the dialog, so the lookup has to
            // follow show().
            TextView tv = alert.findViewById(android.R.id.message);

            // getTextSize returns pixels, and the cast applies before the doubling. For example,
            // 42.6 px becomes 42, so the icon is scaled to 84×84. It is read before
            // setTextSize(15), which is in sp.
            int size = (int) tv.getTextSize() * 2;
            tv.setTextSize(15);
            Bitmap bi = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notication_big);
            alert.setIcon(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bi, size, size, false)));
        }
    }

    /**
     * Looks up this package's PackageInfo with no extra flags, shows "V" plus versionName in
     * textViewVersion when that view exists, and logs the app name. It returns null when the
     * lookup throws NameNotFoundException.
     */
    static PackageInfo getInfo(@NonNull MainActivity activity) {
        PackageInfo packageInfo = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33 and later take the PackageInfoFlags overload, and older versions take the
                // int overload.
                PackageManager.PackageInfoFlags mPackageFlag = PackageManager.PackageInfoFlags.of(0);
                packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), mPackageFlag);
            } else
                packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

            TextView textVersion = activity.findViewById(R.id.textViewVersion);
            if (textVersion != null) textVersion.setText("V" + packageInfo.versionName);
            MainApplication.Logger.info("Vorlauf Start {} V{}", activity.getResources().getString(R.string.app_name), packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            MainApplication.Logger.error("onCreatePermissions -------------    ", e);
        }
        return packageInfo;
    }

    /**
     * Lays the window out edge to edge, hides the status and navigation bars so that a swipe shows
     * them only briefly, and hides whichever action bar the activity type provides.
     */
    public static void setFullScreen(Activity activity) {
        Window window = activity.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        WindowInsetsControllerCompat windowInsetsControllerCompat = WindowCompat.getInsetsController(window, window.getDecorView());
        windowInsetsControllerCompat.hide(WindowInsetsCompat.Type.systemBars());
        windowInsetsControllerCompat.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

        // Hide action/title bar
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            android.app.ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        // Prevent screenshots and screen recording
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Pre-API-33 form of reading the "profile" extra, using the untyped overload.
     */
    private UserHandle getUserHandle(Intent intent) {
        return intent.getParcelableExtra("profile");
    }

    /**
     * Starts ServiceFramework with the installed versionName and no user id, and does nothing
     * while it is already running. It is restricted to this package. Any exception while starting
     * is logged and swallowed.
     */
    private void starteService() {
        if (ServiceFramework.isRunning) return;

        PackageInfo packageInfo = getInfo(this);

        try {
            Intent intent = new Intent(this, ServiceFramework.class);
            intent.setPackage(getPackageName());
            intent.putExtra("VERSION", packageInfo.versionName);
            intent.setAction("com.sytavik.sytavik_framework.action.startforeground");

            // From API 26 on, background starts must go through startForegroundService, and the
            // service is then expected to call startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Exception e) {
            MainApplication.Logger.error("starteService Error e:", e);
        }
    }

    /**
     * Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
     * registering anything. If EXTRA_PRESENT is missing, a battery is assumed.
     */
    private boolean hasDeviceBattery() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
    }

    /**
     * Overload of Context.startService, told apart by its (String, String) parameters. It adds the
     * logged-in user id as "UserId" and does not check isRunning. A null user is logged and
     * ignored.
     */
    private void startService(String version, final String user) {
        try {
            if (user == null) {
                MainApplication.Logger.error(TAG + "cannot start service user == null");
                return;
            }
            Intent m_serviceIntent = new Intent(this, ServiceFramework.class);
            m_serviceIntent.putExtra("VERSION", version);
            m_serviceIntent.putExtra("UserId", user);

            m_serviceIntent.setAction("com.sytavik.sytavik_framework.action.startforeground");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(m_serviceIntent);
            } else {
                startService(m_serviceIntent);
            }
            MainApplication.Logger.info("{}MAinActivity : {}, V{}, Android SDK: {} ({})", TAG, getResources().getString(R.string.app_name), version, Build.VERSION.SDK_INT, Build.VERSION.RELEASE);
        } catch (Exception e) {
            MainApplication.Logger.error(TAG + "cannot start service.", e);
        }
    }

    /**
     * Falls back to "???" when MainApplication.getPackageInfo returns null.
     */
    private String getVersionName() {
        PackageInfo packageInfo = MainApplication.getPackageInfo(getApplicationContext());
        if (packageInfo != null)
            return packageInfo.versionName;
        return "???";
    }

    /**
     * API 33 and later ask for notification permission, and below API 30 the app asks for external
     * storage. From 30 to 32 a single empty name is passed, which the result handler skips when
     * logging denials.
     */
    protected void askPermissions() {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        else permissions = new String[]{""};

        requestPermissions(permissions, MY_PERMISSIONS_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Denied permissions are only logged. isPermissionsOK becomes true either way, so the
        // service start and the login still run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (MY_PERMISSIONS_REQUEST == requestCode) {
            if (grantResults.length == 0) {
                MainApplication.Logger.warn(TAG + "Permission nOK");
            } else {
                for (int i = 0; i < permissions.length; i++) {
                    if ((grantResults[i] != PackageManager.PERMISSION_GRANTED) && !permissions[i].isEmpty())
                        MainApplication.Logger.warn(TAG + "Permission: {}  ist nicht garantiert", permissions[i]);
                }
            }
            version.set(getVersionName());

            isPermissionsOK = true;
            if (serviceStarten) starteService();
            // Runs on every handled result, independent of serviceStarten, and starts the service
            // with the user id once login delivers it.
            Alexa.login(this, user -> startService(version.toString(), user));
        }
    }
}
