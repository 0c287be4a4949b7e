// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: die Anmeldung (Cognito mit
// Web-Oberfläche) als einfacher Stand-in. Die Web-Anmeldung meldet den Benutzer an, den die
// System-Property EINSTELLUNG_BENUTZER nennt; ohne sie bleibt niemand angemeldet. Die Tokens des
// Benutzer-Pools gelten eine Stunde ab Anmeldung oder erzwungener Erneuerung. Die Antworten
// kommen wie bei Amplify nicht im Aufruf, sondern danach (über den Main-Looper).
package com.amplifyframework.auth.cognito;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amplifyframework.auth.AuthException;
import com.amplifyframework.auth.AuthProvider;
import com.amplifyframework.auth.AuthSession;
import com.amplifyframework.auth.AuthUser;
import com.amplifyframework.auth.cognito.result.AWSCognitoAuthSignOutResult;
import com.amplifyframework.auth.options.AuthFetchSessionOptions;
import com.amplifyframework.auth.options.AuthSignOutOptions;
import com.amplifyframework.auth.result.AuthSessionResult;
import com.amplifyframework.auth.result.AuthSignInResult;
import com.amplifyframework.auth.result.AuthSignOutResult;
import com.amplifyframework.core.Consumer;

public final class AWSCognitoAuthPlugin {
    public static final String EINSTELLUNG_BENUTZER = "alexa.benutzer";
    static final long TOKEN_GUELTIG_MS = 60 * 60_000L;

    private String benutzer;
    private long tokenSeit;

    public boolean istAngemeldet() {
        return benutzer != null;
    }

    public void fetchAuthSession(Consumer<AuthSession> onSuccess, Consumer<AuthException> onError) {
        spaeter(() -> onSuccess.accept(sitzung()));
    }

    public void fetchAuthSession(AuthFetchSessionOptions options, Consumer<AuthSession> onSuccess, Consumer<AuthException> onError) {
        spaeter(() -> {
            if (options.getForceRefresh() && benutzer != null)
                tokenSeit = SystemClock.elapsedRealtime();
            onSuccess.accept(sitzung());
        });
    }

    public void signInWithSocialWebUI(AuthProvider provider, Activity callingActivity,
                                      Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        spaeter(() -> {
            String name = System.getProperty(EINSTELLUNG_BENUTZER, "");
            if (!name.isEmpty()) {
                benutzer = name;
                tokenSeit = SystemClock.elapsedRealtime();
            }
            // This always ends in onSuccess, even when no one gets signed in, whereas Amplify
            // reports a cancelled web sign-in through onError.
            onSuccess.accept(new AuthSignInResult(benutzer != null));
        });
    }

    public void getCurrentUser(Consumer<AuthUser> onSuccess, Consumer<AuthException> onError) {
        spaeter(() -> {
            if (benutzer == null)
                onError.accept(new AuthException("SignedOutException: niemand angemeldet"));
            else
                onSuccess.accept(new AuthUser(benutzer));
        });
    }

    public void signOut(AuthSignOutOptions options, Consumer<AuthSignOutResult> onComplete) {
        spaeter(() -> {
            benutzer = null;
            onComplete.accept(new AWSCognitoAuthSignOutResult.CompleteSignOut());
        });
    }

    private AWSCognitoAuthSession sitzung() {
        // Tokens here turn to FAILURE after TOKEN_GUELTIG_MS until a forced refresh, while Amplify
        // renews expired tokens itself in fetchAuthSession; signed in at 0 ms, a fetch at 3 600
        // 000 ms already fails.
        boolean gueltig = benutzer != null && SystemClock.elapsedRealtime() - tokenSeit < TOKEN_GUELTIG_MS;
        return new AWSCognitoAuthSession(benutzer != null, gueltig
                ? new AuthSessionResult<>(AuthSessionResult.Type.SUCCESS, "token-" + benutzer)
                : new AuthSessionResult<>(AuthSessionResult.Type.FAILURE, null));
    }

    private static void spaeter(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
