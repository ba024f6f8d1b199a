// Stand-in for the GeTui push SDK's PushService, which no registry serves: the base of the app's
// own push service (started by PushManager.initialize). There is no push connection here.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
