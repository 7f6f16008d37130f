// Stand-in of the Taxi42 dispatch server (not the real one), for local runs and tests.
package org.quavilia.taxi42.stub.dispatch;

import java.util.LinkedHashSet;
import java.util.Set;

/** One order of the stand-in: as loaded from dispatch.data, then as worked by a driver. */
public class Order {
    public int id;
    public int placeId;
    public String addr, destAddr, remark;
    public double lat, lon, destLat, destLon;
    /** Fixed price (rp / pr); -1 = none, the taximeter counts. */
    public int price = -1;
    public boolean taximeter;
    public boolean rush;
    /** Scheduled time, epoch ms; 0 = as soon as possible. */
    public long workTime;
    public int serviceId = 1;
    /** cr: 0 cash, 1 ticket, 2 no ticket, 3 card. */
    public int credit;
    public int bonuses, overprice, serviceOverprice;
    public float discount;
    public final Set<Integer> addons = new LinkedHashSet<>();
    public float serviceTax;
    public int farawayPrice;
    /** addr-dist, metres added to the trip. */
    public int addressDistance;
    public String cargo;
    public int cargoTypeId, carTypeId, carClassId;
    /** call-state in the lists: 1 = temporarily blocked for taking. */
    public int callState;

    // Worked by a driver.
    public long confirmTime, clientWaitStart, sitTime;
    public boolean reservedOffer;
    public int clientCalls;

    // Finished (eo).
    public int finalState, finalPrice, finalStand, finalSeconds;
    public double finalDistance, commission;
    public long finishedAt;
}
