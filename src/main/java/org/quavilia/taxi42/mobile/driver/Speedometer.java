package org.quavilia.taxi42.mobile.driver;

import android.location.Location;

public class Speedometer
{
    private float speed = 0;

    void locationChanged(Location location)
    {
        // A missing location or one with no latitude set (0) resets the speed to 0.
        if(location == null || location.getLatitude() == 0)
        {
            speed = 0;
            return;
        }

        speed = location.getSpeed();
    }

    public float getSpeed()
    {
        return speed;
    }
}
