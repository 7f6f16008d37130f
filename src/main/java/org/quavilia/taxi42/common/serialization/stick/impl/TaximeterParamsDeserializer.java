/*
 * Rebuilds TaximeterParams from a message's text properties, the reverse of
 * TaximeterParamsSerializer. The "tax-start-value" key acts as a marker: when it is absent, or the
 * message has no properties at all, the result is null. Otherwise each of the eleven values is
 * read under its own key and parsed on its own, so one bad value never stops the others. All of
 * them then go to the constructor in a single call.
 */
package org.quavilia.taxi42.common.serialization.stick.impl;

import java.util.Map;

import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.TaximeterParams;
import org.quavilia.taxi42.common.serialization.stick.BaseDeserializer;
import org.quavilia.taxi42.util.StringUtils;

/**
 * Deserializer for {@link org.quavilia.taxi42.common.TaximeterParams}
 */
public class TaximeterParamsDeserializer extends BaseDeserializer<TaximeterParams> {

    @Override
    public TaximeterParams fromMessage(Message message) {
        if (message == null)
            return null;
        Map<String, String> properties = message.getProperties();
        // An empty property map means nothing was stored, so null is returned before any key is
        // looked up.
        if (properties == null || properties.isEmpty())
            return null;
        boolean isTaxiMeterInitialized = false;
        // Only the presence of the key matters here. Its value may still be empty, in which case
        // the start value below falls back to 0.
        for (String propertyName : properties.keySet()) {
            if (!"tax-start-value".equals(propertyName))
                continue;
            // Map keys are unique, so the loop can stop at the first match.
            isTaxiMeterInitialized = true;
            break;
        }
        if (isTaxiMeterInitialized) {
            float startValue;
            String stringProperty = message.get("tax-start-value");
            // Each block follows one rule: missing or empty text gives 0, and text the parser
            // rejects also gives 0. For example, "abc" and "1,5" both yield 0f.
            if (stringProperty != null && !stringProperty.isEmpty()) {
                float parsedValue;
                try {
                    // Float.parseFloat also accepts forms such as "NaN", "Infinity" or a trailing
                    // "f", so these pass through as float values instead of falling back to 0.
                    parsedValue = Float.parseFloat(stringProperty);
                } catch (Exception e) {
                    parsedValue = 0f;
                }
                startValue = parsedValue;
            } else {
                startValue = 0f;
            }
            int prepaidKilometers;
            // This key holds prepaidKilometers. parseInt rejects a fraction, so "2.5" becomes 0,
            // not 2.
            stringProperty = message.get("tax-free-distance");
            if (stringProperty != null && !stringProperty.isEmpty()) {
                int parsedValue;
                try {
                    parsedValue = Integer.parseInt(stringProperty);
                } catch (Exception e) {
                    parsedValue = 0;
                }
                prepaidKilometers = parsedValue;
            } else {
                prepaidKilometers = 0;
            }
            int prepaidStandSeconds;
            // Key names do not follow field names: "tax-free-stand-time" holds the stand seconds,
            // while "tax-free-time" below holds the client waiting seconds.
            stringProperty = message.get("tax-free-stand-time");
            if (stringProperty != null && !stringProperty.isEmpty()) {
                int parsedValue;
                try {
                    parsedValue = Integer.parseInt(stringProperty);
                } catch (Exception e) {
                    parsedValue = 0;
                }
                prepaidStandSeconds = parsedValue;
            } else {
                prepaidStandSeconds = 0;
            }
            int prepaidClientWaitingSeconds;
            stringProperty = message.get("tax-free-time");
            if (stringProperty != null && !stringProperty.isEmpty()) {
                int parsedValue;
                try {
                    parsedValue = Integer.parseInt(stringProperty);
                } catch (Exception e) {
                    parsedValue = 0;
                }
                prepaidClientWaitingSeconds = parsedValue;
            } else {
                prepaidClientWaitingSeconds = 0;
            }
            float[] perKilometerMovePrices;
            // Unlike the scalar values, the per-kilometer prices fall back to null, not to an
            // empty array, when they are missing or unparseable. The serializer also writes null
            // for an empty array.
            stringProperty = message.get("per-km-prices");
            if (stringProperty != null && !stringProperty.isEmpty()) {
                float[] parsedValue;
                try {
                    parsedValue = StringUtils.stringToFloats(stringProperty);
                } catch (Exception e) {
                    parsedValue = null;
                }
                perKilometerMovePrices = parsedValue;
            } else {
                perKilometerMovePrices = null;
            }
            float standBorderSpeed;
            stringProperty = message.get("tax-stand-max-speed");
            if (stringProperty != null && !stringProperty.isEmpty()) {
                float parsedValue;
                try {
                    parsedValue = Float.parseFloat(stringProperty);
                } catch (Exception e) {
                    parsedValue = 0f;
                }
                standBorderSpeed = parsedValue;
            } else {
                standBorderSpeed = 0f;
            }
            float movePricePerKilometer;
            stringProperty = message.get("tax-move-price-per-km");
            if (stringProperty != null && !stringProperty.isEmpty()) {
                float parsedValue;
                try {
                    parsedValue = Float.parseFloat(stringProperty);
                } catch (Exception e) {
                    parsedValue = 0f;
                }
                movePricePerKilometer = parsedValue;
            } else {
                movePricePerKilometer = 0f;
            }
            float standPricePerMinute;
            stringProperty = message.get("tax-stand-price-per-min");
            if (stringProperty != null && !stringProperty.isEmpty()) {
                float parsedValue;
                try {
                    parsedValue = Float.parseFloat(stringProperty);
                } catch (Exception e) {
                    parsedValue = 0f;
                }
                standPricePerMinute = parsedValue;
            } else {
                standPricePerMinute = 0f;
            }
            int prepaidOrderSeconds;
            // Holds prepaidOrderSeconds, which the serializer takes from getPrepaidSeconds.
            stringProperty = message.get("tax-free-order-time");
            if (stringProperty != null && !stringProperty.isEmpty()) {
                int parsedValue;
                try {
                    parsedValue = Integer.parseInt(stringProperty);
                } catch (Exception e) {
                    parsedValue = 0;
                }
                prepaidOrderSeconds = parsedValue;
            } else {
                prepaidOrderSeconds = 0;
            }
            float orderPricePerMinute;
            // Holds orderPricePerMinute, which the serializer takes from getPricePerMinute.
            stringProperty = message.get("tax-order-price-per-min");
            if (stringProperty != null && !stringProperty.isEmpty()) {
                float parsedValue;
                try {
                    parsedValue = Float.parseFloat(stringProperty);
                } catch (Exception e) {
                    parsedValue = 0f;
                }
                orderPricePerMinute = parsedValue;
            } else {
                orderPricePerMinute = 0f;
            }
            int standBufferSeconds;
            // Read as an int like the other second counts, so a value such as "30s" fails parseInt
            // and becomes 0.
            stringProperty = message.get("tax-stand-buffer-time");
            if (stringProperty != null && !stringProperty.isEmpty()) {
                int parsedValue;
                try {
                    parsedValue = Integer.parseInt(stringProperty);
                } catch (Exception e) {
                    parsedValue = 0;
                }
                standBufferSeconds = parsedValue;
            } else {
                standBufferSeconds = 0;
            }
            // The constructor takes its arguments by position, in an order different from the
            // reading order above. For example, standBorderSpeed comes fourth and
            // perKilometerMovePrices seventh. Swapping two values of the same type would still
            // compile but would mix up fields.
            return new TaximeterParams(
                    startValue,
                    prepaidKilometers,
                    prepaidStandSeconds,
                    standBorderSpeed,
                    standPricePerMinute,
                    movePricePerKilometer,
                    perKilometerMovePrices,
                    prepaidOrderSeconds,
                    orderPricePerMinute,
                    prepaidClientWaitingSeconds,
                    standBufferSeconds
            );
        }
        // Reached only when the marker key is missing, even if other taximeter keys are present.
        return null;
    }

}
