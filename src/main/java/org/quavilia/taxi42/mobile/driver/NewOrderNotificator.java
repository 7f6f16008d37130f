/*
 * On the change from not accepting to accepting an order, plays the new-order sound, chosen by
 * whether the order is reserved, and reports it through the commander.
 */
package org.quavilia.taxi42.mobile.driver;

import org.quavilia.taxi42.common.MobileDeviceState;
import org.quavilia.taxi42.mobile.driver.commands.Commander;

public class NewOrderNotificator implements StateChangeProcessor {

    private SoundNotificator soundNotificator;
    private Commander commander;

    public NewOrderNotificator(SoundNotificator soundNotificator, Commander commander) {
        this.soundNotificator = soundNotificator;
        this.commander = commander;
    }

    @Override
    public void processStateChange(DriverState oldState, DriverState newState) {
        // A null old or new state never triggers anything.
        if (oldState == null || newState == null) return;

        // Rising edge only: staying in the accepting state does not repeat the sound.
        if (!oldState.isAcceptingOrder() && newState.isAcceptingOrder()) {
            soundNotificator.playNewOrderNotification(newState.isReservedOrder());
            commander.notifyOrderAccepted(null, MobileDeviceState.UNKNOWN, null);
        }
    }
}
