package org.quavilia.taxi42.mobile.driver;

public interface StateChangeProcessor
{
    /**
     * currentState is the state before the update and can be null.
     */
    void processStateChange(DriverState currentState, DriverState newState);
}
