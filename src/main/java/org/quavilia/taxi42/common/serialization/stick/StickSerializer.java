/*
 * Writes one object, an integer-keyed map or an iterable as stick text.
 */
package org.quavilia.taxi42.common.serialization.stick;

import java.util.Map;

public interface StickSerializer<T> {
    String serialize(final T source);
    String serializeMap(final Map<Integer, T> source);
    String serializeIterable(final Iterable<T> source);
}
