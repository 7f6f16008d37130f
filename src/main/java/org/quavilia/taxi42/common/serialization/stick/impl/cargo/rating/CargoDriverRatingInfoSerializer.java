/*
 * Writes the five integer fields of a DriverRatingInfo into a Message as text, under the keys that
 * CargoDriverRatingInfoDeserializer reads back.
 */
package org.quavilia.taxi42.common.serialization.stick.impl.cargo.rating;

import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.cargo.rating.DriverRatingInfo;
import org.quavilia.taxi42.common.serialization.stick.BaseSerializer;
import org.quavilia.taxi42.common.serialization.stick.BaseStickProtocol;

public class CargoDriverRatingInfoSerializer extends BaseSerializer<DriverRatingInfo> {

    @Override
    public void toMessage(DriverRatingInfo info, Message message) {

        // Each int is boxed to Integer before BaseStickProtocol.toString converts it. The keys
        // used here must stay the same as the ones the deserializer reads, or the field comes back
        // from a different key.
        message.set(CargoDriverRatingInfoConstants.PRIORITY, BaseStickProtocol.toString(Integer.valueOf(info.getPriority())));
        message.set(CargoDriverRatingInfoConstants.RATING, BaseStickProtocol.toString(Integer.valueOf(info.getRating())));
        message.set(CargoDriverRatingInfoConstants.BEST_RATING, BaseStickProtocol.toString(Integer.valueOf(info.getBestRating())));
        message.set(CargoDriverRatingInfoConstants.AVERAGE_RATING, BaseStickProtocol.toString(Integer.valueOf(info.getAverageRating())));
        message.set(CargoDriverRatingInfoConstants.REJECTS_RATING, BaseStickProtocol.toString(Integer.valueOf(info.getRejectsRating())));
    }
}
