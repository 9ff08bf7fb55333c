// Stand-in for Firebase's FirebaseInstanceId: getInstanceId() makes a fresh random token and
// hands it at once to the app's own FirebaseMessagingService, the service that the app's
// manifest registers for com.google.firebase.MESSAGING_EVENT. No server is asked.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing when the app registers no such service.
     */
    public void getInstanceId() {
        Application app = ActivityThread.currentApplication();
        Intent intent = new Intent(MESSAGING_EVENT).setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return;
        }

        String token = UUID.randomUUID().toString();
        try {
            FirebaseMessagingService service = app.getClassLoader()
                    .loadClass(services.get(0).serviceInfo.name)
                    .asSubclass(FirebaseMessagingService.class)
                    .getDeclaredConstructor()
                    .newInstance();
            // attachBaseContext is protected, so it is reached by reflection.
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(service, app);
            service.onNewToken(token);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start " + services.get(0).serviceInfo.name, e);
        }
    }
}
