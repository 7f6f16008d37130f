/*
 * Chooses which sound to play when the driver state changes by comparing the previous and new
 * states field by field.
 */
package org.quavilia.taxi42.mobile.driver;

import org.quavilia.taxi42.util.StringUtils;

public class StateChangeSoundNotificator implements StateChangeProcessor
{
    private SoundNotificator soundNotificator;

    public StateChangeSoundNotificator(SoundNotificator soundNotificator)
    {
        this.soundNotificator = soundNotificator;
    }

    @Override
    public void processStateChange(DriverState previousState, DriverState newState)
    {
        if(previousState == null || newState == null)
        {
            return;
        }

        if(newState.equals(previousState))
        {
            return;
        }

        // A change into CLIENT_HURRIED or CLIENT_NOT_AVAILABLE plays only its own sound and skips
        // every check below.
        if(previousState.getState() != newState.getState() && newState.getState() == DriverState.CLIENT_HURRIED)
        {
            soundNotificator.playClientHurriedNotification();
            return;
        }

        if(previousState.getState() != newState.getState() && newState.getState() == DriverState.CLIENT_NOT_AVAILABLE)
        {
            soundNotificator.playClientNotAvailableNotification();
            return;
        }

        // While on an order, any change in place, placeTo or remark plays the pager sound. This
        // branch does not return, so a state change in the same update also queues the common
        // alert after it.
        if(newState.isOnOrder() && (!StringUtils.stringsIdent(previousState.getPlace(), newState.getPlace()) ||
                !StringUtils.stringsIdent(previousState.getPlaceTo(), newState.getPlaceTo()) ||
                !StringUtils.stringsIdent(previousState.getRemark(), newState.getRemark())))
        {
            soundNotificator.playTextChangedNotification();
        }

        // While accepting an order no common alert plays, though a text-change sound above may
        // already have been queued.
        if(newState.isAcceptingOrder())
        {
            return;
        }

        if(previousState.getState() != newState.getState())
        {
            soundNotificator.playCommonAlertNotification();
        }
    }
}
