/*
 * Holds a static registry from class to Gson deserializer, preloaded with the Notification
 * deserializer; get returns null for a class never registered, and addDeserializer ignores null
 * arguments and replaces any earlier entry for the same class.
 */
package org.quavilia.taxi42.common.serialization.json;

import com.google.gson.JsonDeserializer;

import java.util.HashMap;
import java.util.Map;

import org.quavilia.taxi42.common.Notification;

/**
 * Serialization mappings manager
 */
public class JSONDeserializers {

    private static final Map<Class<?>, JsonDeserializer> deserializers;

    static {
        deserializers = new HashMap<>();
        deserializers.put(Notification.class, new NotificationDeserializerJSON());
    }

    public static <T> JsonDeserializer<T> get(Class<T> c) {
        return deserializers.get(c);
    }

    public static void addDeserializer(Class<?> cl, JsonDeserializer ss) {
        if (cl != null && ss != null) {
            deserializers.put(cl, ss);
        }
    }
}
