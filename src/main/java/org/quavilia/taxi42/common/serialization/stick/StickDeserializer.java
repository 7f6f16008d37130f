/*
 * Reads stick text into one object, an integer-keyed map, or that map's values as a list.
 */
package org.quavilia.taxi42.common.serialization.stick;

import java.util.List;
import java.util.Map;

public interface StickDeserializer<T> {
    T deserialize(final String source);
    Map<Integer, T> deserializeCollection(final String source);
    List<T> deserializeList(final String source);
}
