/*
 * Parses stick-format text back into Message objects and then into T through the subclass hook
 * fromMessage. A single object is name=value pairs joined by |; a collection is index=message
 * entries joined by |, where each message uses $ between name and value and # between pairs.
 * Collections keep text order in LinkedHashMaps, and an empty result is reported as null rather
 * than an empty map or list. The separator regexes come from BaseStickProtocol and match what
 * BaseSerializer writes.
 */
package org.quavilia.taxi42.common.serialization.stick;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.quavilia.taxi42.common.Message;

/**
 * Base deserialization functionality
 * Stick format
 */
public abstract class BaseDeserializer<T extends Object> extends BaseStickProtocol implements StickDeserializer<T> {

    /**
     * Each piece is trimmed and split at its first name-value separator only, so a value may
     * itself contain that separator; pieces with no separator are dropped. For example a=1|b=x=y
     * gives a to 1 and b to x=y.
     */
    public static Message deserializeMessage(final String source,
                                             final String nameValueSeparator,
                                             final String parametersSeparator) {
        if (source == null) {
            return null;
        }
        String[] strParams = source.split(parametersSeparator);
        if (strParams.length == 0) {
            return null;
        }
        Message m = new Message();
        for (String strParam : strParams) {
            strParam = strParam.trim();
            if (!strParam.isEmpty()) {
                String[] tmp = strParam.split(nameValueSeparator, 2);
                if (tmp.length == 2) {
                    m.set(tmp[0], tmp[1]);
                }
            }
        }
        return m;
    }

    /**
     * Keys must be integers or Integer.parseInt throws, and an entry with no = throws
     * IllegalArgumentException. Example: 0=a$1#b$2|1= gives key 0 a Message with a=1 and b=2, and
     * key 1 a Message with no properties.
     */
    protected static Map<Integer, ? extends Message> deserializeMessagesCollection(final String source) {
        if (source == null || source.isEmpty()) {
            return null;
        }
        Map<Integer, Message> result = new LinkedHashMap<>();
        String[] entries = source.split(PARAM_SEPARATOR_REGEX);
        int separatorPos;
        for (String e : entries) {
            if ((separatorPos = e.indexOf(PARAM_NAME_VALUE_SEPARATOR)) == -1) {
                throw new IllegalArgumentException(String.format("Unable to parse message in messages collection (%s)", e));
            }
            String[] kv = new String[2];
            kv[0] = e.substring(0, separatorPos);
            if (separatorPos == e.length() - 1) {
                kv[1] = "";
            } else {
                kv[1] = e.substring(separatorPos + 1);
            }
            result.put(Integer.parseInt(kv[0]), deserializeMessage(kv[1], COLLECTION_PARAM_NAME_VALUE_SEPARATOR_REGEX, COLLECTION_PARAM_SEPARATOR_REGEX));
        }
        return result.isEmpty() ? null : result;
    }

    @Override
    public T deserialize(final String source) {
        if (source == null || source.isEmpty()) {
            return null;
        }
        return fromMessage(deserializeMessage(source, PARAM_NAME_VALUE_SEPARATOR_REGEX, PARAM_SEPARATOR_REGEX));
    }

    public abstract T fromMessage(final Message msg);

    @Override
    public Map<Integer, T> deserializeCollection(final String source) {
        Map<Integer, ? extends Message> messages = deserializeMessagesCollection(source);
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        Map<Integer, T> result = new LinkedHashMap<>();
        for (Integer key : messages.keySet()) {
            result.put(key, fromMessage(messages.get(key)));
        }
        return result;
    }

    /**
     * Reads index=value pairs split on | outside brackets; the split on = has no limit, so an
     * entry with no value or with a second = is skipped. Example: 1=a|2=b|3= gives 1 to a and 2 to
     * b.
     */
    public static Map<Integer, String> deserializeMapDefault(final String source) {
        if (source == null || source.isEmpty()) {
            return null;
        }
        Map<Integer, String> result = new LinkedHashMap<>();
        String[] entries = source.split(PARAM_SEPARATOR_REGEX);
        String[] kv;
        for (String e : entries) {
            kv = e.split(PARAM_NAME_VALUE_SEPARATOR_REGEX);
            if (kv.length == 2) {
                result.put(Integer.parseInt(kv[0]), kv[1]);
            }
        }
        return result.isEmpty() ? null : result;
    }

    /**
     * Expects the whole text wrapped in [ ], as serializeSubMap writes it; [] gives null,
     * otherwise the brackets are stripped and the inside parsed as a collection.
     */
    protected Map<Integer, T> deserializeSubCollection(final String source) {
        if (!isSubList(source)) {
            throw new IllegalArgumentException(String.format("Source is not sub list (%s)", source));
        }
        if (source.length() == 2) { // zero-length list
            return null;
        }
        return deserializeCollection(source.substring(1, source.length() - 1));
    }

    @Override
    public List<T> deserializeList(final String source) {
        Map<Integer, T> mc = deserializeCollection(source);
        if (mc == null) {
            return null;
        }
        // Values come out in text order; the integer keys are dropped.
        return new ArrayList<>(mc.values());
    }

    /**
     * Same parsing as the String overload, with each value passed through valueConvertor; a
     * converter returning null puts a null value in the map.
     */
    public static <T extends Object> Map<Integer, T> deserializeMapDefault(final String source, final Function<String, T> valueConvertor) {
        if (source == null || source.isEmpty()) {
            return null;
        }
        Map<Integer, T> result = new LinkedHashMap<>();
        String[] entries = source.split(PARAM_SEPARATOR_REGEX);
        String[] kv;
        for (String e : entries) {
            kv = e.split(PARAM_NAME_VALUE_SEPARATOR_REGEX);
            if (kv.length == 2) {
                result.put(Integer.parseInt(kv[0]), valueConvertor.apply(kv[1]));
            }
        }
        return result.isEmpty() ? null : result;
    }

    /**
     * Bracket handling as in deserializeSubCollection, but returning just the values in order.
     */
    protected List<T> deserializeSubList(final String source) {
        if (!isSubList(source)) {
            throw new IllegalArgumentException(String.format("Source is not sub list (%s)", source));
        }
        if (source.length() == 2) { // zero-length list
            return null;
        }
        return deserializeList(source.substring(1, source.length() - 1));
    }

    /**
     * Keys are dropped, so 5=a|2=b gives the list a, b in text order, not key order.
     */
    public static <T extends Object> List<T> deserializeListDefault(final String source, final Function<String, T> valueConvertor) {
        Map<Integer, T> mc = deserializeMapDefault(source, valueConvertor);
        if (mc == null || mc.isEmpty()) {
            return null;
        }
        return new ArrayList<>(mc.values());
    }

    public static void main(String[] args) {
        deserializeMapDefault("1=1|2=2", (str) -> asNumber(str).intValue());
    }
}
