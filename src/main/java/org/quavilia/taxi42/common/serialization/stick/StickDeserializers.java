/*
 * Static registry from class to stick deserializer, preloaded for Message; get returns null for
 * unregistered classes, and addDeserializer ignores null arguments and replaces an existing entry.
 */
package org.quavilia.taxi42.common.serialization.stick;

import java.util.HashMap;
import java.util.Map;

import org.quavilia.taxi42.common.Message;

/**
 * Serialization mappings manager
 */
public class StickDeserializers {

    private static final Map<Class<?>, StickDeserializer> deserializers;

    static {
        deserializers = new HashMap<>();
        deserializers.put(Message.class, new MessageDeserializerStick());
    }

    public static <T> StickDeserializer<T> get(Class<T> c) {
        return deserializers.get(c);
    }

    public static <T> void addDeserializer(Class<T> cl, StickDeserializer<T> ss) {
        if (cl != null && ss != null) {
            deserializers.put(cl, ss);
        }
    }
}
