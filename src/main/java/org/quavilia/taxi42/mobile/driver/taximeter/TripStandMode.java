/*
 * Two stand modes, MANUAL and AUTO, with no behaviour attached here.
 */
package org.quavilia.taxi42.mobile.driver.taximeter;

public enum TripStandMode {
    MANUAL, AUTO
}
