package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for the real SDK class of the same name, which can't be used here: it needs the
 * maker's account ids and Google's services, and the served Firebase no longer has these calls.
 * The token is a random id made once per process.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
