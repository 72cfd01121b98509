// Stand-in for the GCM client library's GCMRegistrar: registration is made locally. register()
// makes a "standin-" id, stores it in a preferences file of its own and delivers it to the app's
// GCMIntentService as a REGISTRATION intent; unregister() clears it and delivers the old id as
// "unregistered". No server is contacted.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";

    private static final String PREFERENCES = "com.google.android.gcm.standin";
    private static final String KEY_REGISTRATION_ID = "registrationId";
    private static final String KEY_ON_SERVER = "registeredOnServer";

    private GCMRegistrar() {
    }

    /**
     * Does nothing here, whereas the GCM library's checkDevice throws
     * UnsupportedOperationException on a device that cannot use GCM.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Does nothing here, whereas the library's checkManifest throws IllegalStateException when the
     * manifest lacks the needed permission or receiver.
     */
    public static void checkManifest(Context context) {
    }

    public static void register(Context context, String... senderIds) {
        String registrationId = "standin-" + UUID.randomUUID();
        preferences(context).edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
        Intent intent = serviceIntent(context);
        intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        context.startService(intent);
    }

    public static void unregister(Context context) {
        String oldRegistrationId = getRegistrationId(context);
        preferences(context).edit()
                .remove(KEY_REGISTRATION_ID)
                .putBoolean(KEY_ON_SERVER, false)
                .apply();
        Intent intent = serviceIntent(context);
        intent.putExtra(EXTRA_UNREGISTERED, oldRegistrationId);
        context.startService(intent);
    }

    /**
     * Gives back the stored id with no version check, whereas the library also gives an empty
     * string once the app's version code has changed since registration.
     */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean(KEY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(KEY_ON_SERVER, flag).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static Intent serviceIntent(Context context) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        return intent;
    }
}
