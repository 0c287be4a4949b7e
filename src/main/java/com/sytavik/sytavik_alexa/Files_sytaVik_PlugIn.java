/*
 * Clears the Documents/_sytaVik/Logger/ folder in the MediaStore and then fills it with the files
 * the caller passes in. copyLoggerFiles first queries the Files collection for rows whose
 * RELATIVE_PATH equals that folder and deletes each one by display name. It then inserts one new
 * row per file and streams the file's bytes into it. Each delete looks the name up again through
 * getMineTypeAndContentUri and getUriFromFile, which pick a MediaStore collection by file
 * extension; below API 29 the file is removed by path instead. Copy errors are logged through
 * MainApplication.Logger and swallowed, so one failing file does not stop the loop.
 */
package com.sytavik.sytavik_alexa;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Objects;

/**
 * Copies logger files into Documents/_sytaVik/Logger through the MediaStore and deletes earlier
 * copies there.
 */
public class Files_sytaVik_PlugIn {

    /**
     * Ends in a slash so that "Logger/" can be appended directly to build both the MediaStore
     * relative path and the legacy file path.
     */
    public final String            FILE_NAME_ROOT                = "_sytaVik/";
    private final ContentResolver  contentResolver;

    private String  TAG;

    public Files_sytaVik_PlugIn(Context context) {
        this.contentResolver = context.getContentResolver();

        // This class is top-level, so getEnclosingClass returns null and TAG comes from
        // getClass().getName(). A subclass declared inside another class would take the outer
        // class's name instead.
        Class<?> enclosingClass = getClass().getEnclosingClass();
        if (enclosingClass != null) {

            TAG = enclosingClass.getName();
        } else {

            TAG = getClass().getName();
        }
        // The suffix makes log lines read as "name : message", because every log call puts TAG
        // directly before its text.
        TAG = TAG + " : ";
    }

    /**************************************************************
     * Den Inhalt der übergebenen Dateien kopiere ins Documents/_sytaVik/Logger
     * Vorhandene Datein dort werden vorher noch gelösch. nur dann eindeutig
     **************************************************************/
    public void copyLoggerFiles(File[] files) {

        // Clearing comes before copying; in the reverse order the query would find the freshly
        // copied files and delete them. DIRECTORY_DOCUMENTS is passed so the queried path matches
        // the RELATIVE_PATH that copyFilesLogger writes.
        delAllFilesInDir(MediaStore.Files.getContentUri("external"), Environment.DIRECTORY_DOCUMENTS);

        // A null or empty array still clears the folder but copies nothing.
        if (files != null) {
            for (File file : files) {
                copyFilesLogger(file);
            }
        }
    }

    /**************************************************************
     * Cursor auf die Dateien im Logger-Verzeichnis unter Location
     **************************************************************/
    private Cursor getCursor(Uri myUri, String Location) {
        Cursor cursor = null;
        try {
            // Must equal the RELATIVE_PATH written on insert, including the trailing slash, e.g.
            // "Documents/_sytaVik/Logger/".
            String[] selectionArgs = new String[]{Location + File.separator + FILE_NAME_ROOT + "Logger/"};

            String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns._ID};

            String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=?";

            // Any failure is logged and null is returned, so callers must check for null; the
            // caller owns the returned cursor and closes it.
            cursor = contentResolver.query(myUri, projection, selection, selectionArgs, null);
        } catch (Exception e) {
            MainApplication.Logger.error("{}getCursor e:{}", TAG, e.toString());
        }

        return cursor;
    }

    /**************************************************************
     * Alle vorhandwen Datein löschen
     **************************************************************/
    private void delAllFilesInDir(Uri myUri, String Location) {

        Cursor cursor = getCursor(myUri, Location);
        if (cursor == null) {
            return;
        }

        // Only the display name is used from each row; the actual delete happens in a separate
        // lookup inside deleteFileSytavik.
        while (cursor.moveToNext()) {

            int index_dName = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
            String displayName = cursor.getString(index_dName);

            // Each name is looked up again inside deleteFileSytavik.
            deleteFileSytavik(displayName);
        }
        cursor.close();
    }

    @SuppressWarnings("objectInstantiation")
    static class MineTypeAndContentUri {
        /**
         * These defaults, an empty type and a null Uri, are returned unchanged for any extension
         * the switch does not list.
         */
        String mineType = "";
        Uri contentUri = null;
    }

    /**************************************************************
     * Den MineType ermitteln.
     * OK : TXT,html, png,jpg,mp3, wav,mp4,mp3,mp3
     **************************************************************/
    private MineTypeAndContentUri getMineTypeAndContentUri(String displayName) {

        MineTypeAndContentUri mineTypeAndContentUri = new MineTypeAndContentUri();

        try {

            // For "app.2.log" this gives "log". The switch is case-sensitive, so "APP.LOG" gives
            // "LOG", matches no case, and keeps the defaults.
            String extension = getExtension(displayName);

            // An unlisted extension leaves contentUri null. The query in getCursor then fails, and
            // that failure is caught there, so getUriFromFile returns null and nothing is deleted.
            switch (extension) {
                case "csv":
                    mineTypeAndContentUri.mineType = "text/csv";
                    mineTypeAndContentUri.contentUri = MediaStore.Files.getContentUri("external");
                    break;
                case "zip":
                    mineTypeAndContentUri.mineType = "application/zip";
                    mineTypeAndContentUri.contentUri = MediaStore.Files.getContentUri("external");
                    break;
                case "txt":
                case "log":
                    mineTypeAndContentUri.mineType = "text/plain";
                    mineTypeAndContentUri.contentUri = MediaStore.Files.getContentUri("external");
                    break;
                case "xml":
                    mineTypeAndContentUri.mineType = "application/xml";
                    mineTypeAndContentUri.contentUri = MediaStore.Files.getContentUri("external");
                    break;
                case "css":
                    mineTypeAndContentUri.mineType = "text/css";
                    mineTypeAndContentUri.contentUri = MediaStore.Files.getContentUri("external");
                    break;
                case "html":
                    mineTypeAndContentUri.mineType = "text/html";
                    mineTypeAndContentUri.contentUri = MediaStore.Files.getContentUri("external");
                    break;
                case "png":
                    mineTypeAndContentUri.mineType = "image/png";
                    // Images, and the audio types below, are looked up only in their own
                    // collection, so a row stored in another collection under the same name is not
                    // found.
                    mineTypeAndContentUri.contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "jpg":
                case "jpeg":
                    mineTypeAndContentUri.mineType = "image/jpeg";
                    mineTypeAndContentUri.contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "mp3":
                    mineTypeAndContentUri.mineType = "audio/mpeg";
                    mineTypeAndContentUri.contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "wav":
                    mineTypeAndContentUri.mineType = "audio/wav";
                    mineTypeAndContentUri.contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "mp4":
                    // mp4 is typed as audio here and is searched in the audio collection.
                    mineTypeAndContentUri.mineType = "audio/mp4";
                    mineTypeAndContentUri.contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
            }
        } catch (Exception e) {
            MainApplication.Logger.error("{}getMineTypeAndContentUri Filenname:{}   e:{}", TAG, displayName, e.getMessage());
        }

        return mineTypeAndContentUri;
    }

    /**************************************************************
     * Uri von DisplayName ermitteln
     **************************************************************/
    private Uri getUriFromFile(Uri myUri, String displayName, String Location) {

        try {
            Cursor cursor = getCursor(myUri, Location);

            if (cursor == null) {
                return null;
            }

            try {
                while (cursor.moveToNext()) {

                    int index_dName = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                    String dName = cursor.getString(index_dName);

                    // The comparison ignores case using Locale.ROOT, so "App.LOG" matches
                    // "app.log"; the first matching row wins.
                    if (dName.toLowerCase(Locale.ROOT).equals(displayName.toLowerCase(Locale.ROOT))) {
                        int index_id = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                        long id = cursor.getLong(index_id);

                        // Appends the row's _ID to the same collection Uri that was queried; for
                        // _ID 42 this is the collection Uri followed by /42.
                        return ContentUris.withAppendedId(myUri, id);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            MainApplication.Logger.error("{}getUri e:{}", TAG, e.getMessage());
        }

        return null;
    }

    /**************************************************************
     * Datei löschen
     * für Android < 29 direkt, sonst über den MediaStore
     **************************************************************/
    private void deleteFileSytavik(String displayName) {

        // Below API 29 (Q) the file is deleted by path under the external storage root at
        // _sytaVik/Logger/, not under Documents. From Q onward it is found and deleted through the
        // MediaStore.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            //noinspection ConstantConditions
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + FILE_NAME_ROOT + "Logger/" + displayName);

            try {

                if (file.exists()) {
                    if (!file.delete()) {
                        MainApplication.Logger.error("{}deleteFileSytavik ", TAG);
                    }
                }
            } catch (Exception e) {
                MainApplication.Logger.error("{}deleteFileSytavik  e: {}", TAG, e.getMessage());
            }
        } else {

            MineTypeAndContentUri mineTypeAndContentUri = getMineTypeAndContentUri(displayName);

            Uri uri = getUriFromFile(mineTypeAndContentUri.contentUri, displayName, Environment.DIRECTORY_DOCUMENTS);

            // When no matching row is found, nothing is deleted and nothing is logged.
            if (uri != null) {
                contentResolver.delete(uri,null,null);
            }

        }
    }

    /**************************************************************
     * Ermittelt die Extension
     **************************************************************/
    private String getExtension(String filename) {
        // Requiring lastIndex > 0 instead of >= 0 means a name starting with a dot, such as
        // ".log", has no extension. "a.log" gives "log", and a name with no dot gives an empty
        // string.
        int lastIndex = filename.lastIndexOf('.');
        return (lastIndex > 0) ? filename.substring(lastIndex + 1) : "";
    }

    /**************************************************************
     * Die übergebene Datei kopiere ins Documents/_sytaVik/Logger Verzeichnis
     **************************************************************/
    private void copyFilesLogger(File file) {

        final int buffer_size = 4096;
        // Must end in a slash so the stored RELATIVE_PATH equals the exact string that getCursor
        // selects on.
        String directoryForFile = FILE_NAME_ROOT + "Logger/";

        String displayName = file.getName();

        String extension = getExtension(displayName);

        String mineType = null;

        // Only zip, txt and log get a MIME type; any other extension leaves mineType null in the
        // ContentValues.
        switch (extension) {
            case "zip": {
                mineType = "application/zip";
                break;
            }
            case "txt":
            case "log": {
                mineType = "text/plain";
                break;
            }
        }

        InputStream am = null;                  // Eingehender Stream
        OutputStream os = null;
        try {

            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());  // name of the file
            cv.put(MediaStore.MediaColumns.MIME_TYPE, mineType);    // type of the file
            // Documents plus the separator plus "_sytaVik/Logger/" gives
            // "Documents/_sytaVik/Logger/", the same value getCursor queries.
            cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + File.separator + directoryForFile);

            // If insert returns null, requireNonNull on the next line throws a
            // NullPointerException, and the generic catch logs it.
            Uri uri = contentResolver.insert(MediaStore.Files.getContentUri("external"), cv);

            // Mode "rwt" opens the stream for read-write and truncates it, so writing starts on an
            // empty file.
            os = contentResolver.openOutputStream(Objects.requireNonNull(uri), "rwt");

            // Zu lesende Datei
            am = new FileInputStream(file);
            byte[] b = new byte[buffer_size];
            int len;
            // Copies in 4096-byte chunks; a 10000-byte file is read as 4096, 4096 and 1808 bytes,
            // and then -1 ends the loop.
            while ((len = am.read(b)) > 0) {
                os.write(b, 0, len);
            }
        } catch (FileNotFoundException e) {

            MainApplication.Logger.error("{}copyFilesLogger File not found  e:{}", TAG, e.getMessage());
        } catch (Exception e) {
            MainApplication.Logger.error("{}copyFilesLogger   e:{}", TAG, e.getMessage());
        } finally {

            // Runs whether or not the copy failed, so each stream that was opened gets a close
            // call; close errors are logged together with the file name.
            try {

                if (am != null) {
                    am.close();
                }

                if (os != null) {
                    os.close();

                }

            } catch (IOException e) {
                MainApplication.Logger.error("{}copyFilesLogger close Strean Filenname:{}   e:{}", TAG, displayName, e.getMessage());
            }
        }
    }
}
