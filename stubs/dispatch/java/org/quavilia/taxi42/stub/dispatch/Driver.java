// Stand-in of the Taxi42 dispatch server (not the real one), for local runs and tests.
package org.quavilia.taxi42.stub.dispatch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One driver as the stand-in holds it. Tests may read and change these fields directly. */
public class Driver {
    public String callName, password;
    /** il: true = light (taxi) mode, false = cargo. */
    public boolean light = true;
    /** Whether state replies carry the tariff (tax-*, per-km-prices, rngcoeffset). */
    public boolean tariff = true;
    /** Status code as in DriverConstants / DriverState (1 offline, 2 free, 3 accepting, 4 on order...). */
    public int status = 1;
    public double balance;
    public int bonusBalance;
    /** Place (stand) id; 0 = this driver works without places. */
    public int place;
    /** Joined the place's queue at (ms); the queue is ordered by it. */
    public long queueSince;

    /** Offered (status 3) or current order. */
    public Order order;
    public Order nextOrder;
    public final List<Order> reserved = new ArrayList<>();
    /** Orders this driver rejected; they are not offered to him again. */
    public final Set<Integer> rejected = new HashSet<>();

    public String dirTown, dirStreet, dirHouse;
    public boolean sos;
    public final List<DispatchModel.Announcement> announcements = new ArrayList<>();
    /** Bought commission periods: period id -> {start ms, end ms}. */
    public final Map<Integer, long[]> boughtPeriods = new LinkedHashMap<>();
    public String priority;
    public long priorityUntil;
    public int priorityLevel;
    public final List<DispatchModel.Card> cards = new ArrayList<>();
    public final List<DispatchModel.Payment> payments = new ArrayList<>();
    public int rating;

    // Figures and records.
    public Order lastOrder;
    public int tripsDone, tripsCancelled, rejects;
    public double commissionTotal;
    public int photos, photoSets;
    public final List<String> requests = new ArrayList<>();
    public int passwordRestores, receipts;

    // Taken from the driver's last request.
    public boolean hasLocation;
    public double lat, lon;
    public double aad, icd = 100;
    public String version, pushId;
    public int deviceState;
    public Set<String> reportedForbiddenApps = new HashSet<>();
    /** Trip data from the poll while on an order: km, stand seconds, price text. */
    public double tripDistance;
    public int tripStand;
    public String tripPrice;

    public boolean onOrder() {
        return DispatchModel.onOrder(status);
    }
}
