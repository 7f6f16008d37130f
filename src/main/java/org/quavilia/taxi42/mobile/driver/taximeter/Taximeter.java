/*
 * Runs a once-a-second fare clock that accrues waiting seconds and travelled metres into a
 * TripInfo record, read from and saved back to TripInfoManager on every tick. Before the client is
 * seated each tick counts as waiting; after seating, speed from the Speedometer is compared with
 * the stand border to choose between adding distance and adding standing time, either
 * automatically after a buffer (AUTO) or between driver-set stand marks (MANUAL). Each tick
 * charges only the seconds since the previous tick's stored time, which iteration always advances,
 * so skipped or paused ticks are dropped rather than charged later. start and stop post and remove
 * the tick on the given Handler.
 */
package org.quavilia.taxi42.mobile.driver.taximeter;

import android.location.Location;
import android.os.Handler;

import org.quavilia.taxi42.common.location.LocationHelper;
import org.quavilia.taxi42.mobile.driver.LocationProvider;
import org.quavilia.taxi42.mobile.driver.Speedometer;
import org.quavilia.taxi42.mobile.driver.util.TimeUtils;

public class Taximeter {

    private static final long PERIOD = 1000L; // итерация таксиметра раз в секунду
    private Speedometer speedometer;
    private TripInfoManager tripInfoManager;
    private LocationProvider locationProvider;
    private double standSpeedBorder;
    private TripStandMode tripStandMode;
    /**
     * Seconds of continuous standing in AUTO mode before any waiting is charged; once passed, the
     * whole buffer is charged at once.
     */
    private int standStartBuffer;
    private boolean paused = false; // флаг говорит о том, на паузе таксиметр или нет
    private Handler handler;
    /**
     * Rescheduling sits in finally so the next tick is still posted when an iteration throws.
     */
    private Runnable periodicExecutor = new Runnable() {
        @Override
        public void run() {
            try {
                iteration();
            } finally {
                handler.postDelayed(this, PERIOD);
            }
        }
    };

    Taximeter(double standSpeedBorder, int standStartBuffer, TripStandMode tripStandMode, Speedometer speedometer,
              LocationProvider locationProvider, TripInfoManager tripInfoManager, Handler handler) {
        this.speedometer = speedometer;
        this.tripInfoManager = tripInfoManager;
        this.locationProvider = locationProvider;
        this.standSpeedBorder = standSpeedBorder;
        this.tripStandMode = tripStandMode;
        this.standStartBuffer = standStartBuffer;
        this.handler = handler;
    }

    // граница стоянки задана в км/ч, скорость — в м/с
    boolean isMovingFast(float actualSpeed) {
        // Fast means above twice the stand border: with a 5 km/h border, standing is at most about
        // 1.39 m/s and fast is above about 2.78 m/s; speeds in between are neither.
        return ( (actualSpeed) > standSpeedBorder / 3.6f * 2.0 );
    }

    boolean isStanding(float actualSpeed) {
        return (actualSpeed) <= (standSpeedBorder / 3.6f);
    }

    private void processClientWaitingIteration(TripInfo tripInfo, int currentServerSeconds, Location lastLoc) {
        // если время остановки ещё не засечено — запомним его
        if (!tripInfo.hasStartStandTime())
            tripInfo.setStandStartTime(currentServerSeconds);
        // Without a fix this interval is not charged, and since iteration still advances the
        // stored time, it is lost rather than deferred.
        if (lastLoc == null)
            return;
        // getTime holds the previous tick's time, so with ticks at 100 and 101 one second of
        // waiting is added.
        tripInfo.addWait(currentServerSeconds - tripInfo.getTime());
    }

    private void processClientOnOrderIteration(TripInfo tripInfo, float actualSpeed, Location lastLoc, int currentServerSeconds) {

        if (lastLoc == null)
            return;

        // The previous tick's stored speed tells whether the car was already standing, which
        // separates entering a stand from staying in it.
        boolean lastProcessStanding = isStanding(tripInfo.getSpeed());
        boolean currentStanding = isStanding(actualSpeed);
        boolean currentMovingFast = isMovingFast(actualSpeed);
        // Stays 0 unless both the stored and the current latitude are positive, so a record seeded
        // without a location (0.0) never counts a jump from those coordinates.
        int deltaMeters = 0;

        // дистанция считается между GPS-точкой прошлой итерации и текущей
        if (tripInfo.getLat() > 0.0 && lastLoc != null && lastLoc.getLatitude() > 0.0)
            deltaMeters = LocationHelper.getDistanceMeters(lastLoc.getLatitude(), lastLoc.getLongitude(), tripInfo.getLat(), tripInfo.getLon());

        if (currentStanding) {
            // Entering a stand still charges the metres since the last fix, because later standing
            // ticks add no distance.
            if (!lastProcessStanding)
                tripInfo.addDistance(deltaMeters); // учтём дистанцию, пройденную до остановки

            if (tripStandMode == TripStandMode.AUTO && !tripInfo.hasStartStandTime()) {
                // запомним что мы встали
                tripInfo.setStandStartTime(currentServerSeconds);
            } else if (tripStandMode == TripStandMode.MANUAL && tripInfo.hasStartStandTime()) {
                // In MANUAL mode the stand start is only a flag set by the driver; its value is
                // never read, and standing without it charges nothing.
                tripInfo.addWait(currentServerSeconds - tripInfo.getTime());
            } else if (tripStandMode == TripStandMode.AUTO && lastProcessStanding) {
                // пока не дошли до конца буфера - ничего не меняем
                if (currentServerSeconds - tripInfo.getStandStartTime() < standStartBuffer)
                    return;
                // буфер только что пройден — начислим ожидание за весь буфер
                if (tripInfo.getTime() < tripInfo.getStandStartTime() + standStartBuffer) {
                    // Buffer crossed on this tick: with a 60 s buffer and a stand from 1000, the
                    // tick at 1060 finds the previous tick 1059 below 1060 and charges all 60 s;
                    // from 1061 on only the one-second gaps are added.
                    tripInfo.addWait(standStartBuffer);
                    return;
                }
                // в остальном просто таксуем
                tripInfo.addWait(currentServerSeconds - tripInfo.getTime());
            }

            // Standing ticks end here, so the moving code below never runs while standing.
            return;
        }

        paused = false;

        if (lastProcessStanding) {
            // остановка кончилась
            if (tripStandMode == TripStandMode.MANUAL && tripInfo.hasStartStandTime()) {
                // Only clearly fast movement closes a manual stand, charging the last interval as
                // waiting; slower movement charges nothing on this tick and leaves the flag set.
                if (currentMovingFast) {
                    tripInfo.addWait(currentServerSeconds - tripInfo.getTime());
                    tripInfo.setStandStartTime(0);
                }
                return;
            }
            // проверим, пройден ли буфер остановки
            if (tripStandMode == TripStandMode.AUTO) {
                // An AUTO stand that ended inside its buffer charges nothing; its start stays
                // until a later moving tick clears it.
                if (currentServerSeconds - tripInfo.getStandStartTime() < standStartBuffer) {
                    return;
                }
                // The previous tick was still inside the buffer, so the buffer was never charged
                // while standing and is charged in full now: stand from 1000, 60 s buffer,
                // previous tick 1059 and now 1061 add 60.
                if ((tripInfo.getTime() - tripInfo.getStandStartTime()) < standStartBuffer) {
                    // добавим ожидание за весь буфер
                    tripInfo.addWait(standStartBuffer);
                    return;
                }
                // в остальном просто таксуем
                tripInfo.addWait(currentServerSeconds - tripInfo.getTime());
                tripInfo.setStandStartTime(0);
            }
            return;
        }

        // двигаемся: начисляем дистанцию и сбрасываем время начала остановки
        tripInfo.addDistance(deltaMeters);
        // Moving ticks clear any stand start, so a new AUTO stand restarts its buffer from zero.
        tripInfo.setStandStartTime(0);

    }

    // одна итерация таксиметра
    private void iteration() {

        // No trip record means nothing to meter; returning before the try also skips saving.
        TripInfo tripInfo = tripInfoManager.getTripInfo();
        if (tripInfo == null)
            return;

        // Time, fix and speed are sampled once so every branch and the saved record see the same
        // values.
        final int currentServerSeconds = TimeUtils.serverTimeSeconds();
        final Location lastLoc = locationProvider.getLastLocation();
        // скорость считываем один раз за итерацию
        float actualSpeed = speedometer.getSpeed();

        try {

            // A paused tick still runs the finally block, so its interval is discarded rather than
            // charged later.
            if (ensurePaused(lastLoc)) // на паузе итерацию пропускаем
                return;

            // после посадки таксуем поездку, до посадки — ожидание
            if (tripInfo.hasSitTime())
                processClientOnOrderIteration(tripInfo, actualSpeed, lastLoc, currentServerSeconds);
            else
                processClientWaitingIteration(tripInfo, currentServerSeconds, lastLoc);

        } finally {
            // Always advancing the stored time makes the next tick charge exactly one interval.
            // Coordinates and speed are kept from the last tick that had a fix, so distance after
            // a gap is measured from the last known point.
            tripInfo.setTime(currentServerSeconds);
            if (lastLoc != null) {
                tripInfo.setLat(lastLoc.getLatitude());
                tripInfo.setLon(lastLoc.getLongitude());
                tripInfo.setSpeed(actualSpeed);
            }
            // всегда сохраняемся в любом случае
            tripInfoManager.setTripInfo(tripInfo);
        }

    }

    // пауза держится, пока есть локация, клиент посажен и нет быстрого движения
    private boolean ensurePaused(Location location) {
        // Any failed condition clears the flag for good, so a returning fix or a slowdown does not
        // resume the pause; only pause() sets it again.
        if (!paused)
            return false;

        if (location == null) {
            paused = false;
            return false;
        }

        TripInfo tripInfo = tripInfoManager.getTripInfo();
        if (tripInfo == null || !tripInfo.hasSitTime() || isMovingFast(speedometer.getSpeed())) {
            paused = false;
            return false;
        }

        return paused;
    }

    TripStandMode getTripStandMode() {
        return tripStandMode;
    }

    void setTripStandMode(TripStandMode tripStandMode) {
        // Runs a tick first so time up to now is charged under the old mode, then drops any stand
        // start before switching. Requires a trip record; TaximeterManager checks canOperate
        // before calling.
        if (this.tripStandMode == tripStandMode)
            return;
        // досчитаем итерацию в старом режиме перед переключением
        iteration();
        TripInfo tripInfo = tripInfoManager.getTripInfo();
        tripInfo.setStandStartTime(0);
        this.tripStandMode = tripStandMode;
        tripInfoManager.setTripInfo(tripInfo);
    }

    void start() {
        // Removing first keeps repeated starts from posting the tick twice; the first tick runs
        // one PERIOD later.
        stop();
        // запустим периодическую итерацию
        handler.postDelayed(periodicExecutor, PERIOD);
    }

    void stop() {
        handler.removeCallbacks(periodicExecutor);
    }

    void pause() {
        if (paused)
            return;
        TripInfo tripInfo = tripInfoManager.getTripInfo();
        if (tripInfo == null)
            return;
        // до посадки приостанавливать нечего
        if (!tripInfo.hasSitTime())
            return;

        paused = true;
    }

    void unPause() {
        if (!paused)
            return;
        TripInfo tripInfo = tripInfoManager.getTripInfo();
        if (tripInfo == null)
            return;
        // до посадки снимать с паузы нечего
        if (!tripInfo.hasSitTime())
            return;
        paused = false;
    }

    // на паузе ли таксиметр
    boolean paused() {
        return paused;
    }

    void setSitTime(int epochSeconds) {
        TripInfo tripInfo = tripInfoManager.getTripInfo();
        // A repeated seat event is ignored, so the first sit time is kept; a trip record must
        // exist.
        if (tripInfo.hasSitTime())
            return;

        // досчитаем ожидание до посадки
        iteration();

        // сбросим время начала остановки
        tripInfo.setStandStartTime(0);
        // The final tick ran before the sit time is set, so it was charged under pre-seat waiting
        // rules.
        tripInfo.setSitTime(epochSeconds);
        tripInfoManager.setTripInfo(tripInfo);
    }

}
