/*
 * Rebuilds a TimeShift from four numeric values stored under the TimeShiftConstants keys, the
 * reverse of TimeShiftSerializer.
 */
package org.quavilia.taxi42.common.serialization.stick.impl;

import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.protocol.TimeShift;
import org.quavilia.taxi42.common.serialization.stick.BaseDeserializer;
import org.quavilia.taxi42.common.serialization.stick.BaseStickProtocol;

/**
 * Deserializer for {@link TimeShift}
 */
public class TimeShiftDeserializer extends BaseDeserializer<TimeShift> {

    @Override
    public TimeShift fromMessage(Message message) {
        // A null message gives null. Otherwise each key is converted with
        // BaseStickProtocol.asNumber and narrowed or widened by longValue. The values reach the
        // constructor in A, B, X, Y order.
        if (message == null)
            return null;
        else
            return new TimeShift(
                    BaseStickProtocol.asNumber(message.get(TimeShiftConstants.A)).longValue(),
                    BaseStickProtocol.asNumber(message.get(TimeShiftConstants.B)).longValue(),
                    BaseStickProtocol.asNumber(message.get(TimeShiftConstants.X)).longValue(),
                    BaseStickProtocol.asNumber(message.get(TimeShiftConstants.Y)).longValue()
            );
    }

}
