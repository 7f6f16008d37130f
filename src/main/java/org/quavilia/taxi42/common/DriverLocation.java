/*
 * Extends Location with a driver id, car id, speed, course, a long dt and a place id. Each of
 * these fields has its own getter and setter.
 */
package org.quavilia.taxi42.common;

import org.quavilia.taxi42.common.location.Location;

public class DriverLocation extends Location{

    private int id;
    private int carId;
    private double speed;
    private double course;
    private long dt;
    private int placeId;

    /**
     * This form sets carId to 0, so getCarId() returns 0 until setCarId is called. The
     * eight-argument form below differs only by taking carId between id and speed.
     */
    public DriverLocation(double lat, double lon, int id, double speed, double course, long dt,int placeId) {
        super(lat, lon);
        this.id = id;
        this.carId = 0;
        this.speed = speed;
        this.course = course;
        this.dt = dt;
        this.placeId = placeId;
    }

    public DriverLocation(double lat, double lon, int id, int carId, double speed, double course, long dt,int placeId) {
        super(lat, lon);
        this.id = id;
        this.carId = carId;
        this.speed = speed;
        this.course = course;
        this.dt = dt;
        this.placeId = placeId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getCourse() {
        return course;
    }

    public void setCourse(double course) {
        this.course = course;
    }

    /**
     * dt is a raw long, and nothing here fixes its unit or starting point.
     */
    public long getDt() {
        return dt;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }
}
