package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for the real SDK class of the same name, which can't be used here: it needs the
 * maker's account ids and Google's services, and the served Firebase no longer has these calls.
 * A message: its sender and its data map.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
