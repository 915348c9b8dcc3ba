/*
 * Stand-in for a Firebase push message, which no registry serves: the sender and the data
 * entries that came with the message.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(data);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
