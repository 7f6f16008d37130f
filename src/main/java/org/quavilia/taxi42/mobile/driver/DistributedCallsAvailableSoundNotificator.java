/*
 * Plays the distributed-calls sound when the driver is free in both consecutive states and the
 * count of distributed calls has risen.
 */
package org.quavilia.taxi42.mobile.driver;

public class DistributedCallsAvailableSoundNotificator implements
		StateChangeProcessor {

	protected SoundNotificator soundNotificator;

	public DistributedCallsAvailableSoundNotificator(
			SoundNotificator soundNotificator) {
		super();
		this.soundNotificator = soundNotificator;
	}

	@Override
	public void processStateChange(DriverState oldState, DriverState newState) {
		if (oldState == null) {
			return;
		}
		if (newState == null) {
			return;
		}
		// A change from busy to free is skipped even if the count grew, so simply becoming free
		// plays no sound.
		if (!oldState.isFree() && newState.isFree()) {
			return;
		}
		if (!newState.isFree()) {
			return;
		}
		if (hasNewDistributedCalls(oldState, newState)) {
			playNotification();
		}
	}

	protected boolean hasNewDistributedCalls(DriverState oldState,
			DriverState newState) {
		return oldState.getDistributedCallsCount() < newState.getDistributedCallsCount();
	}

	protected void playNotification() {
		soundNotificator.playDcNotification();
	}

}
