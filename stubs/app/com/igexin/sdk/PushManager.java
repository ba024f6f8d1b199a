// Stand-in for the GeTui push SDK's PushManager, which no registry serves. initialize starts the
// app's push service; once the app's GTIntentService is registered too, that service is started
// with the client id (a random id made once and kept in SharedPreferences "getui"). There is no
// push server: deliverMessage hands a payload to the registered service as a push would.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();

    private boolean initialized;
    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<? extends Service> pushService) {
        initialized = true;
        context.startService(new Intent(context, pushService));
        sendClientId(context);
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
        sendClientId(context);
    }

    /** The client id once initialize was called, else null. */
    public String getClientid(Context context) {
        if (!initialized) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
        String clientId = preferences.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("clientid", clientId).apply();
        }
        return clientId;
    }

    /**
     * Delivers a pass-through message the way the push server would: starts the registered
     * GTIntentService, whose onReceiveMessageData gets the payload. False when the SDK is not
     * initialized or no service is registered.
     */
    public boolean deliverMessage(Context context, byte[] payload) {
        if (!initialized || intentService == null) {
            return false;
        }
        Intent intent = new Intent(context, intentService);
        intent.putExtra(GTIntentService.EXTRA_PAYLOAD, payload);
        context.startService(intent);
        return true;
    }

    private void sendClientId(Context context) {
        if (initialized && intentService != null) {
            Intent intent = new Intent(context, intentService);
            intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, getClientid(context));
            context.startService(intent);
        }
    }
}
