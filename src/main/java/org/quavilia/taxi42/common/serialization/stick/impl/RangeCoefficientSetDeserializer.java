/*
 * Parses one comma-separated text value into a RangeCoefficientSet, in the layout
 * RangeCoefficientSetSerializer writes. Each item gives an integer range start and end and a
 * decimal coefficient. A missing or empty value gives null, and any malformed item aborts the
 * whole set with IllegalStateException.
 */
package org.quavilia.taxi42.common.serialization.stick.impl;

import java.text.ParseException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.RangeCoefficient;
import org.quavilia.taxi42.common.RangeCoefficientSet;
import org.quavilia.taxi42.common.serialization.stick.BaseDeserializer;
import org.quavilia.taxi42.util.Formatters;

/**
 * Deserializer for {@link org.quavilia.taxi42.common.RangeCoefficientSet}
 */
public class RangeCoefficientSetDeserializer extends BaseDeserializer<RangeCoefficientSet> {
    /**
     * Accepts only digits, one dash, digits, a colon, and a number with an optional dot fraction,
     * e.g. "10-20:1.5". Signs, inner spaces and a comma as the decimal mark fail to match.
     */
    private static final Pattern PATTERN = Pattern.compile("^(\\d+)-(\\d+):(\\d+(\\.\\d+)?)$");

    @Override
    public RangeCoefficientSet fromMessage(Message message) {
        if (message == null)
            return null;
        String source = message.get(RangeCoefficientSetSerializer.PARAM_RANGE_COEFFICIENT_SET);
        if (source == null || source.isEmpty()) {
            return null;
        }
        // Commas may have spaces around them, so "0-10:1, 10-20:1.5" gives two items. ",0-10:1"
        // gives an empty first item, which is rejected below.
        String[] items = source.split("\\s*,\\s*");
        // Keeps the items in the order they appear in the text.
        Set<RangeCoefficient> rangeCoefficients = new LinkedHashSet<RangeCoefficient>();
        for (String item : items) {
            if (item == null || item.isEmpty()) {
                throw new IllegalStateException(String.format("Empty range item in set: %s", source));
            }
            Matcher matcher = PATTERN.matcher(item);
            if (!matcher.matches())
                throw new IllegalStateException(String.format("Invalid item in set: %s (item: %s)", source, item));
            String startString = matcher.group(1);
            String endString = matcher.group(2);
            String coefficientString = matcher.group(3);
            try {
                RangeCoefficient coefficient = new RangeCoefficient(
                        Integer.parseInt(startString),
                        Integer.parseInt(endString),
                        Formatters.FLOAT.get().parse(coefficientString).floatValue()
                );
                rangeCoefficients.add(coefficient);
            } catch (ParseException e) {
                throw new IllegalStateException(String.format("Unable to create instance from item: %s", item));
            }
        }

        return new RangeCoefficientSet(rangeCoefficients);
    }
}
