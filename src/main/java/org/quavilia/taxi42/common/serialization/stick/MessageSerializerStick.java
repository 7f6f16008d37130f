/*
 * Copies every property of the source Message into the target Message, so serializing a Message
 * writes its own properties.
 */
package org.quavilia.taxi42.common.serialization.stick;

import org.quavilia.taxi42.common.Message;

/**
 * Stick serialization
 */
public class MessageSerializerStick extends BaseSerializer<Message> {

    public MessageSerializerStick() {
    }

    @Override
    public void toMessage(final Message m, final Message msg) {
        for(String prop : m.getProperties().keySet()){
            msg.set(prop, m.get(prop));
        }
    }

}
