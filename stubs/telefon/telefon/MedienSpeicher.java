// Stand-in (stubs/) für den Media-Store des Telefons (Sammlung "files" unter der Autorität "media"):
// Einfügen, Abfrage nach RELATIVE_PATH, Schreiben über openFile und Löschen nach id. Die Dateien
// liegen im externen Speicher unter ihrem RELATIVE_PATH, z. B. Documents/_sytaVik/Logger/.
package telefon;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class MedienSpeicher extends ContentProvider {
    /** id -> {RELATIVE_PATH, DISPLAY_NAME} */
    private final Map<Long, String[]> eintraege = new LinkedHashMap<>();
    private long naechsteId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    public static File datei(String relativerPfad, String name) {
        return new File(Environment.getExternalStorageDirectory(), relativerPfad + name);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike the MediaStore, which accepts general SQL selections, this stub accepts only
        // RELATIVE_PATH=? and throws on anything else.
        if (selection != null && !selection.equals(MediaStore.MediaColumns.RELATIVE_PATH + "=?"))
            throw new IllegalArgumentException("Nur " + MediaStore.MediaColumns.RELATIVE_PATH + "=? : " + selection);
        // The stub ignores sortOrder and returns rows in insertion order. Columns other than _ID,
        // DISPLAY_NAME and RELATIVE_PATH stay null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map.Entry<Long, String[]> e : eintraege.entrySet()) {
            if (selection != null && !e.getValue()[0].equals(selectionArgs[0])) continue;
            Object[] zeile = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                if (projection[i].equals(MediaStore.MediaColumns._ID)) zeile[i] = e.getKey();
                else if (projection[i].equals(MediaStore.MediaColumns.DISPLAY_NAME)) zeile[i] = e.getValue()[1];
                else if (projection[i].equals(MediaStore.MediaColumns.RELATIVE_PATH)) zeile[i] = e.getValue()[0];
            }
            cursor.addRow(zeile);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = naechsteId++;
        eintraege.put(id, new String[]{values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH),
                values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String[] e = eintraege.get(ContentUris.parseId(uri));
        if (e == null) throw new FileNotFoundException(uri.toString());
        File datei = datei(e[0], e[1]);
        datei.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(datei, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] e = eintraege.remove(ContentUris.parseId(uri));
        if (e == null) return 0;
        datei(e[0], e[1]).delete();
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // This stub ignores values and changes nothing.
        return 0;
    }
}
