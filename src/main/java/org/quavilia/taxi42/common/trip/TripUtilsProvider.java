/*
 * Hands out two shared calculators, built once: a BaseTripUtils for light trips and a
 * CargoTripUtils for cargo trips, each with its own arrive time in milliseconds.
 */
package org.quavilia.taxi42.common.trip;

public class TripUtilsProvider {

    public static final long ARRIVE_TIME_LIGHT = 10 * 60 * 1000; // 10 minutes
    public static final long ARRIVE_TIME_CARGO = 20 * 60 * 1000; // 20 minutes
    private static final BaseTripUtils lightTripUtils = new BaseTripUtils(ARRIVE_TIME_LIGHT);
    private static final BaseTripUtils cargoTripUtils = new CargoTripUtils(ARRIVE_TIME_CARGO);

    public static BaseTripUtils light() {
        return lightTripUtils;
    }

    public static BaseTripUtils cargo() {
        return cargoTripUtils;
    }

    /**
     * true selects the light calculator and false selects the cargo one.
     */
    public static BaseTripUtils get(boolean isLight) {
        return isLight ? lightTripUtils : cargoTripUtils;
    }
}
