/*
 * Keeps a static class-to-Gson-serializer registry seeded with the Notification serializer;
 * lookups match the exact class key and give null when absent, and addSerializer skips null
 * arguments and overwrites an earlier mapping.
 */
package org.quavilia.taxi42.common.serialization.json;

import com.google.gson.JsonSerializer;

import java.util.HashMap;
import java.util.Map;

import org.quavilia.taxi42.common.Notification;

/**
 * Serialization mappings manager
 */
public class JSONSerializers {

    private static final Map<Class<?>, JsonSerializer> serializers;

    static {
        serializers = new HashMap<>();
        serializers.put(Notification.class, new NotificationSerializerJSON());
    }

    public static <T> JsonSerializer<T> get(Class<T> c) {
        return serializers.get(c);
    }

    public static void addSerializer(Class<?> cl, JsonSerializer ss) {
        if (cl != null && ss != null) {
            serializers.put(cl, ss);
        }
    }
}
