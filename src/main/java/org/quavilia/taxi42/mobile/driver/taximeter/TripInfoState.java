/*
 * Flags whether a TripInfo is usable; new instances start as VALID.
 */
package org.quavilia.taxi42.mobile.driver.taximeter;

public enum TripInfoState {
    VALID,
    STARTS_TOO_LATE,
    TOO_LONG_PERIOD,
    NO_COORDINATES_DURING_TRIP
}
