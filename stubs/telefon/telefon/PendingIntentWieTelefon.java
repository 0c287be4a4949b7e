// Stand-in (stubs/): Robolectric behält bei PendingIntent.getService das Intent-Objekt selbst, das
// Telefon dagegen kopiert es beim Anlegen. Dieser Shadow (robolectric.properties) kopiert es auch,
// sodass eine spätere Änderung am Intent eine schon angelegte PendingIntent nicht mehr ändert.
package telefon;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

@Implements(PendingIntent.class)
public class PendingIntentWieTelefon extends ShadowPendingIntent {
    @Implementation
    protected static PendingIntent getService(Context context, int requestCode, Intent intent, int flags) {
        return ShadowPendingIntent.getService(context, requestCode, new Intent(intent), flags);
    }
}
