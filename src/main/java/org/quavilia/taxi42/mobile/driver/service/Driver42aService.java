/*
 * Foreground service that keeps the driver application running: creating it resumes the
 * application's background state retriever, and each start command posts a persistent notification
 * and promotes the service to the foreground. It cannot be bound, and START_STICKY asks the system
 * to recreate it after the process is killed.
 */
package org.quavilia.taxi42.mobile.driver.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import org.quavilia.taxi42.mobile.driver.Driver42a;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.ui.SplashActivity;

public class Driver42aService extends Service {

    /**
     * One fixed id means repeated start commands replace the same notification instead of adding
     * more.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String NOTIFICATION_CHANNEL_ID = "T42-channel-service";

    @Override
    public void onCreate() {
        super.onCreate();
        application().resumeBackgroundStateRetriever();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Main action plus launcher category make a tap on the notification open the splash screen
        // like the home-screen icon.
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // On Android 8.0 and later the channel must exist before a notification is posted to it.
        createNotificationChannel();

        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.notificationHeader))
                .setSmallIcon(R.drawable.notify)
                .setContentText(getString(R.string.notoficationContent))
                .setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, 0))
                .build();

        // Set on the built notification so the user cannot swipe it away while the service runs.
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        startForeground(NOTIFICATION_ID, notification);

        return START_STICKY;
    }

    private void createNotificationChannel() {
        // Channels exist only from API 26; creating one with an existing id does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.app_name);

            NotificationChannel notificationChannel =
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Служебный канал приложения");
            notificationChannel.setSound(null, null);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public Driver42a application() {
        // The cast assumes the application class is Driver42a; otherwise a ClassCastException is
        // thrown.
        return (Driver42a) getApplication();
    }

}
