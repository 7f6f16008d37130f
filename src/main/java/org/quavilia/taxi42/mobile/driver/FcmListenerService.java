/*
 * Receives Firebase Cloud Messaging events. Each incoming message that has a sender and a data map
 * becomes a system notification built from its "src" and "txt" entries. Tapping the notification
 * opens SplashActivity, and the application's push sound plays after it is posted. A new
 * registration token is saved by rewriting the whole Settings object with the token in its last
 * slot.
 */
package org.quavilia.taxi42.mobile.driver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.quavilia.taxi42.mobile.driver.ui.SplashActivity;

public class FcmListenerService extends FirebaseMessagingService {

	private static final String NOTIFICATION_CHANNEL_ID = "T42-channel-push";

	public FcmListenerService() {
		super();
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		String from = message.getFrom();
		Map<String, String> data = message.getData();
		if (from == null) {
			return;
		}
		if (data == null) {
			return;
		}
		// String.valueOf turns a missing key into the text "null", so a message without "src"
		// still shows a title instead of failing.
		String title = String.valueOf(data.get("src"));
		String text = String.valueOf(data.get("txt"));

		sendNotification(title, text);
	}

	private void sendNotification(String title, String text) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager == null) {
			return;
		}
		// Gives a random id from 0 to 100000 so several notifications can stand side by side. Two
		// notifications that draw the same id replace each other.
		int notificationId = (int) Math.round(Math.random() * 100000);
		Intent intent = new Intent(this, SplashActivity.class);
		intent.putExtra("nid", notificationId);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification,
		// so its "nid" extra is overwritten by the latest id.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		createNotificationChannel();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
				.setSmallIcon(R.drawable.notify)
				.setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setAutoCancel(true)
				.setContentText(text);
		builder.setContentIntent(pendingIntent);
		notificationManager.notify(notificationId, builder.build());
		application().getSoundNotificator().playPushNotification();
	}

	private Driver42a application() {
		return (Driver42a) getApplication();
	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		applyPushId(token);
	}

	/**
	 * Copies every current setting in constructor order and swaps in only the push id. The
	 * argument order must match the Settings constructor.
	 */
	private void applyPushId(String pushId) {
		Settings settings = application().getSettingsManager().getSettings();
		application().getSettingsManager().writeSettings(new Settings(
				settings.getCallName(),
				settings.getPassword(),
				settings.getSoundVolume(),
				settings.isVibrationEnabled(),
				settings.isScreenAlwaysOn(),
				settings.isAutoDetectPlace(),
				settings.getAutoAcceptDistance(),
				settings.getIntercityDistance(),
				settings.isGreetingEnabled(),
				settings.getVersion(),
				pushId
		));
	}

	private void createNotificationChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  // >= Android 8
			String name = getString(R.string.app_name);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
			channel.setDescription("Канал для push-уведомлений");
			// The channel plays no sound of its own; the push sound comes from the application's
			// notificator after notify.
			channel.setSound(null, null);
			// Register the channel with the system.
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}
}
