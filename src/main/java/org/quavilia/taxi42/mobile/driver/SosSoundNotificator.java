/*
 * Plays the SOS sound once when a state change turns isHas99 from false to true; null states are
 * ignored.
 */
package org.quavilia.taxi42.mobile.driver;

public class SosSoundNotificator implements StateChangeProcessor {

    private SoundNotificator soundNotificator;

    public SosSoundNotificator(SoundNotificator soundNotificator) {
        this.soundNotificator = soundNotificator;
    }

    @Override
    public void processStateChange(DriverState oldState, DriverState newState) {
        if (oldState == null || newState == null) return;
        if (!oldState.isHas99() && newState.isHas99()) {
            soundNotificator.playSosNotification();
        }
    }
}
