/*
 * Rebuilds a DriverRatingInfo from a Message by reading the five keys that
 * CargoDriverRatingInfoSerializer writes. Each value passes through BaseStickProtocol.asNumber and
 * is narrowed with intValue.
 */
package org.quavilia.taxi42.common.serialization.stick.impl.cargo.rating;

import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.cargo.rating.DriverRatingInfo;
import org.quavilia.taxi42.common.serialization.stick.BaseDeserializer;
import org.quavilia.taxi42.common.serialization.stick.BaseStickProtocol;

public class CargoDriverRatingInfoDeserializer extends BaseDeserializer<DriverRatingInfo> {

    @Override
    public DriverRatingInfo fromMessage(Message message) {

        // A null message gives null rather than a rating object.
        if (message == null) {
            return null;
        }

        // Arguments follow the constructor order (priority, rating, best, average, rejects), so
        // swapping two keys here would swap those fields without any error.
        return new DriverRatingInfo(
                BaseStickProtocol.asNumber(message.get(CargoDriverRatingInfoConstants.PRIORITY)).intValue(),
                BaseStickProtocol.asNumber(message.get(CargoDriverRatingInfoConstants.RATING)).intValue(),
                BaseStickProtocol.asNumber(message.get(CargoDriverRatingInfoConstants.BEST_RATING)).intValue(),
                BaseStickProtocol.asNumber(message.get(CargoDriverRatingInfoConstants.AVERAGE_RATING)).intValue(),
                BaseStickProtocol.asNumber(message.get(CargoDriverRatingInfoConstants.REJECTS_RATING)).intValue()
        );
    }
}
