// Stand-in for Firebase Cloud Messaging's client, with the part Play services plays on a device.
// It keeps the topics the app subscribes to (there is no server to tell), and deliver() hands a
// message to the app's FirebaseMessagingService the way Play services does: it starts the
// service with the MESSAGING_EVENT action and the message as extras. A message sent to a topic
// ("/topics/<name>") reaches the app only while it is subscribed to that topic.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    private static final String TOPIC_PREFIX = "/topics/";
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> mTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        String name = topicName(topic);
        synchronized (mTopics) {
            mTopics.add(name);
        }
        return new Task<>(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        String name = topicName(topic);
        synchronized (mTopics) {
            mTopics.remove(name);
        }
        return new Task<>(null);
    }

    /** The topics subscribed to now, in subscription order. */
    public Set<String> getSubscribedTopics() {
        synchronized (mTopics) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(mTopics));
        }
    }

    /** Delivers a data message with no sender; see deliver(Context, String, Map). */
    public static boolean deliver(Context context, Map<String, String> data) {
        return deliver(context, null, data);
    }

    /**
     * Starts the app's messaging service with the message, as Play services would. Returns false,
     * delivering nothing, when the message is for a topic the app is not subscribed to.
     */
    public static boolean deliver(Context context, String from, Map<String, String> data) {
        if (from != null && from.startsWith(TOPIC_PREFIX)
                && !INSTANCE.getSubscribedTopics().contains(from.substring(TOPIC_PREFIX.length()))) {
            return false;
        }
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        intent.setPackage(context.getPackageName());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (RemoteMessage.isReserved(entry.getKey())) {
                throw new IllegalArgumentException("reserved key in message data: " + entry.getKey());
            }
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        if (from != null) {
            intent.putExtra(RemoteMessage.KEY_FROM, from);
        }
        context.startService(intent);
        return true;
    }

    private static String topicName(String topic) {
        String name = topic != null && topic.startsWith(TOPIC_PREFIX)
                ? topic.substring(TOPIC_PREFIX.length()) : topic;
        if (name == null || !TOPIC_NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("invalid topic name: " + topic);
        }
        return name;
    }
}
