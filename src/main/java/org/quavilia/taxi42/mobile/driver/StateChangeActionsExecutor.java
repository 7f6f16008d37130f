/*
 * Runs an ordered chain of handlers each time a new driver state arrives, passing each handler the
 * stored previous state and the new one. The first handler stores the new state in StateManager,
 * and the second switches the location provider's mode by whether the driver is on an order. The
 * remaining handlers play sounds or update the taximeter. Each handler carries an enabled flag,
 * and the public enable and disable methods flip the flags of the sound handlers, so notifications
 * can be muted without changing the chain. A handler that throws has its stack trace printed, and
 * the rest still run.
 */
package org.quavilia.taxi42.mobile.driver;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.quavilia.taxi42.mobile.driver.commands.Commander;
import org.quavilia.taxi42.mobile.driver.taximeter.TaximeterManager;

public class StateChangeActionsExecutor
{
    private StateManager stateManager;
    /**
     * Insertion order is run order, and each value is that handler's enabled flag. A handler
     * missing from this map never runs.
     */
    private Map<StateChangeProcessor, Boolean> processors = new LinkedHashMap<StateChangeProcessor, Boolean>();

    private StateChangeSoundNotificator stateChangeSoundNotificator;
    private DistributedCallsAvailableSoundNotificator distributedCallsAvailableSoundNotificator;
    private DistributedCallsAvailableSoundNotificator distributedCallsForeignAvailableSoundNotificator;
    private NewOrderNotificator newOrderNotificator;

    StateChangeActionsExecutor(SoundNotificator soundNotificator, DirectionsManager directionsManager, final StateManager stateManager,
                               final LocationProvider locationProvider, Commander commander,
                               final TaximeterManager taximeterManager)
    {
        this.stateManager = stateManager;

        // Registered first so the state is saved before any later handler runs. Later handlers
        // still see the old state through the prev argument, which was read before the chain
        // started.
        registerProcessor(
                new StateChangeProcessor()
                {
                    @Override
                    public void processStateChange(DriverState prev, DriverState next)
                    {
                        stateManager.applyState(next);
                    }
                });

        registerProcessor(
                new StateChangeProcessor()
                {
                    @Override
                    public void processStateChange(DriverState prev, DriverState next)
                    {
                        if(next == null)
                        {
                            return;
                        }

                        locationProvider.setMode(next.isOnOrder());
                    }
                }
        );

        stateChangeSoundNotificator = new StateChangeSoundNotificator(soundNotificator);
        registerProcessor(stateChangeSoundNotificator);

        distributedCallsAvailableSoundNotificator = new DistributedCallsAvailableSoundNotificator(soundNotificator);
        registerProcessor(distributedCallsAvailableSoundNotificator);

        // Keeps the base behaviour but counts foreign distributed calls and plays the DC_FOR
        // sound. For example, a count going from 2 to 3 triggers the sound, while 3 to 3 or 3 to 2
        // does not.
        distributedCallsForeignAvailableSoundNotificator = new DistributedCallsAvailableSoundNotificator(soundNotificator)
        {
            @Override
            protected boolean hasNewDistributedCalls(DriverState prev, DriverState next)
            {
                return prev.getDistributedForeignCallsCount() < next.getDistributedForeignCallsCount();
            }

            @Override
            protected void playNotification()
            {
                soundNotificator.playDcForNotification();
            }
        };
        registerProcessor(distributedCallsForeignAvailableSoundNotificator);

        SosSoundNotificator sosSoundNotificator = new SosSoundNotificator(soundNotificator);
        registerProcessor(sosSoundNotificator);

        newOrderNotificator = new NewOrderNotificator(soundNotificator, commander);
        registerProcessor(newOrderNotificator);

        registerProcessor(taximeterManager);
    }

    /**
     * Exceptions are caught per handler, so a handler that throws only loses its own work for this
     * state.
     */
    private void execute(DriverState prev, DriverState next)
    {
        Iterator<StateChangeProcessor> iter = processors.keySet().iterator();

        while(iter.hasNext())
        {
            StateChangeProcessor processor = iter.next();
            try
            {
                if(!isProcessorEnabled(processor))
                {
                    continue;
                }

                processor.processStateChange(prev, next);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    private boolean isProcessorEnabled(StateChangeProcessor processor)
    {
        Boolean enabled = processors.get(processor);
        if(enabled == null || !enabled)
        {
            return false;
        }

        return true;
    }

    /**
     * Only changes handlers that are already registered, so it cannot add one; a null or
     * unregistered handler is ignored.
     */
    private void enableDisableProcessor(StateChangeProcessor processor, boolean enable)
    {
        if(processor == null || !processors.containsKey(processor))
        {
            return;
        }

        processors.put(processor, enable);
    }

    /**
     * Removes every handler, after which newDriverState does nothing.
     */
    void close()
    {
        processors.clear();
    }

    /**
     * The previous state is read from StateManager before the chain runs, and it is null when
     * nothing is stored.
     */
    public void newDriverState(DriverState driverState)
    {
        execute(stateManager.getDriverState(), driverState);
    }

    public void registerProcessor(StateChangeProcessor processor)
    {
        if(processor == null)
        {
            return;
        }

        // Registering a handler again re-enables it if it was disabled and keeps its place in the
        // run order.
        processors.put(processor, true);
    }

    public void unregisterProcessor(StateChangeProcessor processor)
    {
        if(processor == null)
        {
            return;
        }

        processors.remove(processor);
    }

    public void enableNewDistributedCallsNotification()
    {
        enableDisableProcessor(distributedCallsAvailableSoundNotificator, true);
    }

    public void disableNewDistributedCallsNotification()
    {
        enableDisableProcessor(distributedCallsAvailableSoundNotificator, false);
    }

    public void enableNewDistributedCallsForeignNotification()
    {
        enableDisableProcessor(distributedCallsForeignAvailableSoundNotificator, true);
    }

    public void disableNewDistributedCallsForeignNotification()
    {
        enableDisableProcessor(distributedCallsForeignAvailableSoundNotificator, false);
    }

    /**
     * Also mutes the new-order notifier, so state-change sounds and new-order sounds are switched
     * together.
     */
    public void disableStateChangeSoundNotification()
    {
        enableDisableProcessor(stateChangeSoundNotificator, false);
        enableDisableProcessor(newOrderNotificator, false);
    }

    public void enableStateChangeSoundNotification()
    {
        enableDisableProcessor(stateChangeSoundNotificator, true);
        enableDisableProcessor(newOrderNotificator, true);
    }
}
