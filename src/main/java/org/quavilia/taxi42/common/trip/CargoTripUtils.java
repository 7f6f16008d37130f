package org.quavilia.taxi42.common.trip;

import org.quavilia.taxi42.common.TaximeterParams;

public class CargoTripUtils extends BaseTripUtils {

    public CargoTripUtils(long arriveTime) {
        super(arriveTime);
    }

    @Override
    protected float ensureFeed(float price, TaximeterParams taximeterParams) {

        // a huge prepaid time means the feed is a minimum price rather than a surcharge
        if (taximeterParams.getPrepaidSeconds() >= 1000000000) {

            // Feed 500 with price 300 gives 500; with price 700 it gives 700, and the feed is not
            // added.
            return Math.max(taximeterParams.getFeed(), price);
        }

        return super.ensureFeed(price, taximeterParams);
    }
}
