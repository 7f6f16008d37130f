/*
 * Supplies the device position from two sources at once, the platform GPS provider and the Google
 * Play fused client, and both feed doLocationChanged. That method drops mock fixes, filters by
 * mode and accuracy, stamps each kept fix with server time and passes it to the Speedometer.
 * getLastLocation serves the stored fix only while it is fresh and matches the mode. Sources are
 * registered only by reinit, and only once location permission exists.
 */
package org.quavilia.taxi42.mobile.driver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import org.quavilia.taxi42.mobile.driver.util.TimeUtils;

public class LocationProvider {

    //время, в течение которого мы можем использовать последнюю заданную координату
    public static final int LOCATION_LIVE_TIME = 40000;

    /**
     * Its time field holds the server time set when the fix was accepted, not the fix's own time,
     * so the age check compares server clock with server clock.
     */
    private Location lastLocation;
    private final Speedometer speedometer;

    private LocationManager locationManager;
    private FusedLocationProviderClient fusedLocationProviderClient;

    /**
     * Only filters fixes; both sources stay registered in either mode.
     */
    private boolean onlyGps = false;
    /**
     * Once set, every later fix is discarded until reinit clears it.
     */
    private boolean mockLocationsDetected = false;

    private LocationCallback googlePlayServicesLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) return;
            // Only the newest fix of a batch is used; earlier ones in the batch are ignored.
            Location location = locationResult.getLastLocation();
            if (location == null) return;
            doLocationChanged(location);
        }

        @Override
        public void onLocationAvailability(LocationAvailability availability) {

        }
    };

    private LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            doLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        // Turning the GPS provider on or off drops the stored fix, whichever source it came from.
        @Override
        public void onProviderEnabled(String provider) {
            lastLocation = null;
        }

        @Override
        public void onProviderDisabled(String provider) {
            lastLocation = null;
        }
    };


    LocationProvider(Context context, Speedometer speedometer) {
        this.speedometer = speedometer;
        // Without permission reinit returns early and leaves both sources null, so reinit must be
        // called again once permission is granted.
        reinit(context);
    }

    public Location getLastLocation() {
        if (lastLocation == null) return lastLocation;

        long now = TimeUtils.serverTimeMillis();
        // Example: a fix stamped at server time T is returned up to T+40000 and gives null at
        // T+40001.
        if (now - lastLocation.getTime() > LOCATION_LIVE_TIME)
            return null; //не актуальная

        // In GPS-only mode a fresh fused fix is hidden, not deleted; switching back to fused mode
        // makes it visible again.
        if (onlyGps && !LocationManager.GPS_PROVIDER.equals(lastLocation.getProvider())) {
            return null;
        }
        return lastLocation;
    }

    public boolean hasLocation() {
        return getLastLocation() != null;
    }

    /**
     * Afterwards isSourceAvailable is false until reinit registers the sources again.
     */
    public void close() {
        if (fusedLocationProviderClient != null) {
            fusedLocationProviderClient.removeLocationUpdates(googlePlayServicesLocationCallback);
            fusedLocationProviderClient = null;
        }
        if (locationManager != null) {
            locationManager.removeUpdates(gpsLocationListener);
            locationManager = null;
        }

        lastLocation = null;
    }

    private void doLocationChanged(Location location) {
        if (location == null)
            return;

        if (mockLocationsDetected) {
            lastLocation = null; //отбрасываем фейковые метки
            return;
        }

        // This check comes before the mode filter, so a mock fix sets the flag even in GPS-only
        // mode.
        if (location.isFromMockProvider()) {
            mockLocationsDetected = true;
            lastLocation = null; //отбрасываем фейковые метки
            return;
        }


        if (onlyGps && !LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            return;
        }

        //если уже есть точное определение, то использовать неточные(от гугла) не нужно. они точно хуже
        if (onlyGps || LocationManager.GPS_PROVIDER.equals(location.getProvider()) || !accurateLocationExists()) {
            //GPS-координаты отсеиваем по точности
            if (!LocationManager.GPS_PROVIDER.equals(location.getProvider()) || location.getAccuracy() <= 50) {
                //заполняем метку времени сервера
                location.setTime(TimeUtils.serverTimeMillis());
                lastLocation = location;
                // The speedometer sees only fixes that passed every filter above.
                speedometer.locationChanged(location);
            }
        }
    }

    /**
     * Logs only when the mode actually changes; no listeners are re-registered.
     */
    public void setMode(boolean onlyGps) {
        if (this.onlyGps == onlyGps) return;
        this.onlyGps = onlyGps;
        Log42.d(String.format("Переход в режим получения координат: %s", (onlyGps ? "GPS" : "Fused")));
    }

    private boolean accurateLocationExists() {
        // Goes through hasLocation, so an expired GPS fix does not count as accurate.
        return hasLocation() && LocationManager.GPS_PROVIDER.equals(lastLocation.getProvider());
    }

    /**
     * Проверяет, доступен ли провайдер для получения координат
     */
    public boolean isSourceAvailable() {
        // In fused mode only the client's existence is checked, not whether it is delivering
        // fixes.
        if (onlyGps) {
            return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } else {
            return fusedLocationProviderClient != null;
        }
    }

    public boolean isMockLocationsDetected() {
        return mockLocationsDetected;
    }

    @SuppressLint("MissingPermission")
    public void reinit(Context context) {
        if (!PermissionsHelper.hasLocationPermission(context)) {
            Log42.d("Отсутствуют права на местоположение. Либо отняты, либо спрошены будут позже");
            return;
        }
        mockLocationsDetected = false;
        if (locationManager == null) {
            locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        }
        if (locationManager != null) {
            // Removing the listener first keeps repeated reinit calls from registering it twice.
            locationManager.removeUpdates(gpsLocationListener); //удаляем старый
            try {
                // GPS updates every 300 ms with no minimum distance.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300L, 0F, gpsLocationListener);
            } catch (SecurityException se) {
                Log42.e("Не получилось получить метоположение через GPS", se);
            }
        }
        if (fusedLocationProviderClient == null) {
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        }

        fusedLocationProviderClient.removeLocationUpdates(googlePlayServicesLocationCallback); //удаляем старый

        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(1000)
                .setFastestInterval(1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); // точное средствами гугла

        try {
            // Fused callbacks arrive on the main looper, so doLocationChanged runs on the main
            // thread for them.
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, googlePlayServicesLocationCallback, Looper.getMainLooper());
        } catch (SecurityException se) {
            Log42.e("Не удалось получить местоположение от провайдера гугла", se);
        }
    }

    public boolean isOnlyGps() {
        return onlyGps;
    }
}
