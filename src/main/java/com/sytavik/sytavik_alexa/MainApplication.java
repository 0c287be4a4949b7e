/*
 * Application entry point that runs before the activity. It sets the system properties for the log
 * directory and file name, then creates the shared static Logger that the other classes use. It
 * keeps the logback root logger so the level can be changed later, logs package and SDK data, and
 * initializes Alexa. MainApplication.Logger is null until this onCreate has run.
 */
package com.sytavik.sytavik_alexa;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import ch.qos.logback.classic.Level;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainApplication extends Application {
    public static Logger Logger;
    private static ch.qos.logback.classic.Logger rootLogger;


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the first LoggerFactory call, so a logback configuration that reads these
        // keys sees them when it initializes.
        System.setProperty(getString(R.string.key_LogHome), getPfadLogger());
        System.setProperty(getString(R.string.key_Filneme_Log), getString(R.string.app_name) + "_log");
        // initialize the Logger HERE
        MainApplication.Logger = LoggerFactory.getLogger("");
        // The cast assumes logback-classic is the SLF4J binding in use.
        rootLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);

        PackageInfo packageInfo = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PackageManager.PackageInfoFlags mPackageFlag = PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA);
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), mPackageFlag);
            } else
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
        }

        MainApplication.Logger.info("Start : {}  SDK: {}   Version: {}", packageInfo.packageName, Build.VERSION.SDK_INT, packageInfo.versionName);
        Alexa.initialize(this);
    }

    /**
     * Does nothing until onCreate has stored rootLogger. The change is logged at error level so it
     * shows at any level. Logback's Level.toLevel maps an unknown name to DEBUG.
     */
    static void setLoggerLevel(String level) {
        if (rootLogger != null) {
            Logger.error("Change Log Level to: {}", level);
            rootLogger.setLevel(Level.toLevel(level));
        }
    }

    private String getPfadLogger() {
        String logDir;
        // Below API 29 logs go to a public external folder. From API 29 on they go to the app's
        // own external files directory. Both paths end with a separator.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            logDir = Environment.getExternalStoragePublicDirectory("_sytaVik/Logger/") + File.separator;
        else
            logDir = getExternalFilesDir("") + File.separator;

        return logDir;
    }

    /**
     * Reads PackageInfo with no flags and returns null if the package name cannot be found.
     * getVersionName relies on that null.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PackageManager.PackageInfoFlags mPackageFlag = PackageManager.PackageInfoFlags.of(0);
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), mPackageFlag);
            } else
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            MainApplication.Logger.error("cannot get package name. e{}", e.getMessage());
            packageInfo = null;
        }
        return packageInfo;
    }
}
