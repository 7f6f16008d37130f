/*
 * Rebuilds a RatingLevelInfo from a Message, reading the name as text and the border value as a
 * number narrowed to int. A null message gives null.
 */
package org.quavilia.taxi42.common.serialization.stick.impl.cargo.rating;

import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.cargo.rating.RatingLevelInfo;
import org.quavilia.taxi42.common.serialization.stick.BaseDeserializer;
import org.quavilia.taxi42.common.serialization.stick.BaseStickProtocol;

public class CargoRatingLevelInfoDeserializer extends BaseDeserializer<RatingLevelInfo> {

    @Override
    public RatingLevelInfo fromMessage(Message message) {

        if (message == null) {
            return null;
        }

        // If get returns null for the name, String.valueOf(Object) yields the text "null".
        return new RatingLevelInfo(
                String.valueOf(message.get(CargoRatingLevelInfoConstants.NAME)),
                BaseStickProtocol.asNumber(message.get(CargoRatingLevelInfoConstants.BORDER_VALUE)).intValue()
        );
    }
}
