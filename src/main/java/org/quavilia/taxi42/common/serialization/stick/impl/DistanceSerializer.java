/*
 * Stores a Distance in a message as two text values, its length and its type name, under the keys
 * the deserializer reads back.
 */
package org.quavilia.taxi42.common.serialization.stick.impl;

import org.quavilia.taxi42.common.Distance;
import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.serialization.stick.BaseSerializer;

/**
 * Serializer for {@link org.quavilia.taxi42.common.Distance}
 */
public class DistanceSerializer extends BaseSerializer<Distance> {

    @Override
    public void toMessage(Distance object, Message message) {
        message.set(DistanceConstants.LENGTH, toString(Integer.valueOf(object.getLength())));
        // The constant name is what gets stored, so the deserializer finds the type again only
        // while that name stays the same.
        message.set(DistanceConstants.TYPE, toString(object.getType().name()));
    }

}
