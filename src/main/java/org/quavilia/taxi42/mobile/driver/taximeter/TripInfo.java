/*
 * Holds the mutable state of one trip for one order: integer time values, the last position and
 * speed, the accumulated distance and waiting, and a TripInfoState flag. Taximeter code in the
 * same package updates an instance in place through the setters and the add methods.
 * TripInfoManager stores the whole object as Gson JSON, so every field here is part of what gets
 * persisted.
 */
package org.quavilia.taxi42.mobile.driver.taximeter;

public class TripInfo {

    private int orderId, sitTime, standStartTime, time, distance, wait;
    private float speed;
    private double lat, lon;
    private TripInfoState tripInfoState;

    TripInfo(int orderId, int sitTime, int standStartTime, int time, float speed, double lat, double lon, int distance, int wait) {
        this.orderId = orderId;
        this.sitTime = sitTime;
        this.standStartTime = standStartTime;
        this.time = time;
        this.speed = speed;
        this.lat = lat;
        this.lon = lon;
        this.distance = distance;
        this.wait = wait;
        // Every instance built through this constructor starts as VALID; only setTripInfoState
        // changes the flag afterwards.
        tripInfoState = TripInfoState.VALID;
    }

    int getTime() {
        return time;
    }

    double getLat() {
        return lat;
    }

    double getLon() {
        return lon;
    }

    public int getWait() {
        return wait;
    }

    /**
     * A sit time of zero or below counts as not set, so the int default of 0 means no sit time has
     * been recorded.
     */
    boolean hasSitTime() {
        return sitTime > 0;
    }

    void setSitTime(int sitTime) {
        this.sitTime = sitTime;
    }

    void setStandStartTime(int standStartTime) {
        this.standStartTime = standStartTime;
    }

    void setTime(int time) {
        this.time = time;
    }

    void setSpeed(float speed) {
        this.speed = speed;
    }

    void setLat(double lat) {
        this.lat = lat;
    }

    void setLon(double lon) {
        this.lon = lon;
    }

    void setDistance(int distance) {
        this.distance = distance;
    }

    void setWait(int wait) {
        this.wait = wait;
    }

    /**
     * Adds to the running total, unlike setWait, which replaces it.
     */
    void addWait(int wait) {
        this.wait += wait;
    }

    void addDistance(int distance) {
        this.distance += distance;
    }

    void setTripInfoState(TripInfoState tripInfoState) {
        this.tripInfoState = tripInfoState;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getDistance() {
        return distance;
    }

    public int getStandStartTime() {
        return standStartTime;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Follows the same rule as hasSitTime: a stand start of 0 or less means no stand has begun.
     */
    public boolean hasStartStandTime() {
        return standStartTime > 0;
    }
}
