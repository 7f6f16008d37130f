/*
 * Runs the driver app's startup on a splash screen as a chain of numbered steps. Each step checks
 * one thing and calls the next step directly, or from a dialog callback, sound listener,
 * background task, activity result or permission result. The chain goes: Play services check,
 * warning toast, greeting or pause, battery-optimization exemption, location permission, push
 * token, then a server request for state and classifiers. The server's reply decides whether the
 * driver goes to the main screen or to login. The background state retriever stays paused from
 * onCreate until the app moves on to the main screen.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.Log42;
import org.quavilia.taxi42.mobile.driver.PermissionsHelper;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.Settings;
import org.quavilia.taxi42.mobile.driver.commands.GetStateAndClassifiersResponse;
import org.quavilia.taxi42.mobile.driver.commands.Response;

public class SplashActivity extends CommonActivity {
	
	/**
	 * Request codes that onActivityResult and onRequestPermissionsResult use to tell which step's
	 * dialog returned.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final int LOCATION_PERMISSIONS_REQUEST = 9001;
	private static final int IGNORE_BATTERY_OPTIMIZATIONS_REQUEST = 9002;
	
	/**
	 * Assigned only in step 4, which always runs before step 7, so showProgess has a view to write
	 * to by the time the server command reports progress.
	 */
	private TextView statusText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pausing first keeps the background state retriever quiet while startup runs. The
		// early-exit branch below resumes it at once.
		application().pauseBackgroundStateRetriever();
		// When the splash is launched again on top of an existing task whose application is
		// already initialized, it closes itself and leaves the running session as it is.
		if (!isTaskRoot()
	            && application().initialized()) {
			finish();
			application().resumeBackgroundStateRetriever();
	        return;
	    }
		setContentView(R.layout.ma_splash);
	}

	@Override
	protected void onActivityResumed() {
		// unused
	}

	@Override
	protected void onActivityPaused() {
		// unused
	}

	@Override
	protected void onActivityStopped() {
		// unused
	}

	/**
	 * Guards against starting the chain again when the activity is stopped and started again
	 * during startup, for example behind a system dialog.
	 */
	private boolean initing = false; 

	@Override
	protected void onActivityStarted() {
		if (!initing) {
			initing = true;
			startApplicationInitialization();
		}
	}

	@Override
	protected void processState(DriverState state) {
		// unused
	}

	private void startApplicationInitialization() {
		Log.i("TaxiDriver", "Запуск приложения");
		application().init();
		
		// Tapping the version label opens the log screen. When the package info cannot be read,
		// the label is left blank instead of failing startup.
		TextView v = findViewById(R.id.version_text);
		v.setOnClickListener(a -> {
			startActivity( new Intent(SplashActivity.this, LogActivity.class) );
		});
		
		try {
			v.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} 
		catch (Exception e) {
			v.setText("");
		}
		initStep1_CheckGoogleApiAvailability();
	}

	private void initStep1_CheckGoogleApiAvailability() {
		Log42.d("[Запуск. Шаг 1] Проверяем наличие google play сервисов");
		// Only these three codes count as fixable by installing, updating or enabling Play
		// services. Any other non-success code means the device goes on without them.
		final Set<Integer> installProviableErrors = new HashSet<>();
		installProviableErrors.add( ConnectionResult.SERVICE_MISSING );
		installProviableErrors.add( ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED );
		installProviableErrors.add( ConnectionResult.SERVICE_DISABLED);
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int code = googleAPI.isGooglePlayServicesAvailable(application());
		if(code != ConnectionResult.SUCCESS) {
			if(!installProviableErrors.contains(code)) {
				Log42.d(String.format("[Запуск. Шаг 1] Google play сервисы не могут быть установлены на данном устройстве (код: %d). Работа без них", code));
				initStep2_notifyIfGooglePlayServicesUnavailable(false);
			} 
			else {
				Log42.d("[Запуск. Шаг 1] Google play сервисы не установлены. Пробуем показать диалог для установки");
				if (googleAPI.isUserResolvableError(code)) {
					Log42.d("[Запуск. Шаг 1] Google play сервисы не установлены. Показываем диалог для установки");
					// If the user cancels the dialog, the chain continues as unavailable. If the
					// user resolves the problem, the result arrives through onActivityResult with
					// PLAY_SERVICES_RESOLUTION_REQUEST.
					Dialog dialog = googleAPI.getErrorDialog(this, code, PLAY_SERVICES_RESOLUTION_REQUEST, dialogInterface -> {
						initStep2_notifyIfGooglePlayServicesUnavailable(false);
					});
					dialog.show();
				} 
				else {
					Log42.d("[Запуск. Шаг 1] Google play сервисы не установлены и не будут. Работа без них");
					initStep2_notifyIfGooglePlayServicesUnavailable(false);
				}
			}
		}
		else {
			Log42.d("[Запуск. Шаг 1] Google play сервисы были установлены ранее. Переход к следующему шагу");
			initStep2_notifyIfGooglePlayServicesUnavailable(true);
		}
	}

	private void initStep2_notifyIfGooglePlayServicesUnavailable(boolean available) {
		// The toast only warns; startup continues either way.
		if (!available) {
			Log42.d("[Запуск. Шаг 2] Google play сервисы не доступны. Push-ей не будет");
			Toast.makeText(
					this,
					"Без google play services не будет возможности получать PUSH-уведомления и работа с координатами может быть медленной.",
					Toast.LENGTH_LONG)
					.show();
		}
		initStep3_playGreeting();
	}

	private void initStep3_playGreeting() {
		Log42.d("[Запуск. Шаг 3] Проигрываем приветствие");
		boolean greetingEnabled = settings().isGreetingEnabled();
		if(greetingEnabled) {
			// The listener clears itself before moving on, so a later sound cannot trigger step 4
			// a second time.
			soundNotificator().setSoundCompleteListener(() -> {
				soundNotificator().setSoundCompleteListener(null);
				initStep4_grantIgnoreBatteryOptimizations();
			});
			soundNotificator().playStartupNotification();
		} 
		else {
			// Without a greeting, a short pause keeps the splash visible. This branch only runs
			// when greetingEnabled is false, so the loop makes 20 sleeps of 100 ms, about 2
			// seconds, and stops early if interrupted. onPostExecute then continues on the UI
			// thread.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					for (int i = 0; i < (greetingEnabled ? 50 : 20); i++) {
						try {
							Thread.sleep(100);
						} 
						catch (InterruptedException e) { break; }
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					initStep4_grantIgnoreBatteryOptimizations();
				}
			}.execute();
		}
	}

	private void initStep4_grantIgnoreBatteryOptimizations() {
		Log42.d("[Запуск. Шаг 4] Проверяем наличие приложения в списке не экономящих энергию");
		statusText = findViewById(R.id.splash_status_text);
		statusText.setVisibility(View.VISIBLE);
		statusText.setText("Пожалуйста, подождите...");
		// Battery-optimization exemption exists only from Android M. On older versions this step
		// is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (pm.isIgnoringBatteryOptimizations(getPackageName())) {
				Log42.d("[Запуск. Шаг 4] Режим экономии энергии уже отключен. Продолжаем дальше");
				initStep5_obtainLocationPermission();
			}
			else {
				Log42.d("[Запуск. Шаг 4] Режим экономии энергии не отключен. Показываем диалог для отключения");
				Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				try {
					// The system dialog's outcome is not checked. onActivityResult goes to step 5
					// whatever the user chose. If no activity can handle the intent, the exception
					// path also goes on to step 5.
					startActivityForResult(intent, IGNORE_BATTERY_OPTIMIZATIONS_REQUEST);
				}
				catch (Exception e) {
					Log42.e("[Запуск. Шаг 4] Ошибка отображения диалога для отключения экономии энергии", e);
					initStep5_obtainLocationPermission();
				}
			}
		}
		else {
			Log42.d("[Запуск. Шаг 4] Режим экономии энергии не нужен, так как версия ОС < M");
			initStep5_obtainLocationPermission();
		}
	}
	
	private void initStep5_obtainLocationPermission() {
		Log42.d("[Запуск. Шаг 5] Запрашиваем состояния о разрешениях на получение местоположения");
		if(PermissionsHelper.hasLocationPermission(application())) {
			Log42.d("[Запуск. Шаг 5] Разрешения на получение местоположения уже выданы. Продолжаем дальше");
			initStep6_obtainPushRegistrationId();
		} else {
			Log42.d("[Запуск. Шаг 5] Показываем диалог разрешения на получение местоположения");
			// An explanation box is shown first. The system permission request is only made after
			// the user closes it, and its answer comes back in onRequestPermissionsResult.
			Utils.newMessageBoxDialog(this, "Местоположение", "Для корректной работы таксометра и автораздачи приложению требуется получать данные о местоположении в любом режиме работы устройства, даже если оно свернуто или выключен экран. Пожалуйста, разрешите приложению доступ к получению координат в любом режиме.", 
				(d)->{
					ActivityCompat.requestPermissions(
						SplashActivity.this,
						new String[] { 
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION, 
							Manifest.permission.ACCESS_BACKGROUND_LOCATION
						},
						LOCATION_PERMISSIONS_REQUEST
					);
				}
			).show();
		}
	}

	private void initStep6_obtainPushRegistrationId() {
		Log42.d("[Запуск. Шаг 6] При необходимости запрашиваем push id");
		String pushId = settings().getPushId();
		// A push id already stored in settings is reused. Only a null or empty value triggers a
		// request to Firebase.
		if(pushId != null && !pushId.isEmpty()) {
			initStep7_requestStateAndClassifiers();
		}
		else {
			try {
				// Step 7 runs whether or not the token request succeeds. A failed task simply
				// leaves the push id unset.
				FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
					if (task.isSuccessful()) {
						InstanceIdResult instanceIdResult = task.getResult();
						String newPushToken = instanceIdResult.getToken();
						applyPushId(newPushToken);
					}
					initStep7_requestStateAndClassifiers();
				});
			}
			catch (Throwable t) {
				initStep7_requestStateAndClassifiers();
			}
		}
	}
	
	private void applyPushId(String pushToken) {
		// Settings is rebuilt with every current value copied over, and only the push token
		// replaced.
		application().getSettingsManager().writeSettings(
				new Settings(
						settings().getCallName(), 
						settings().getPassword(), 
						settings().getSoundVolume(), 
						settings().isVibrationEnabled(), 
						settings().isScreenAlwaysOn(), 
						settings().isAutoDetectPlace(), 
						settings().getAutoAcceptDistance(), 
						settings().getIntercityDistance(), 
						settings().isGreetingEnabled(), 
						settings().getVersion(), 
						pushToken));
	}

	private void initStep7_requestStateAndClassifiers() {
		Log42.d("[Запуск. Шаг 7] Получаем текущее состояние и справочники");
		// Without stored credentials there is nothing to send, so the driver goes straight to
		// login. Otherwise commandSuccess and commandError below handle the server's reply.
		if (settings().hasLogginPasswordAndVersion()) {
			commander().getStateAndClassifiers(settings().getPushId(), "Получение начальных данных...", ACTIVITY_COMMAND_LISTENER);
		} 
		else {
			Intent i = new Intent(SplashActivity.this, LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// CLEAR_TOP with SINGLE_TOP reuses an existing login screen in the task instead of
			// stacking another one.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	}

	@Override
	void showProgess(String message) {
		statusText.setText(message);
	}

	@Override
	void hideProgress() {
		// unused
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The battery dialog's result is ignored. For Play services, any result other than
		// RESULT_CANCELED is treated as now available.
		switch(requestCode) {
			case IGNORE_BATTERY_OPTIMIZATIONS_REQUEST:
				initStep5_obtainLocationPermission();
				break;
			case PLAY_SERVICES_RESOLUTION_REQUEST:
				initStep2_notifyIfGooglePlayServicesUnavailable(resultCode != Activity.RESULT_CANCELED);
				break;
		}
	}

	@Override
	protected void commandError(Response response) {
		// Only responses that carry an exception produce a dialog. A null response or one without
		// an exception is ignored.
		if(response == null) return;
		if(!response.hasException()) return;
		Throwable t = response.getException();
		// A timeout gets a fixed connection hint. Other errors show the exception message, or its
		// simple class name when the message is null or empty, for example "IOException". Closing
		// the dialog finishes the app.
		Utils.newMessageBoxDialog(this, "Ошибка запуска!", 
				t instanceof TimeoutException
				 ?
				"Не удалось получить ответ от сервера. Удостоверьтесь в работе интернет-соединения и попробуйте еще раз запустить приложение. "
				+ "Если ошибка будет повторяться, попробуйте перезагрузить устройство." 
				 : 	
				String.format("В данное время не удалось подключиться к серверу (ошибка: %s). Попробуйте позднее...", 
					 t != null ? (t.getMessage() != null && !t.getMessage().isEmpty() ? t.getMessage() : t.getClass().getSimpleName()) : "неизвестная ошибка"), 
				(d) -> {
					applicationWillBeFinished();
					finish();
				}
		).show();
	}

	@Override
	protected void commandSuccess(Response response) {
		super.commandSuccess(response);
		// Only the state-and-classifiers reply moves startup forward. Other responses just reach
		// the base handler.
		if (response instanceof GetStateAndClassifiersResponse) {
			GetStateAndClassifiersResponse r = (GetStateAndClassifiersResponse) response;
			application().applyClassifiersResponse(r);
			DriverState driverState = r.getDriverState();
			// A missing state or one where canWork is false sends the driver to login. Only a
			// workable state resumes the background retriever and opens the main screen.
			if (driverState != null && driverState.canWork()) {
				application().resumeBackgroundStateRetriever();
				// Переход на главную активность
				Intent i = new Intent(SplashActivity.this, MainActivity.class);
				// These flags clear the whole task, so the splash cannot be returned to with Back.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			} 
			else {
				Intent i = new Intent(SplashActivity.this, LoginActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// в начале запуска игнорируем
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case LOCATION_PERMISSIONS_REQUEST:
				// From Android Q, background location is a separate permission. All three results
				// must be granted there; on older versions the first two are enough.
				boolean backgroundLocationPermissionRequired = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
				// For example, on Q or later a result of granted, granted, denied fails. Below Q,
				// the same array passes because only indexes 0 and 1 are checked.
				boolean ok = backgroundLocationPermissionRequired
					? grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED
					: grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED;
				if (ok) {
					// The location provider is reinitialized so it picks up the newly granted
					// permission before startup continues.
					application().getLocationProvider().reinit(application());
					initStep6_obtainPushRegistrationId();
				} 
				else {
					// If the permissions are refused, the only way forward is to exit. Closing
					// this dialog finishes both the activity and the application.
					Utils.newMessageBoxDialog(this, "Выход", "Вы не дали разрешения на использование местоположения " + (backgroundLocationPermissionRequired ? " (включая работу в фоновом режиме)" : "")+ " приложением. Для продолжения работы перезапустите приложение и разрешите доступ к местоположению", (d)-> {
						SplashActivity.this.finish();
						SplashActivity.this.finishApplication();
					}).show();
				}
				break;
		}
	}

}
