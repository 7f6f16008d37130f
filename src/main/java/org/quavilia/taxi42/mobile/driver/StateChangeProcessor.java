package org.quavilia.taxi42.mobile.driver;

public interface StateChangeProcessor
{
    /**
     * previousState can be null.
     */
    void processStateChange(DriverState previousState, DriverState newState);
}
