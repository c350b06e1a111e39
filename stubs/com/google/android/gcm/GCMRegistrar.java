/*
 * Stand-in for the GCM client library's GCMRegistrar (not part of this code): it registers nothing;
 * it reads the registration id stored on this device, in the preferences file "gcm_registrar"
 * under the key "registration_id", and gives "" when none is stored.
 */
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

public final class GCMRegistrar {

    private static final String PREFERENCES = "gcm_registrar";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private GCMRegistrar() {
    }

    /**
     * Unlike the GCM library's, there is no app-version check here: a stored id is never cleared
     * after an update.
     */
    public static String getRegistrationId(Context context) {
        String id = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(KEY_REGISTRATION_ID, "");
        Log.i("GCMRegistrar", "getRegistrationId: \"" + id + "\"");
        return id;
    }
}
