/*
 * Short message keys under which driver rating info fields are written and read back.
 */
package org.quavilia.taxi42.common.serialization.stick.impl.cargo.rating;

public interface CargoDriverRatingInfoConstants {

    String PRIORITY = "p";
    String RATING = "r";
    String BEST_RATING = "br";
    String AVERAGE_RATING = "ar";
    String REJECTS_RATING = "rr";

}
