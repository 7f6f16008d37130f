/*
 * Rebuilds a Distance from the length and type values that DistanceSerializer writes.
 */
package org.quavilia.taxi42.common.serialization.stick.impl;

import org.quavilia.taxi42.common.Distance;
import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.serialization.stick.BaseDeserializer;

/**
 * Deserializer for {@link org.quavilia.taxi42.common.Distance}
 */
public class DistanceDeserializer extends BaseDeserializer<Distance> {

    @Override
    public Distance fromMessage(Message message) {
        if (message == null)
            return null;
        Number length = asNumber(message.get(DistanceConstants.LENGTH));
        // If asNumber yields a fraction such as 2.9, intValue cuts it to 2. The type is looked up
        // by the constant name the serializer stored.
        return new Distance(length.intValue(), Distance.TYPE.valueOf(message.get(DistanceConstants.TYPE)));
    }

}
