/*
 * Message keys for a rating level's name and border value.
 */
package org.quavilia.taxi42.common.serialization.stick.impl.cargo.rating;

public interface CargoRatingLevelInfoConstants {

    String NAME = "n";
    String BORDER_VALUE = "bv";

}
