// Stand-in for Firebase Cloud Messaging's RemoteMessage: a message read from the extras of the
// intent that delivers it. Its data is every string extra except the sender ("from") and the
// keys the messaging service reserves for itself.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    static final String KEY_FROM = "from";

    private final String mFrom;
    private final Map<String, String> mData;

    @SuppressWarnings("deprecation")
    public RemoteMessage(Bundle bundle) {
        mFrom = bundle.getString(KEY_FROM);
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !isReserved(key)) {
                data.put(key, (String) value);
            }
        }
        mData = Collections.unmodifiableMap(data);
    }

    static boolean isReserved(String key) {
        return KEY_FROM.equals(key) || "collapse_key".equals(key)
                || key.startsWith("google.") || key.startsWith("gcm.");
    }

    /** The sender: a sender id or "/topics/<topic>"; null when the message did not say. */
    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "RemoteMessage{from=" + mFrom + ", data=" + mData + "}";
    }
}
