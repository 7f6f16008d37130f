/*
 * Builds stick-format text from T by first letting the subclass fill a Message in toMessage, then
 * joining that Message's properties. A single object becomes name=value pairs joined by |, while a
 * map or iterable becomes index=message entries joined by |, with each message's pairs written as
 * name$value and joined by #. The sub variants wrap a collection in [ ] so it can sit as one value
 * inside an outer message. The output is the format BaseDeserializer parses.
 */
package org.quavilia.taxi42.common.serialization.stick;

import java.util.LinkedHashMap;
import java.util.Map;

import org.quavilia.taxi42.common.Message;

/**
 * Base serialization functionality
 * Stick format
 */
public abstract class BaseSerializer<T extends Object> extends BaseStickProtocol implements StickSerializer<T> {

    /**
     * Properties with null values are skipped and values go through escapeString; a Message with
     * no properties gives null rather than an empty string. Example: a=1, b=null, c=2 gives
     * a=1|c=2, in the property map's iteration order.
     */
    private static String internalSerializeMessage(final Message msg, final String nameValueSeparator, final String parametersSeparatoe) {
        if (msg == null) {
            return null;
        }
        Map<String, String> properties = msg.getProperties();
        if (properties == null || properties.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String propValue;
        for (String propKey : properties.keySet()) {
            propValue = properties.get(propKey);
            if (propValue == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(parametersSeparatoe);
            }
            sb.append(propKey).append(nameValueSeparator).append(escapeString(propValue));
        }
        return sb.toString();
    }

    private static String serializeMessage(final Message msg) {
        if (msg == null) {
            return null;
        }
        return internalSerializeMessage(msg, PARAM_NAME_VALUE_SEPARATOR, PARAM_SEPARATOR);
    }

    /**
     * A null Message is skipped, but a Message with no written properties still emits its key with
     * an empty body, as in 3=, which BaseDeserializer reads back as an empty Message.
     */
    private static String serializeMessagesCollection(final Map<Integer, Message> messages) {
        if (messages == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Message msg;
        String serializedMsg;
        for (Integer key : messages.keySet()) {
            msg = messages.get(key);
            if (msg == null) {
                continue;
            }
            serializedMsg = internalSerializeMessage(msg, COLLECTION_PARAM_NAME_VALUE_SEPARATOR, COLLECTION_PARAM_SEPARATOR);
            if (sb.length() > 0) {
                sb.append(PARAM_SEPARATOR);
            }
            sb.append(key).append(PARAM_NAME_VALUE_SEPARATOR).append(serializedMsg != null ? serializedMsg : "");
        }
        return sb.toString();
    }

    /**
     * Values are formatted with BaseStickProtocol.toString and null values leave no entry; an
     * empty map gives an empty string, not null.
     */
    public static String serializeMapDefault(final Map<Integer, ?> source) {
        if (source == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Object o;
        for (Integer key : source.keySet()) {
            o = source.get(key);
            if (o == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(PARAM_SEPARATOR);
            }
            sb.append(key).append(PARAM_NAME_VALUE_SEPARATOR).append(toString(o));
        }
        return sb.toString();
    }

    /**
     * Elements are numbered from 0 in iteration order; a null element keeps its index but is
     * dropped by serializeMapDefault, so a, null, b gives 0=a|2=b.
     */
    public static String serializeListDefault(final Iterable<?> source) {
        if (source == null) {
            return null;
        }
        Map<Integer, Object> mm = new LinkedHashMap<>();
        int idx = 0;
        for (Object o : source) {
            mm.put(idx, toString(o));
            idx++;
        }
        return serializeMapDefault(mm);
    }

    public Message toMessage(final T source) {
        Message msg = new Message();
        toMessage(source, msg);
        return msg;
    }

    @Override
    public String serialize(final T source) {
        Message msg = toMessage(source);
        if (msg == null) {
            return null;
        }
        return serializeMessage(msg);
    }

    @Override
    public String serializeMap(final Map<Integer, T> source) {
        if (source == null || source.isEmpty()) {
            return null;
        }
        Map<Integer, Message> messages = new LinkedHashMap<>();
        for (Integer key : source.keySet()) {
            messages.put(key, toMessage(source.get(key)));
        }
        return serializeMessagesCollection(messages);
    }

    protected String serializeSubMap(final Map<Integer, T> source) {
        if (source == null || source.isEmpty()) {
            return null;
        }
        // The brackets stop the outer | split regex from cutting the nested entries apart.
        return PARAM_ARRAY_OPEN_CHAR + serializeMap(source) + PARAM_ARRAY_CLOSE_CHAR;
    }

    public abstract void toMessage(final T source, final Message msg);

    @Override
    public String serializeIterable(Iterable<T> source) {
        Map<Integer, Message> messages = new LinkedHashMap<>();
        int idx = 0;
        for (T o : source) {
            // Keys are positions from 0, so the deserializer's map keys match list indexes.
            messages.put(idx, toMessage(o));
            idx++;
        }
        return serializeMessagesCollection(messages);
    }

    protected String serializeSubIterable(Iterable<T> source) {
        if (source == null || !source.iterator().hasNext()) {
            return null;
        }
        return PARAM_ARRAY_OPEN_CHAR + serializeIterable(source) + PARAM_ARRAY_CLOSE_CHAR;
    }
}
