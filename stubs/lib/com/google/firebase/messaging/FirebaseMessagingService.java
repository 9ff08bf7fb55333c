// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the Service the app extends
// to receive a new push token in onNewToken. The stand-in FirebaseInstanceId calls it directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
