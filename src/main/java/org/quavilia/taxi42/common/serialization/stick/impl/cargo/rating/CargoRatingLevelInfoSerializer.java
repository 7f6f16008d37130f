/*
 * Writes a RatingLevelInfo's name and border value into a Message as text, under the keys that
 * CargoRatingLevelInfoDeserializer reads.
 */
package org.quavilia.taxi42.common.serialization.stick.impl.cargo.rating;

import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.cargo.rating.RatingLevelInfo;
import org.quavilia.taxi42.common.serialization.stick.BaseSerializer;
import org.quavilia.taxi42.common.serialization.stick.BaseStickProtocol;

public class CargoRatingLevelInfoSerializer extends BaseSerializer<RatingLevelInfo> {

    @Override
    public void toMessage(RatingLevelInfo info, Message message) {

        message.set(CargoRatingLevelInfoConstants.NAME, BaseStickProtocol.toString(info.getName()));
        // The border value is boxed to Integer before being turned into text.
        message.set(CargoRatingLevelInfoConstants.BORDER_VALUE, BaseStickProtocol.toString(Integer.valueOf(info.getBorderValue())));
    }
}
