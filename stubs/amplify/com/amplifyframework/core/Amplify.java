// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert: die Kategorien Auth und API
// sind direkt die beiden Plugins, die die App hinzufügt.
package com.amplifyframework.core;

import android.content.Context;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.api.aws.AWSApiPlugin;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;

public final class Amplify {
    public static AWSCognitoAuthPlugin Auth;
    public static AWSApiPlugin API;

    private Amplify() {
    }

    public static void addPlugin(AWSCognitoAuthPlugin plugin) throws AmplifyException {
        Auth = plugin;
    }

    public static void addPlugin(AWSApiPlugin plugin) throws AmplifyException {
        API = plugin;
    }

    public static void configure(Context context) throws AmplifyException {
        if (Auth == null || API == null)
            throw new AmplifyException("Plugin für Auth oder API fehlt");
    }
}
