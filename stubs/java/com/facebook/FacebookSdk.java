package com.facebook;

import android.content.Context;

/**
 * Stand-in for the real SDK class of the same name, which can't be used here: it needs the
 * maker's account ids and Facebook's services. Initialising it does nothing.
 */
public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
