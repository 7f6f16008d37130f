/*
 * Carries five integer figures for a driver: priority, rating, best, average and rejects rating.
 * All are fixed in the constructor and only read through getters; nothing here computes, bounds or
 * checks them.
 */
package org.quavilia.taxi42.common.cargo.rating;

public class DriverRatingInfo {
    private int priority;
    private int rating;
    private int bestRating;
    private int averageRating;
    private int rejectsRating;

    public DriverRatingInfo(int priority, int rating, int bestRating, int averageRating, int rejectsRating) {
        this.priority = priority;
        this.rating = rating;
        this.bestRating = bestRating;
        this.averageRating = averageRating;
        this.rejectsRating = rejectsRating;
    }

    public int getPriority() {
        return priority;
    }

    public int getRating() {
        return rating;
    }

    public int getBestRating() {
        return bestRating;
    }

    public int getAverageRating() {
        return averageRating;
    }

    public int getRejectsRating() {
        return rejectsRating;
    }
}
