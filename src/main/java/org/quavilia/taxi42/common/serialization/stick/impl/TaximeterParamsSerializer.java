/*
 * Writes every TaximeterParams value into a message as text, under the keys
 * TaximeterParamsDeserializer reads. String.valueOf output such as "12.5" reads back with
 * Float.parseFloat or Integer.parseInt.
 */
package org.quavilia.taxi42.common.serialization.stick.impl;

import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.TaximeterParams;
import org.quavilia.taxi42.common.serialization.stick.BaseSerializer;
import org.quavilia.taxi42.util.StringUtils;

/**
 * Serializer for {@link org.quavilia.taxi42.common.TaximeterParams}
 */
public class TaximeterParamsSerializer extends BaseSerializer<TaximeterParams> {

    @Override
    public void toMessage(TaximeterParams object, Message message) {
        // getFeed goes under "tax-start-value", the key whose presence the deserializer checks
        // before reading anything else.
        message.set("tax-start-value", String.valueOf(object.getFeed()));
        message.set("tax-free-distance", String.valueOf(object.getPrepaidKilometers()));
        message.set("tax-free-time", String.valueOf(object.getPrepaidClientWaitingSeconds()));
        // A null or zero-length price array is stored as null. The deserializer yields a null
        // array whenever this value comes back null or empty.
        message.set("per-km-prices", object.getPerKilometerMovePrices() == null || object.getPerKilometerMovePrices().length < 1 ? null : StringUtils.floatsToString(object.getPerKilometerMovePrices()));
        message.set("tax-stand-max-speed", String.valueOf(object.getStandBorderSpeed()));
        message.set("tax-move-price-per-km", String.valueOf(object.getMovePricePerKilometer()));
        message.set("tax-free-stand-time", String.valueOf(object.getPrepaidStandSeconds()));
        message.set("tax-stand-price-per-min", String.valueOf(object.getStandPricePerMinute()));
        // These two getters fill the order keys that are read back as prepaidOrderSeconds and
        // orderPricePerMinute.
        message.set("tax-free-order-time", String.valueOf(object.getPrepaidSeconds()));
        message.set("tax-order-price-per-min", String.valueOf(object.getPricePerMinute()));
        message.set("tax-stand-buffer-time", String.valueOf(object.getStandBufferSeconds()));
    }

}
