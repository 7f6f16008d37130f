/*
 * Writes a RangeCoefficientSet as one text value of "start-end:coefficient" items joined by
 * commas, e.g. "0-10:1,10-20:1.5", under the key the deserializer also reads.
 */
package org.quavilia.taxi42.common.serialization.stick.impl;

import java.util.Set;

import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.RangeCoefficient;
import org.quavilia.taxi42.common.RangeCoefficientSet;
import org.quavilia.taxi42.common.serialization.stick.BaseSerializer;
import org.quavilia.taxi42.util.Formatters;

/**
 * Serializer for {@link org.quavilia.taxi42.common.RangeCoefficientSet}
 */
public class RangeCoefficientSetSerializer extends BaseSerializer<RangeCoefficientSet> {

    public static final String PARAM_RANGE_COEFFICIENT_SET = "rngcoeffset";

    @Override
    public void toMessage(RangeCoefficientSet object, Message message) {
        Set<RangeCoefficient> rangeCoefficientSet = object.getRangeCoefficients();
        StringBuilder buffer = new StringBuilder();
        for (RangeCoefficient coefficient : rangeCoefficientSet) {
            // A comma goes before every item except the first, because the buffer is empty only
            // then.
            buffer.append(buffer.length() > 0 ? "," : "");
            buffer.append(coefficient.getStart());
            buffer.append("-");
            buffer.append(coefficient.getEnd());
            buffer.append(":");
            buffer.append(Formatters.FLOAT.get().format(coefficient.getCoefficient()));
        }
        // An empty set writes an empty string, which the deserializer turns back into null rather
        // than into an empty set.
        message.set(PARAM_RANGE_COEFFICIENT_SET, buffer.toString());
    }

}
