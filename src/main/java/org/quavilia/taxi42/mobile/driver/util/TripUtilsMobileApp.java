/*
 * Computes taximeter figures on the device. It pulls the needed fields from DriverState and
 * TripInfo and forwards them to the TripUtilsProvider implementation chosen by
 * driverState.isLight(). Every method returns 0 or false when a required state object is null. The
 * time-dependent calls take TimeUtils.serverTimeMillis as the current time, so results follow the
 * server clock. getTaximeterStartTime and driverStateNeedsTaximeter decide from order timestamps
 * when metering begins.
 */
package org.quavilia.taxi42.mobile.driver.util;

import org.quavilia.taxi42.common.RangeCoefficientSet;
import org.quavilia.taxi42.common.TaximeterParams;
import org.quavilia.taxi42.common.trip.TripUtilsProvider;
import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.taximeter.TripInfo;

public class TripUtilsMobileApp {

    /**
     * Локальный расчет счетчика
     */
    public static int getDistanceAndStandPrice(
            DriverState driverState,
            TripInfo tripInfo,
            int real_distance,
            TaximeterParams taximeterParams,
            RangeCoefficientSet rangeCoefficientSet)
    {
        if (driverState == null) {
            return 0;
        }
        if (tripInfo == null) {
            return 0;
        }
        // real_distance is passed alongside the address distance and the trip's own distance; how
        // these combine is decided by the provider.
        return TripUtilsProvider.get(driverState.isLight()).getDistanceAndStandPrice(
                TimeUtils.serverTimeMillis(),
                real_distance,
                driverState.getAddressDistance(),
                tripInfo.getDistance(),
                tripInfo.getWait(),
                driverState.getTime(),
                driverState.getClientOrderDiscount(),
                taximeterParams,
                rangeCoefficientSet);
    }

    /**
     * Локальный расчет счетчика
     */
    public static int getAddonsPrice(DriverState driverState) {
        if (driverState == null) {
            return 0;
        }
        int[] priceAddons = driverState.getPriceAddons();
        // With no addons the price is 0 and the provider is not called.
        if ((priceAddons == null) || (priceAddons.length == 0)) {
            return 0;
        }

        return TripUtilsProvider.get(driverState.isLight()).getAddonsPrice(priceAddons, driverState.getServiceId());
    }

    public static int getOrderSeconds(DriverState driverState) {
        if (driverState == null) {
            return 0;
        }
        // Returns 0 until isSit() holds.
        if (!driverState.isSit()) {
            return 0;
        }
        return TripUtilsProvider.get(driverState.isLight()).getOrderSeconds(TimeUtils.serverTimeMillis(), driverState.getTime());
    }

    public static int getOverallDistance(int real_distance, DriverState driverState, TripInfo tripInfo) {
        if (driverState == null) {
            return 0;
        }
        if (tripInfo == null) {
            return 0;
        }
        return TripUtilsProvider.get(driverState.isLight()).getOverallDistance(real_distance, driverState.getAddressDistance(), tripInfo.getDistance());
    }

    public static int getAddonsPriceDiscount(DriverState driverState) {
        if (driverState == null) {
            return 0;
        }
        // Unlike getAddonsPrice, the addon array goes to the provider without a null or empty
        // check, so the provider's handling of that case decides the result.
        return TripUtilsProvider.get(driverState.isLight()).getAddonsPriceDiscount(driverState.getPriceAddons(), driverState.getServiceId(), driverState.getClientOrderDiscount());
    }

    /**
     * Локальный расчет счетчика
     */
    public static int getResultBonuses(DriverState driverState, TripInfo tripInfo, int real_distance, TaximeterParams taximeterParams, RangeCoefficientSet rangeCoefficientSet) {
        if (driverState == null) {
            return 0;
        }
        if (tripInfo == null) {
            return 0;
        }
        // Takes taximeterParams and rangeCoefficientSet from the caller, whereas
        // getResultTripPrice reads both from driverState.
        return TripUtilsProvider.get(driverState.isLight()).getResultBonuses(
                TimeUtils.serverTimeMillis(),
                driverState.getTime(),
                driverState.getOverPrice(),
                driverState.getPriceAddons(),
                driverState.getServiceId(),
                driverState.getAddressDistance(),
                tripInfo.getDistance(),
                real_distance,
                tripInfo.getWait(),
                driverState.getClientOrderDiscount(),
                driverState.getServiceTax(),
                driverState.getBonuses(),
                driverState.getFarawayPrice(),
                taximeterParams,
                rangeCoefficientSet);
    }

    /**
     * Локальный расчет счетчика
     */
    public static int getResultTripPrice(DriverState driverState, TripInfo tripInfo, int real_distance) {
        if (driverState == null) {
            return 0;
        }
        if (tripInfo == null) {
            return 0;
        }
        // getPrice() is passed only when isFixedPrice() holds, and getTime() only when isSit()
        // holds; otherwise 0 is sent in their place.
        return TripUtilsProvider.get(driverState.isLight()).getResultTripPrice(
                driverState.isFixedPrice() ? driverState.getPrice() : 0,
                TimeUtils.serverTimeMillis(),
                driverState.isSit() ? driverState.getTime() : 0,
                driverState.getOverPrice(),
                driverState.getPriceAddons(),
                driverState.getServiceId(),
                driverState.getAddressDistance(),
                tripInfo.getDistance(),
                real_distance,
                tripInfo.getWait(),
                driverState.getClientOrderDiscount(),
                driverState.getServiceTax(),
                driverState.getBonuses(),
                driverState.getFarawayPrice(),
                driverState.getTaximeterParams(),
                driverState.getRangeCoefficients());
    }

    public static long getTaximeterStartTime(DriverState driverState) {
        if (driverState == null) {
            return 0;
        }
        if (!driverState.hasStartClientWaitingTime()) {
            return 0;
        }
        if (!driverState.hasTaximeterParams()) {
            return 0;
        }
        // For an isOnDateTime order the later of the two times wins. A waiting start of 1000000 ms
        // with 180 prepaid seconds gives 1180000, and a work time of 1500000 makes the result
        // 1500000.
        if (driverState.isOnDateTime()) {
            return Math.max(
                    driverState.getWorkTime(),
                    driverState.getStartClientWaitingTime() + (driverState.getTaximeterParams().getPrepaidClientWaitingSeconds() * 1000));
        } else {
            // Otherwise metering starts once the prepaid waiting seconds after the waiting start
            // have passed.
            return driverState.getStartClientWaitingTime() + (driverState.getTaximeterParams().getPrepaidClientWaitingSeconds() * 1000);

        }
    }

    public static boolean driverStateNeedsTaximeter(DriverState driverState) {
        if (driverState == null) {
            return false;
        }
        if (driverState.getTaximeterParams() == null) {
            return false;
        }
        if (!driverState.isOnOrder()) {
            return false;
        }
        // Once isSit() holds the taximeter is needed whatever the waiting time; the checks below
        // apply only before that.
        if (driverState.isSit()) {
            return true;
        }
        if (!driverState.hasStartClientWaitingTime()) {
            return false;
        }
        long taximeterStartTime = getTaximeterStartTime(driverState);
        if (taximeterStartTime == 0) {
            return false;
        }
        // Compared with server time, so the switch follows the server clock rather than the device
        // clock.
        return TimeUtils.serverTimeMillis() >= taximeterStartTime;
    }

    public static long getArriveToClientTime(DriverState driverState) {
        if (driverState == null) {
            return 0;
        }
        // hasConfirmOrderTime must hold even for isOnDateTime orders, which do not use the confirm
        // time.
        if (!driverState.hasConfirmOrderTime()) {
            return 0;
        }
        if (driverState.isOnDateTime()) {
            // For an isOnDateTime order the result counts back from getWorkTime by the provider's
            // arrive time. Otherwise it counts forward by the same amount from
            // getConfirmOrderTime.
            return driverState.getWorkTime() - TripUtilsProvider.get(driverState.isLight()).getArriveTime();
        }
        return driverState.getConfirmOrderTime() + TripUtilsProvider.get(driverState.isLight()).getArriveTime();
    }
}
