/*
 * Returns the parsed Message unchanged, so deserializing Message needs no mapping step beyond
 * BaseDeserializer.
 */
package org.quavilia.taxi42.common.serialization.stick;

import org.quavilia.taxi42.common.Message;

/**
 * Message stick deserialization
 */
public class MessageDeserializerStick extends BaseDeserializer<Message>{

    public MessageDeserializerStick() {
    }

    @Override
    public Message fromMessage(final Message m) {
        return m;
    }

}
