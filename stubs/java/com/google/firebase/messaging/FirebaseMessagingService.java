package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the real SDK class of the same name, which can't be used here: it needs the
 * maker's account ids and Google's services, and the served Firebase no longer has these calls.
 * Nothing here receives messages; a caller hands a RemoteMessage to onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
