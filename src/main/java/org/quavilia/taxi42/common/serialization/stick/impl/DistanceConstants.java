package org.quavilia.taxi42.common.serialization.stick.impl;

/**
 * Constants for distance.
 */
public interface DistanceConstants {

    /**
     * Serializer and deserializer share these keys, so they must stay in step.
     */
    String LENGTH   = "l"; //Keyname. Distance length.
    String TYPE     = "t"; //Keyname. Type of distance.

}
