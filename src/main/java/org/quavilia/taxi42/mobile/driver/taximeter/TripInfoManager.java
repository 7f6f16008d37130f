/*
 * Keeps the current TripInfo in memory and mirrors it to Storage as Gson JSON under a single key.
 * getTripInfo reads storage only while nothing is cached, and setTripInfo updates both the cache
 * and storage.
 */
package org.quavilia.taxi42.mobile.driver.taximeter;

import com.google.gson.Gson;

import org.quavilia.taxi42.mobile.driver.Storage;

public class TripInfoManager {

    private static final String PREF_TRIP_INFO = "trip-info";

    private Storage storage;
    private TripInfo tripInfo;

    public TripInfoManager(Storage storage) {
        this.storage = storage;
        tripInfo = null;
    }

    TripInfo getTripInfo() {
        if (tripInfo != null) {
            return tripInfo;
        }
        String tripInfoJson = storage.getString(PREF_TRIP_INFO, null);
        // A missing or blank stored string returns null and caches nothing, so the next call reads
        // storage again.
        if (tripInfoJson == null || tripInfoJson.trim().isEmpty()) {
            return null;
        }
        tripInfo = new Gson().fromJson(tripInfoJson, TripInfo.class);
        return tripInfo;
    }

    void setTripInfo(TripInfo tripInfo) {
        this.tripInfo = tripInfo;
        if (tripInfo == null) {
            // A null trip is written as a null value rather than as JSON.
            storage.putString(PREF_TRIP_INFO, null);
        } else {
            storage.putString(PREF_TRIP_INFO, new Gson().toJson(tripInfo));
        }
    }
}
