/*
 * Calls the light and cargo trip utilities directly with fixed tariffs to pin the fare arithmetic:
 * free distance and time, per-km steps, range coefficients, fixed prices, bonuses, the cargo
 * minimum and the extra distances of a mobile trip.
 */
package org.quavilia.taxi42.mobile.driver.taximeter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.quavilia.taxi42.common.RangeCoefficient;
import org.quavilia.taxi42.common.RangeCoefficientSet;
import org.quavilia.taxi42.common.TaximeterParams;
import org.quavilia.taxi42.common.trip.BaseTripUtils;
import org.quavilia.taxi42.common.trip.TripUtilsProvider;
import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.util.TripUtilsMobileApp;

import java.util.LinkedHashSet;
import java.util.List;

/** The fare rules, on the stand-in's tariff: start 60, 2 km and 180 s free, 6/min standing, 22,20,19 then 18 per km. */
public class FareRulesTest {
    private static final TaximeterParams TARIFF = new TaximeterParams(60, 2, 180, 5, 6, 18, new float[]{22, 20, 19}, 0, 0, 300, 15);
    private static final RangeCoefficientSet RANGES = new RangeCoefficientSet(new LinkedHashSet<>(List.of(
            new RangeCoefficient(0, 10, 1), new RangeCoefficient(10, 30, 0.9f), new RangeCoefficient(30, 1000, 0.8f))));
    private final BaseTripUtils light = TripUtilsProvider.light();

    /**
     * Only metres, standing seconds and the range set vary; every other argument is 0.
     */
    private int fare(int metres, int standSeconds, RangeCoefficientSet ranges) {
        return light.getDistanceAndStandPrice(0, 0, 0, metres, standSeconds, 0, 0, TARIFF, ranges);
    }

    @Test
    public void freeDistanceAndStandingTime() {
        assertEquals(60, fare(0, 0, null));
        assertEquals(60, fare(2000, 180, null)); // within the free 2 km and 180 s
        assertEquals(72, fare(0, 300, null)); // 120 s paid at 6 a minute
    }

    @Test
    public void perKilometrePricesAndRangeCoefficients() {
        assertEquals(92, fare(3500, 0, null)); // km 3 at 22, half of km 4 at 20
        // The 60 start, then km 3, 4 and 5 at 22, 20 and 19 make 121, and km 6 to 12 add 7 × 18 =
        // 126.
        assertEquals(247, fare(12000, 0, null)); // 22+20+19, then 18 a km
        // The coefficients take 6 off the same 12 km.
        assertEquals(241, fare(12000, 0, RANGES)); // km 10..12 at 0.9
    }

    @Test
    public void fixedPriceAddsOnlyTheDiscountedStand() {
        // With a fixed 250 only the stand is added: 300 s less the free 180 leaves 2 paid minutes,
        // 12, and 10% off leaves 10.8, shown as 260; at 100 s nothing is paid.
        assertEquals(260, light.getResultTripPrice(250, 0, 0, 0, null, 1, 0, 50000, 0, 300, 0.1f, 0, 0, 0, TARIFF, RANGES));
        assertEquals(250, light.getResultTripPrice(250, 0, 0, 0, null, 1, 0, 50000, 0, 100, 0.1f, 0, 0, 0, TARIFF, RANGES));
    }

    @Test
    public void bonusesPayTheirFullAmountOffTheDiscountedFare() {
        // the start 60 less 10% is 54; the client's 50 bonuses are charged whole and leave 4 to pay
        assertEquals(50, light.getResultBonuses(0, 0, 0, null, 1, 0, 0, 0, 0, 0.1f, 0, 50, 0, TARIFF, null));
        assertEquals(4, light.getResultTripPrice(0, 0, 0, 0, null, 1, 0, 0, 0, 0, 0.1f, 0, 50, 0, TARIFF, null));
    }

    @Test
    public void cargoFeedIsAMinimumPriceWhenTheFreeTimeIsHuge() {
        // With the eighth value this large, the cargo utilities treat the 500 feed as a minimum.
        TaximeterParams cargo = new TaximeterParams(500, 0, 0, 5, 0, 100, null, 1000000000, 0, 0, 0);
        BaseTripUtils utils = TripUtilsProvider.cargo();
        assertEquals(500, utils.getDistanceAndStandPrice(0, 0, 0, 3000, 0, 0, 0, cargo, null));
        // 3 km at 100 is 300, below 500, so the result is 500; 7 km gives 700, above it.
        assertEquals(700, utils.getDistanceAndStandPrice(0, 0, 0, 7000, 0, 0, 0, cargo, null));
        // The light utilities add the feed instead: 500 + 300.
        assertEquals(800, light.getDistanceAndStandPrice(0, 0, 0, 3000, 0, 0, 0, cargo, null));
        TaximeterParams surcharge = new TaximeterParams(500, 0, 0, 5, 0, 100, null, 0, 0, 0, 0);
        // With that value at 0, the cargo utilities add the feed too.
        assertEquals(800, utils.getDistanceAndStandPrice(0, 0, 0, 3000, 0, 0, 0, surcharge, null));
    }

    @Test
    public void tripPriceAddsAddressAndReturningDistance() {
        DriverState state = new DriverState(15);
        state.setLight(true);
        state.setPrice(-1);
        state.setTaximeter(true);
        state.setAddressDistance(500);
        state.setTaximeterParams(TARIFF);
        state.setRangeCoefficients(RANGES);
        TripInfo trip = new TripInfo(1, 1, 0, 1, 0, 0, 0, 10000, 300);
        // 10000 m plus the 500 m address distance make 10.5 km.
        assertEquals(229, TripUtilsMobileApp.getResultTripPrice(state, trip, 0)); // 10.5 km + 120 s paid stand
        // 253 is the 241 for 12 km under RANGES plus 12 for the 120 paid seconds of standing.
        assertEquals(253, TripUtilsMobileApp.getResultTripPrice(state, trip, 1500)); // 12 km with the way back
        // 10000 + 500 + 1500 = 12000.
        assertEquals(12000, TripUtilsMobileApp.getOverallDistance(1500, state, trip));
    }
}
