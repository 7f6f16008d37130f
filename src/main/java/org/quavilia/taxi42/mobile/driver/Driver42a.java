/*
 * Application object that builds and owns the app's shared services. onCreate creates the
 * storage-backed managers, the sound notifier and the handler once. init() then builds the wake
 * lock, location provider, connector, commander, taximeter, state-change executor and background
 * poller. close() tears that chain down and nulls the location provider, so initialized() turns
 * false and init() can build the chain again. maybeBackground() and goToForeground() start or stop
 * the background service.
 */
package org.quavilia.taxi42.mobile.driver;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import org.quavilia.taxi42.mobile.driver.commands.Commander;
import org.quavilia.taxi42.mobile.driver.commands.GetStateAndClassifiersResponse;
import org.quavilia.taxi42.mobile.driver.commands.stick.StickServerApiSerializerImpl;
import org.quavilia.taxi42.mobile.driver.commands.stick.StickServerResponseDeserializerImpl;
import org.quavilia.taxi42.mobile.driver.service.Driver42aService;
import org.quavilia.taxi42.mobile.driver.taximeter.TaximeterManager;
import org.quavilia.taxi42.mobile.driver.transport.Connector;
import org.quavilia.taxi42.mobile.driver.transport.DefaultServerAddressProviderImpl;
import org.quavilia.taxi42.mobile.driver.transport.ZeroFFConnectionFactoryImpl;

public class Driver42a extends Application {
	public static final String TAG = "TaxiDriver";

	private Connector connector;
	private Commander commander;
	private LocationProvider locationProvider;
	private SettingsManager settingsManager;
	private DirectionsManager directionsManager;
	private ClassifierManager classifierManager;
	private StateManager stateManager;
	private SoundNotificator soundNotificator;
	private Handler handler;
	private ForbiddenPackagesManager forbiddenPackagesManager;
	private StateChangeActionsExecutor stateChangeActionsExecutor;
	private PowerManager.WakeLock wakeLock;
	private Speedometer speedometer;
	private Storage storage;
	private BackgroundStateRetriever backgroundStateRetriever;
	private TaximeterManager taximeterManager;
	private boolean foreground;
	/**
	 * Runs on the handler 500 ms after maybeBackground(). On Android O and later a service started
	 * from the background must go through startForegroundService.
	 */
	private Runnable backgroundServiceStarter = new Runnable() {
		
		@Override
		public void run() {
			Intent serviceIntent = new Intent(Driver42a.this, Driver42aService.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				startForegroundService(serviceIntent);
			} else {
				// Pre-O behavior.
				startService(serviceIntent);
			}
			foreground = false;
		}
	}; 

	@Override
	public void onCreate() {
		super.onCreate();
		// Uncaught exceptions are logged, then handed on to the previous default handler.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log42.d("Необработанное исключение", ex);
				if (previousHandler != null) previousHandler.uncaughtException(thread, ex);
			}
		});
		storage = new Storage(this);
		speedometer = new Speedometer();
		settingsManager = new SettingsManager(storage);
		directionsManager = new DirectionsManager(storage);
		stateManager = new StateManager(storage);
		soundNotificator = new SoundNotificator(this, settingsManager);
		forbiddenPackagesManager = new ForbiddenPackagesManager(this);
		// A Handler created with no arguments binds to the current thread's Looper, here the main
		// thread. Every posted task, including the background poller, therefore runs on the main
		// thread.
		handler = new Handler();
		init();
	}

	public void init() {
		
		// The guard rests on the location provider alone. init() is a no-op while it exists and
		// rebuilds everything after close() has nulled it.
		if (initialized()) {
			return;
		}
		// The lock is acquired without a timeout and held until close() releases it. If acquiring
		// fails, the failure is only logged.
		if (wakeLock == null) {
			try {
				PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TaxiDriver:"+"taxi42-wakelock");
				wakeLock.acquire();
			}
			catch (Exception e) {
				Log42.e("Не удалось получить wake lock", e);
			}
		}
		if (locationProvider != null) {
			locationProvider.close();
			locationProvider = null;
		}
		locationProvider = new LocationProvider(this, speedometer);
		Settings settings = settingsManager.getSettings();
		String currentVersionName = getVersion();
		// Stores the installed version name only when it differs from the saved one. A null
		// version leaves the settings unchanged.
		if (currentVersionName != null && !currentVersionName.equals(settings.getVersion())) {
			settings.setVersion(currentVersionName);
			settingsManager.writeSettings(settings);
		}
		if (connector != null) {
			connector.close();
		}
		connector = new Connector(new ZeroFFConnectionFactoryImpl(new DefaultServerAddressProviderImpl()));
		if (commander != null) {
			commander.cancel();
		}
		// Built in dependency order: the commander needs the location provider and connector, the
		// taximeter needs the location provider, and the executor and poller both take the
		// commander and taximeter.
		commander = new Commander(settingsManager, locationProvider, connector, new StickServerApiSerializerImpl(settingsManager, locationProvider, forbiddenPackagesManager, stateManager), new StickServerResponseDeserializerImpl(forbiddenPackagesManager));
		taximeterManager = new TaximeterManager(locationProvider, speedometer, storage, handler);
		if (stateChangeActionsExecutor != null) {
			stateChangeActionsExecutor.close();
		}
		stateChangeActionsExecutor = new StateChangeActionsExecutor(soundNotificator, directionsManager, stateManager, locationProvider, commander,taximeterManager);
		if(backgroundStateRetriever != null) {
			backgroundStateRetriever.close();
			backgroundStateRetriever = null;
		}
		// The poller is built here but does not run until resumeBackgroundStateRetriever() is
		// called.
		backgroundStateRetriever = new BackgroundStateRetriever(commander, settingsManager, stateManager, handler, stateChangeActionsExecutor,taximeterManager);
	}

	/**
	 * Stops the service, clears the stored driver state, then shuts the components down roughly in
	 * reverse of init(), nulling each one. The storage-backed managers, handler and classifier
	 * manager are kept.
	 */
	public void close() {
		
		stopService(new Intent(this, Driver42aService.class));
		
		if (stateManager != null) {
			stateManager.applyState(null);
		}
		if (taximeterManager != null) {
			taximeterManager.close();
			taximeterManager = null;
		}
		if(backgroundStateRetriever != null) {
			backgroundStateRetriever.close();
			backgroundStateRetriever = null;
		}		
		if (stateChangeActionsExecutor != null) {
			stateChangeActionsExecutor.close();
			stateChangeActionsExecutor = null;
		}
		if (commander != null) {
			commander.cancel();
			commander = null;
		}
		if (connector != null) {
			connector.close();
			connector = null;
		}
		if (locationProvider != null) {
			locationProvider.close();
			locationProvider = null;
		}
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock = null;
		}
		Log42.clear();
	}

	public LocationProvider getLocationProvider() {
		return locationProvider;
	}

	public SettingsManager getSettingsManager() {
		return settingsManager;
	}

	public DirectionsManager getDirectionsManager() {
		return directionsManager;
	}

	/**
	 * Returns the installed package's versionName, or null when the package info is null or the
	 * lookup throws.
	 */
	public String getVersion() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (packageInfo == null) {
				return null;
			}
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log42.e("Странно! Не удалось получить данные о версии приложения", e);
			return null;
		}
	}

	public Connector getConnector() {
		return connector;
	}

	public Commander getCommander() {
		return commander;
	}

	public ClassifierManager getClassifierManager() {
		return classifierManager;
	}

	public boolean initialized() {
		return locationProvider != null;
	}

	public StateManager getStateManager() {
		return stateManager;
	}

	public SoundNotificator getSoundNotificator() {
		return soundNotificator;
	}

	public StateChangeActionsExecutor getStateChangeActionsExecutor() {
		return stateChangeActionsExecutor;
	}

	public Handler getHandler() {
		return handler;
	}
	
	/**
	 * Each call restarts a 500 ms timer. A goToForeground() call within that window cancels it, so
	 * the service never starts.
	 */
	public void maybeBackground() {
		handler.removeCallbacks(backgroundServiceStarter);
		handler.postDelayed(backgroundServiceStarter, 500);
	}
	
	public void goToForeground() {
		handler.removeCallbacks(backgroundServiceStarter);
		stopService(new Intent(this, Driver42aService.class));
		foreground = true;
	}

	public boolean inForeground() {
		return foreground;
	}

	public TaximeterManager taximeterManager() {
		return taximeterManager;
	}

	public boolean hasActiveTaximeter() {
		return taximeterManager.hasTaximeter();
	}

	/**
	 * Replaces any previous classifier set. The new ClassifierManager points the navigation and
	 * price-addon helpers at this response's data.
	 */
	public void applyClassifiersResponse(GetStateAndClassifiersResponse response) {
		if (classifierManager != null) {
			classifierManager.close();
			classifierManager = null;
		}
		classifierManager = new ClassifierManager(
				response.getOrderPriceAddons(),
				response.getNavigationMethods(),
				response.getOrderPriceAddonsPrices(),
				response.getPlaces(),
				response.getCarClasses(),
				response.getCarTypes(),
				response.getCargoTypes(),
				response.getRequests());
	}
	
	/**
	 * Does nothing when no poller exists, as after close().
	 */
	public void pauseBackgroundStateRetriever() {
		if (backgroundStateRetriever == null) {
			return;
		}
		backgroundStateRetriever.pause();
	}
	
	/**
	 * Runs one poll immediately, then repeats every five seconds until paused.
	 */
	public void resumeBackgroundStateRetriever() {
		if (backgroundStateRetriever == null) {
			return;
		}
		backgroundStateRetriever.resume();
	}
	
	public BackgroundStateRetriever getBackgroundStateRetriever() {
		return backgroundStateRetriever;
	}

}
