/*
 * Computes trip prices from driven distance, waiting time, time since ordering, tariff parameters,
 * optional surge coefficients, addons, a discount, service tax, overprice and bonuses. The public
 * price methods funnel into calculatePriceFromDistanceStandAndOrderTime, which sums per-kilometer
 * charges, the waiting charge and the order-time charge, then applies ensureFeed. Callers then add
 * addons and discounts, and bonuses on top of that. The protected steps act as hooks, and
 * CargoTripUtils overrides ensureFeed. Most integer results are floored to whole units with
 * Math.round(Math.max(0, x - 0.5f)). The only state, arriveTime, is fixed in the constructor and
 * not used in any price.
 */
package org.quavilia.taxi42.common.trip;

import org.quavilia.taxi42.common.OrderPriceAddonsHelper;
import org.quavilia.taxi42.common.RangeCoefficientSet;
import org.quavilia.taxi42.common.TaximeterParams;

public class BaseTripUtils {
    /**
     * Only read back through getArriveTime.
     */
    private long arriveTime;

    public BaseTripUtils(long arriveTime) {
        this.arriveTime = arriveTime;
    }

    /**
     * Returns how much of the requested bonuses this trip can absorb: the amount is capped at the
     * whole-unit price without bonuses. For example, a price of 150 with bonuses of 200 gives 150,
     * and bonuses of 80 give 80. The price is already whole, so Math.round only converts it to
     * int.
     */
    public int getResultBonuses(long clientTime,
                                long orderTime,
                                int overprice,
                                int[] addonIds,
                                int serviceId,
                                int addressDistance,
                                int tripDistance,
                                int returningDistance,
                                int waitTime,
                                float discount,
                                float serviceTax,
                                int bonuses,
                                int farawayPrice,
                                TaximeterParams taximeterParams,
                                RangeCoefficientSet surgeCoefficientSet) {

        float price = getTaximeterPriceWithoutBonuses(
                clientTime,
                overprice,
                addonIds,
                serviceId,
                addressDistance,
                tripDistance,
                waitTime,
                orderTime,
                discount,
                returningDistance,
                serviceTax,
                farawayPrice,
                taximeterParams,
                surgeCoefficientSet);

        // A zero price uses no bonuses at all.
        if (price == 0) {
            return 0;
        }

        return bonuses > price ? Math.round(price) : bonuses;
    }

    /**
     * Metered price for the trip. The whole-unit price without bonuses is computed first, and then
     * bonuses are taken off it. The result stays a float and is not floored again.
     */
    public float getTaximeterPrice(long clientTime,
                                   long orderTime,
                                   int overprice,
                                   int[] addonIds,
                                   int serviceId,
                                   int addressDistance,
                                   int tripDistance,
                                   int returningDistance,
                                   int waitTime,
                                   float discount,
                                   float serviceTax,
                                   int bonuses,
                                   int farawayPrice,
                                   TaximeterParams taximeterParams,
                                   RangeCoefficientSet surgeCoefficientSet) {

        float price = getTaximeterPriceWithoutBonuses(
                clientTime,
                overprice,
                addonIds,
                serviceId,
                addressDistance,
                tripDistance,
                waitTime,
                orderTime,
                discount,
                returningDistance,
                serviceTax,
                farawayPrice,
                taximeterParams,
                surgeCoefficientSet);

        // Bonuses pay their full amount off the discounted price, as getResultBonuses charges
        // them. The result is clamped so it never goes below zero.
        price -= bonuses;

        return Math.max(0f, price);
    }

    /**
     * Prices only movement, waiting and time since ordering, including the feed, with the discount
     * applied. Addons, faraway price, service tax, overprice and bonuses are left out.
     */
    public int getDistanceAndStandPrice(long clientTime,
                                        int returningDistance,
                                        int addressDistance,
                                        int tripDistance,
                                        int waitTime,
                                        long orderTime,
                                        float discount,
                                        TaximeterParams taximeterParams,
                                        RangeCoefficientSet surgeCoefficientSet) {

        int driveDistance = getOverallDistance(returningDistance, addressDistance, tripDistance);
        int orderSeconds = getOrderSeconds(clientTime, orderTime);

        float price = calculatePriceFromDistanceStandAndOrderTime(driveDistance, waitTime, orderSeconds, taximeterParams, surgeCoefficientSet);
        price *= getDiscountNormalized(discount);

        // Math.round(x - 0.5f) rounds down: 123.7 gives 123 and 123.0 stays 123. Negative totals
        // become 0.
        return Math.round(Math.max(0, price - 0.5f));
    }

    /**
     * A positive fixedPrice takes precedence. The trip then costs the fixed price plus the
     * discounted waiting charge, and distances, addons, tax, overprice and bonuses are not
     * applied. A zero or negative fixedPrice falls back to the metered price minus bonuses.
     */
    public int getResultTripPrice(float fixedPrice,
                                  long clientTime,
                                  long orderTime,
                                  int overprice,
                                  int[] addonIds,
                                  int serviceId,
                                  int addressDistance,
                                  int tripDistance,
                                  int returningDistance,
                                  int waitTime,
                                  float discount,
                                  float serviceTax,
                                  int bonuses,
                                  int farawayPrice,
                                  TaximeterParams taximeterParams,
                                  RangeCoefficientSet surgeCoefficientSet) {

        float price = fixedPrice > 0 ? getTotalCalculatedPrice(
                fixedPrice,
                waitTime,
                discount,
                taximeterParams)
                : getTaximeterPrice(
                clientTime,
                orderTime,
                overprice,
                addonIds,
                serviceId,
                addressDistance,
                tripDistance,
                returningDistance,
                waitTime,
                discount,
                serviceTax,
                bonuses,
                farawayPrice,
                taximeterParams,
                surgeCoefficientSet);

        return Math.round(Math.max(0, price - 0.5f));
    }


    /**
     * Scales an overprice by the discount factor and rounds to the nearest unit; for example, 100
     * with a discount of 0.15 gives 85.
     */
    public int getClientOverprice(int price, float discount) {
        return Math.round(price * getDiscountNormalized(discount));
    }

    /**
     * No addons cost 0. Any exception thrown while totalling them is caught and also counts as 0,
     * so a failing lookup leaves addons out instead of aborting the price calculation.
     */
    public int getAddonsPrice(int[] addonIds, int serviceId) {
        if (addonIds == null || addonIds.length == 0) {
            return 0;
        }

        try {
            return OrderPriceAddonsHelper.getOrderPriceAddonsTotal(addonIds, serviceId);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getAddonsPriceDiscount(int[] addonIds, int serviceId, float discount) {
        int addonsPrice = getAddonsPrice(addonIds, serviceId);
        return Math.round(addonsPrice * getDiscountNormalized(discount));
    }

    /**
     * Whole seconds from orderTime to clientTime, taken as milliseconds by the division by 1000.
     * Truncation means 2999 ms gives 2. An orderTime of 0 gives 0. A clientTime earlier than
     * orderTime gives a negative count, which getOrderTimePrice treats as no paid time.
     */
    public int getOrderSeconds(long clientTime, long orderTime) {
        if (orderTime == 0) {
            return 0;
        }

        return (int) ((clientTime - orderTime) / 1000);
    }

    public long getArriveTime() {
        return arriveTime;
    }

    /**
     * round(k + 0.5) equals floor(k) + 1, so both 3.4 km and an exact 3.0 km give 4 loop steps. In
     * the exact case the extra step has coefficient 0 and adds nothing.
     */
    public int wholeKilometers(float kilometers) {
        return Math.round(kilometers + 0.5f);
    }

    /**
     * Waiting beyond the prepaid stand seconds is charged per second at one sixtieth of the
     * per-minute rate. For example, 300 s waited with 120 s prepaid at 6 per minute costs 180 *
     * 0.1 = 18.
     */
    protected float getStandPrice(int waitTime, TaximeterParams taximeterParams) {
        float standPricePerSecond = taximeterParams.getStandPricePerMinute() / 60f;
        return Math.max(0, waitTime - taximeterParams.getPrepaidStandSeconds()) * standPricePerSecond;
    }

    /**
     * Same scheme for the time since ordering, using the general per-minute price and prepaid
     * seconds.
     */
    protected float getOrderTimePrice(int orderSeconds, TaximeterParams taximeterParams) {
        float pricePerSecond = taximeterParams.getPricePerMinute() / 60f;
        return Math.max(0, orderSeconds - taximeterParams.getPrepaidSeconds()) * pricePerSecond;
    }

    protected float getTotalCalculatedPrice(float fixedPrice,
                                            int waitTime,
                                            float discount,
                                            TaximeterParams taximeterParams) {

        float price = fixedPrice;
        // Only the waiting charge is discounted. The fixed price is taken as is, and no feed or
        // distance charge is added on this path.
        price += getStandPrice(waitTime, taximeterParams) * getDiscountNormalized(discount);

        return price;
    }

    /**
     * Full metered price before bonuses. Although it returns a float, the value is already a whole
     * number and never below zero.
     */
    protected float getTaximeterPriceWithoutBonuses(long clientTime,
                                                    int overprice,
                                                    int[] addonIds,
                                                    int serviceId,
                                                    int addressDistance,
                                                    int tripDistance,
                                                    int waitTime,
                                                    long orderTime,
                                                    float discount,
                                                    int returningDistance,
                                                    float serviceTax,
                                                    int farawayPrice,
                                                    TaximeterParams taximeterParams,
                                                    RangeCoefficientSet surgeCoefficientSet) {

        int addonsPrice = getAddonsPrice(addonIds, serviceId);
        int driveDistance = getOverallDistance(returningDistance, addressDistance, tripDistance);
        int orderSeconds = getOrderSeconds(clientTime, orderTime);
        float price = calculatePriceFromDistanceStandAndOrderTime(driveDistance, waitTime, orderSeconds, taximeterParams, surgeCoefficientSet);

        // Addons and farawayPrice are added before the discount, so they are discounted too.
        price += addonsPrice + farawayPrice;
        price *= getDiscountNormalized(discount);

        // serviceTax and overprice are added as plain amounts after the discount, so the
        // discount never reduces them.
        price += serviceTax + overprice;

        // For example, a base of 200 plus addons of 50 with discount 0.1 gives 225. Adding service
        // tax 10 and overprice 20 gives 255, which floors to 255.
        return Math.round(Math.max(0, price - 0.5f));
    }

    protected float calculatePriceFromDistanceStandAndOrderTime(int overallDistance,
                                                                int waitTime,
                                                                int orderSeconds,
                                                                TaximeterParams taximeterParams,
                                                                RangeCoefficientSet surgeCoefficientSet) {

        // overallDistance is in meters, so 3400 m becomes 3.4 km.
        float distanceInKm = metersToKilometers(overallDistance);
        int wholeKms = wholeKilometers(distanceInKm);

        float priceByDistance = 0;
        // Kilometers are numbered from 1 so the prepaid count and the per-kilometer table match
        // the kilometer number. For 3.4 km, kilometers 1 to 3 get coefficient 1, and kilometer 4
        // gets 1 + 3.4 - 4 = 0.4.
        for (int i = 1; i <= wholeKms; i++) {

            // the last, partial kilometer is charged proportionally
            float coefficient = i <= distanceInKm ? 1 : 1 + distanceInKm - i;
            priceByDistance += getKilometerPrice(coefficient, i, taximeterParams, surgeCoefficientSet);
        }

        float price = priceByDistance + getStandPrice(waitTime, taximeterParams) + getOrderTimePrice(orderSeconds, taximeterParams);

        // The feed is applied last. CargoTripUtils overrides this step and uses the feed as a
        // minimum price when prepaid seconds are at least 1000000000.
        return ensureFeed(price, taximeterParams);
    }

    /**
     * Kilometers up to the prepaid count are free. After that, the table is indexed by the paid
     * kilometer number, starting at 1. The flat move price is used when the table is null, empty
     * or too short. For example, with 2 prepaid kilometers and a table of {30, 25}, kilometer 3
     * costs 30, kilometer 4 costs 25 and kilometer 5 costs the flat rate.
     */
    protected float getKilometerPrice(float coefficient, int currentKilometers, TaximeterParams taximeterParams, RangeCoefficientSet surgeCoefficientSet) {
        if (currentKilometers <= taximeterParams.getPrepaidKilometers()) {
            return 0f;
        }

        int paidKilometer = currentKilometers - taximeterParams.getPrepaidKilometers();

        // Surge is looked up by the absolute kilometer number, not the paid one. It is 1 when no
        // surge set is given.
        float surgeCoefficient = surgeCoefficientSet == null ? 1 : surgeCoefficientSet.getCoefficient(currentKilometers);

        float pricePerOneKm;

        float[] perKilometerMovePrices = taximeterParams.getPerKilometerMovePrices();
        if (perKilometerMovePrices == null || paidKilometer > perKilometerMovePrices.length || perKilometerMovePrices.length <= 0) {
            pricePerOneKm = taximeterParams.getMovePricePerKilometer();
        } else {
            pricePerOneKm = perKilometerMovePrices[paidKilometer - 1];
        }

        return coefficient * pricePerOneKm * surgeCoefficient;
    }

    protected float ensureFeed(float price, TaximeterParams taximeterParams) {

        return taximeterParams.getFeed() + price;
    }

    /**
     * Turns a discount fraction into a price multiplier: 0.15 gives 0.85 and 1 gives 0. Values
     * outside 0 to 1 are ignored and give 1.
     */
    protected float getDiscountNormalized(float discount) {
        return discount < 0f || discount > 1f ? 1f : 1f - discount;
    }

    public int getOverallDistance(int returningDistance, int addressDistance, int tripDistance) {

        return addressDistance + tripDistance + returningDistance;
    }

    public float metersToKilometers(float meters) {
        return meters / 1000f;
    }
}
