/*
 * Static registry from class to stick serializer, preloaded for Message, plus helpers that pick a
 * serializer by the runtime class of the value. Lookup matches the exact class, so a subclass
 * needs its own entry.
 */
package org.quavilia.taxi42.common.serialization.stick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quavilia.taxi42.common.Message;

/**
 * Serialization mappings manager
 */
public class StickSerializers {

    private static final Map<Class<?>, StickSerializer> serializers;

    static {
        serializers = new HashMap<>();
        serializers.put(Message.class, new MessageSerializerStick());
    }

    public static <T> StickSerializer<T> get(Class<T> c) {
        return serializers.get(c);
    }

    public static void addSerializer(Class<?> cl, StickSerializer ss) {
        if (cl != null && ss != null) {
            serializers.put(cl, ss);
        }
    }

    /**
     * Throws IllegalStateException rather than falling back when no serializer is registered for
     * the object's class.
     */
    public static <T> String serialize(final T o) {
        StickSerializer ss = get(o.getClass());
        if (ss == null) {
            throw new IllegalStateException(String.format("Unable to find serializer for class %s", o.getClass()));
        }
        return ss.serialize(o);
    }

    public static <T> String serialize(final Map<Integer, T> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        // The serializer is chosen from the first value's class only; with none registered, values
        // are written through BaseStickProtocol.toString as index=value pairs.
        StickSerializer ss = get(map.values().iterator().next().getClass());
        if (ss == null) {
            return BaseSerializer.serializeMapDefault(map);
        }
        return ss.serializeMap(map);
    }

    public static <T> String serialize(final List<T> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Same choice from the first element; the default path numbers elements from 0.
        StickSerializer ss = get(list.get(0).getClass());
        if (ss == null) {
            return BaseSerializer.serializeListDefault(list);
        }
        return ss.serializeIterable(list);
    }
}
