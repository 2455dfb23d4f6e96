package com.lanleria.twin.server;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

public class GCHelper {

    /**
     * Returns the stored registration id, or null while none exists yet. Registration is started
     * only when the device has none.
     */
    public static String initGCM(Context context) {

        String SERVER_URL = "https://app-host.example";

        String SENDER_ID = "YOUR_GCM_SENDER_ID";
        checkNotNull(SERVER_URL, "SERVER_URL");
        checkNotNull(SENDER_ID, "SENDER_ID");

        // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);

        if (!GCMRegistrar.isRegistered(context)) {
            GCMRegistrar.register(context, SENDER_ID);
        }

        String regId = GCMRegistrar.getRegistrationId(context);

        // Registration is asynchronous; until its id arrives none is known, so callers ask again later.
        if (regId.equals("")) {
            regId = null;
        }

        return regId;
    }
    /**
     * Fails fast, with the setting's name after "error_config:" in the message.
     */
    private static void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException("error_config:" + name);
        }
    }
}
