/*
 * Connects driver state changes to the Taximeter: for states that need metering it keeps one
 * running Taximeter and one TripInfo record per order in a TripInfoManager built over Storage, and
 * for any other state it stops the taximeter and clears the record. processStateChange first
 * enables or disables, then syncs stand mode and seat time from the new state. The query and
 * control methods act only when both a taximeter and a trip record exist, and MANUAL stands are
 * opened and closed here by setting or clearing the record's stand start.
 */
package org.quavilia.taxi42.mobile.driver.taximeter;

import android.location.Location;
import android.os.Handler;

import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.LocationProvider;
import org.quavilia.taxi42.mobile.driver.Speedometer;
import org.quavilia.taxi42.mobile.driver.StateChangeProcessor;
import org.quavilia.taxi42.mobile.driver.Storage;
import org.quavilia.taxi42.mobile.driver.util.TimeUtils;
import org.quavilia.taxi42.mobile.driver.util.TripUtilsMobileApp;

public class TaximeterManager implements StateChangeProcessor {

    private TripInfoManager tripInfoManager;
    private Taximeter taximeter;
    private LocationProvider locationProvider;
    private Speedometer speedometer;
    private Handler handler;

    public TaximeterManager(LocationProvider locationProvider, Speedometer speedometer, Storage storage, Handler handler) {
        this.tripInfoManager = new TripInfoManager(storage);
        this.locationProvider = locationProvider;
        this.speedometer = speedometer;
        this.handler = handler;
    }

    @Override
    public void processStateChange(DriverState previousState, DriverState newState) {
        // Runs before the null check so the taximeter is created or stopped before syncing; a
        // taximeter just created for this state gets the same mode again, which setTripStandMode
        // ignores.
        tryEnableTaximeter(newState);
        if (newState == null)
            return;
        if (!canOperate())
            return;
        taximeter.setTripStandMode(getTripStandMode(newState));
        if (newState.isSit())
            taximeter.setSitTime((int)(newState.getTime() / 1000));
    }

    // включает таксиметр, если он нужен для состояния, иначе останавливает и сбрасывает данные поездки
    public void tryEnableTaximeter(DriverState driverState) {
        if (!TripUtilsMobileApp.driverStateNeedsTaximeter(driverState)) {
            if (taximeter != null) {
                taximeter.stop();
                taximeter = null;
            }
            tripInfoManager.setTripInfo(null);
            return;
        }
        // A new record is built only when the order changes; the sit time is passed only when the
        // client is already seated.
        ensureTripInfo(driverState.getOrderId(),
                TripUtilsMobileApp.getTaximeterStartTime(driverState),
                (driverState.isSit() ? driverState.getTime() : 0)
        );

        if (taximeter == null) {
            // Border and buffer are read only when the taximeter is created; later states with
            // other values do not change a running taximeter.
            double standSpeedBorder = driverState.getTaximeterParams().getStandBorderSpeed();
            taximeter = new Taximeter(
                    standSpeedBorder,
                    driverState.getTaximeterParams().getStandBufferSeconds(),
                    getTripStandMode(driverState),
                    speedometer,
                    locationProvider,
                    tripInfoManager,
                    handler
            );
            taximeter.start();
        }
    }

    public boolean hasTaximeter() {
        return taximeter != null;
    }

    public TripInfo getTripInfo() {
        if (!hasTaximeter())
            return null;

        return tripInfoManager.getTripInfo();
    }

    public TripStandMode getTripStandMode(DriverState driverState) {
        TripStandMode result;
        // Only a light, fixed-price state is metered in MANUAL mode; null and all other states get
        // AUTO.
        if (driverState != null && driverState.isLight() && driverState.isFixedPrice())
            result = TripStandMode.MANUAL;
        else
            result = TripStandMode.AUTO;

        return result;
    }

    public boolean manualStandMode() {
        if (!canOperate())
            return false;

        return taximeter.getTripStandMode() == TripStandMode.MANUAL;
    }

    public boolean inStandingMode() {
        if (!canOperate())
            return false;

        // canOperate guarantees a record here, so getTripInfo does not return null.
        return getTripInfo().hasStartStandTime();
    }

    public void resetTripInfo() {
        // Requires an existing record. Only distance and wait are zeroed; stand start, times and
        // coordinates stay.
        TripInfo tripInfo = tripInfoManager.getTripInfo();
        tripInfo.setDistance(0);
        tripInfo.setWait(0);
        tripInfoManager.setTripInfo(tripInfo);
    }

    public void startStand() {
        if (!canOperate())
            return;
        if (taximeter.getTripStandMode() != TripStandMode.MANUAL)
            return;
        TripInfo tripInfo = getTripInfo();
        if (tripInfo.hasStartStandTime())
            return;
        // In MANUAL mode only the presence of this value matters; waiting then accrues one
        // interval per tick from the next iteration.
        tripInfo.setStandStartTime(TimeUtils.serverTimeSeconds());
        tripInfoManager.setTripInfo(tripInfo);
    }

    public void stopStand() {
        if (!canOperate())
            return;
        if (taximeter.getTripStandMode() != TripStandMode.MANUAL)
            return;
        TripInfo tripInfo = getTripInfo();
        if (!tripInfo.hasStartStandTime())
            return;
        // Clearing the flag stops further manual waiting; what was already charged stays.
        tripInfo.setStandStartTime(0);
        tripInfoManager.setTripInfo(tripInfo);
    }

    public void pause() {
        if (!canOperate())
            return;

        taximeter.pause();
    }

    public void unPause() {
        if (!canOperate())
            return;

        taximeter.unPause();
    }

    public boolean paused() {
        if (!canOperate())
            return false;

        return taximeter.paused();
    }

    public void close() {
        if (!hasTaximeter())
            return;

        // Unlike a state that needs no taximeter, closing leaves the trip record in place, so a
        // later state for the same order continues it.
        taximeter.stop();
        taximeter = null;
    }

    private void ensureTripInfo(int orderId, long driverOrderStartTimeMillis, long sitTimeMillis) {
        // если данные поездки уже относятся к этому заказу, ничего не трогаем
        TripInfo tripInfo = tripInfoManager.getTripInfo();
        // Same order: the accrued record is kept, so a taximeter recreated for an order in
        // progress continues its totals.
        if (tripInfo != null && tripInfo.getOrderId() == orderId)
            return;

        Location lastLoc = locationProvider.getLastLocation();
        int timeSeconds = TimeUtils.serverTimeSeconds();

        final int driverOrderStartTimeSeconds = (int)(driverOrderStartTimeMillis / 1000);
        // Millisecond times are truncated to seconds; a zero sit time means not yet seated.
        final int sitTimeSeconds = (int)(sitTimeMillis / 1000);

        // до посадки ожидание отсчитывается от времени начала заказа
        tripInfo = new TripInfo(
                orderId,
                sitTimeSeconds,
                sitTimeSeconds == 0 ? driverOrderStartTimeSeconds : 0,
                timeSeconds,
                speedometer.getSpeed(),
                lastLoc != null ? lastLoc.getLatitude() : 0.0,
                lastLoc != null ? lastLoc.getLongitude() : 0.0,
                0,
                sitTimeSeconds == 0 ? timeSeconds - driverOrderStartTimeSeconds : 0
        );

        // Before seating, the record carries the order start and, as its last value, the seconds
        // since it: order start 1000 and now 1090 give 90; a seated start gets 0 for both. Without
        // a fix the coordinates are 0.0, which the taximeter's distance check skips.
        tripInfoManager.setTripInfo(tripInfo);
    }

    private boolean canOperate() {
        // A taximeter alone is not enough; the control methods also read and write the trip
        // record.
        return hasTaximeter() && hasTripInfo();
    }

    private boolean hasTripInfo() {
        return tripInfoManager.getTripInfo() != null;
    }

}
