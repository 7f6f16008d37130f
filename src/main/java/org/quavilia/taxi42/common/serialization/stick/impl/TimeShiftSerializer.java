/*
 * Writes the four long values of a TimeShift as text under the TimeShiftConstants keys, in the
 * form the deserializer reads back with asNumber.
 */
package org.quavilia.taxi42.common.serialization.stick.impl;

import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.protocol.TimeShift;
import org.quavilia.taxi42.common.serialization.stick.BaseSerializer;
import org.quavilia.taxi42.common.serialization.stick.BaseStickProtocol;

/**
 * Serializer for {@link TimeShift}
 */
public class TimeShiftSerializer extends BaseSerializer<TimeShift> {

    @Override
    public void toMessage(TimeShift object, Message message) {
        // Each long is boxed with Long.valueOf before BaseStickProtocol.toString turns it into
        // text. Keys A, B, X and Y pair with getA, getB, getX and getY.
        message.set(TimeShiftConstants.A, BaseStickProtocol.toString(Long.valueOf(object.getA())));
        message.set(TimeShiftConstants.B, BaseStickProtocol.toString(Long.valueOf(object.getB())));
        message.set(TimeShiftConstants.X, BaseStickProtocol.toString(Long.valueOf(object.getX())));
        message.set(TimeShiftConstants.Y, BaseStickProtocol.toString(Long.valueOf(object.getY())));
    }

}
