/*
 * Polls the server for the driver's state every five seconds through a Handler task that reposts
 * itself, and passes each state a response carries to the state-change executor. A poll is skipped
 * while a command is in progress, or while there is no stored state or no settings with login,
 * password and version. The listener ignores responses that arrive while paused. Nothing polls
 * until resume() is called, and pause() or close() remove the pending post.
 */
package org.quavilia.taxi42.mobile.driver;

import android.os.Handler;

import org.quavilia.taxi42.mobile.driver.commands.CommandListener;
import org.quavilia.taxi42.mobile.driver.commands.Commander;
import org.quavilia.taxi42.mobile.driver.commands.Response;
import org.quavilia.taxi42.mobile.driver.taximeter.TaximeterManager;
import org.quavilia.taxi42.mobile.driver.taximeter.TripInfo;
import org.quavilia.taxi42.mobile.driver.util.TimeUtils;

public class BackgroundStateRetriever {
	/**
	 * Delay in milliseconds between the end of one poll attempt and the next.
	 */
	public static final long PERIOD = 5000;
	
	private boolean paused = false;
	private Commander commander;
	private SettingsManager settingsManager;
	private StateManager stateManager;
	private Handler handler;
	private StateChangeActionsExecutor stateChangeActionsExecutor;
	/**
	 * Server-clock time of the last response that carried a driver state; it stays zero until the
	 * first such response.
	 */
	private long lastSuccessCommandTime = 0;
	
	private CommandListener commandListener = new CommandListener() {
		
		@Override
		public void commandStarted(String commandName) {
		}
		
		@Override
		public void commandFinished(Response response) {
			// Keeps a request sent before pause() from applying its state after the pause.
			if (paused) {
				return;
			}
			if (response == null) {
				return;
			}
			DriverState newState = response.getDriverState();
			if (newState == null) {
				return;
			}
			lastSuccessCommandTime = TimeUtils.serverTimeMillis();
			stateChangeActionsExecutor.newDriverState(newState);
		}
	};
	
	private TaximeterManager taximeterManager; 
	
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			try {
				if (commander.inProgress()) {
					return;
				}
				DriverState driverState = stateManager.getDriverState();
				if (driverState == null) {
					return;
				}
				Settings settings = settingsManager.getSettings();
				if (settings == null) {
					return;
				}
				if (!settings.hasLogginPasswordAndVersion()) {
					return;
				}
				TripInfo tripInfo = taximeterManager.getTripInfo();
				commander.getState(driverState, tripInfo, null, commandListener);
			}
			finally {
				// Because this is in finally, every early return still schedules the next poll,
				// and so does an exception, which still propagates.
				handler.postDelayed(task, PERIOD);
			}
		}
	};
	
	BackgroundStateRetriever(Commander commander, SettingsManager settingsManager, StateManager stateManager, Handler handler, StateChangeActionsExecutor stateChangeActionsExecutor, TaximeterManager taximeterManager) {
		this.commander = commander;
		this.settingsManager = settingsManager;
		this.stateManager = stateManager;
		this.handler = handler;
		this.stateChangeActionsExecutor = stateChangeActionsExecutor;
		this.taximeterManager = taximeterManager;
	}
	
	void resume() {
		paused = false;
		// Removing the pending post first means a second resume() does not start a second loop.
		// The first poll then runs at once on the caller's thread.
		handler.removeCallbacks(task);
		task.run();
	}
	
	void pause() {
		paused = true;
		handler.removeCallbacks(task);
	}

	public void close() {
		handler.removeCallbacks(task);
	}

	public long getLastSuccessCommandTime() {
		return lastSuccessCommandTime;
	}


}
