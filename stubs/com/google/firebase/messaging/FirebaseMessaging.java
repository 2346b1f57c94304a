// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): the
// topics the app subscribes to, kept per app.
package com.google.firebase.messaging;

import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    public static final String INSTANCE_ID_SCOPE = "FCM";
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final Map<FirebaseApp, FirebaseMessaging> INSTANCES = new HashMap<FirebaseApp, FirebaseMessaging>();

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    /** The default app's; throws IllegalStateException when it was not made. */
    public static FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        synchronized (INSTANCES) {
            FirebaseMessaging messaging = INSTANCES.get(app);
            if (messaging == null) {
                messaging = new FirebaseMessaging();
                INSTANCES.put(app, messaging);
            }
            return messaging;
        }
    }

    /**
     * Firebase sends the subscription to its server in the background; this stub only records it
     * in memory, where getTopics, which Firebase lacks, reads it back.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topicName(topic));
        System.out.println("FCM subscribed to topic " + topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topicName(topic));
        System.out.println("FCM unsubscribed from topic " + topic);
    }

    public Set<String> getTopics() {
        return new LinkedHashSet<String>(topics);
    }

    private static String topicName(String topic) {
        if (topic != null && topic.startsWith("/topics/")) {
            topic = topic.substring("/topics/".length());
        }
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic
                    + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}");
        }
        return topic;
    }
}
