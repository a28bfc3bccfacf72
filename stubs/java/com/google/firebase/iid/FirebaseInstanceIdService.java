package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the real SDK class of the same name, which can't be used here: it needs the
 * maker's account ids and Google's services, and the served Firebase no longer has these calls.
 * Nothing here rotates the token; subclasses override onTokenRefresh.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
