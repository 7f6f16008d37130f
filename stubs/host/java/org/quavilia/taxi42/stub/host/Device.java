/*
 * Stand-in for the Android device that runs the app: under Robolectric it plays the part of the
 * activity manager (starting, stacking and finishing the app's screens as their intents say), of
 * the system at the app's start-up (the battery-optimisation request, the location permission
 * prompt, the media player that knows the app's sounds), and keeps real time and the main looper's
 * clock in step, so that the app's network replies and its timers both arrive.
 */
package org.quavilia.taxi42.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.quavilia.taxi42.mobile.driver.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

public class Device {
    /** Real and looper time that pass in one step. */
    private static final long STEP = 20;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app sent outside itself (mail, navigation apps, ...). */
    public final List<Intent> external = new ArrayList<>();
    /** The app's services that the system runs now, by class name. */
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The screens shown, in order. */
    public final List<Class<? extends Activity>> screens = new ArrayList<>();
    private final PrintStream out;
    /** Whether the top screen is resumed (false while the app is in the background). */
    private boolean visible;
    /** The page each WebView last loaded. */
    private final Map<WebView, String> pages = new WeakHashMap<>();
    /** Real time of the last step, ms. */
    private long lastStep;

    public Device(PrintStream out) {
        this.out = out;
        // every sound of the app plays for 300 ms
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // one back camera (its shots: DeviceCamera)
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** Starts the launcher activity, as the manifest declares it. */
    public Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launcher);
        return top();
    }

    /**
     * Launches the app and plays the user's part at its start-up steps (the explanation before
     * the location prompt is confirmed) until the launcher screen is left.
     */
    public Activity start(long timeoutMillis) {
        Activity launcher = launch();
        runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (top() == launcher && dialog != null && dialog.isShowing() && dialog.findViewById(R.id.ok_button) != null) {
                dialog.findViewById(R.id.ok_button).performClick();
            }
            return top() != launcher;
        }, timeoutMillis);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity activity = top();
        return type.isInstance(activity) ? (T) activity : null;
    }

    /** Lets the given time pass, answering what the device answers and following the app. */
    public void run(long millis) {
        runUntil(() -> false, millis);
    }

    /** Lets time pass until the condition holds; false when the time ran out first. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(STEP);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Waits for a screen of the given class to be on top. */
    public <T extends Activity> T await(Class<T> type, long timeoutMillis) {
        runUntil(() -> type.isInstance(top()), timeoutMillis);
        return top(type);
    }

    /**
     * The GPS receiver reports a fix (accuracy 5 m, speed in m/s): Robolectric's LocationManager
     * delivers it as the GPS provider to the listeners the app registered.
     */
    public void gps(double lat, double lon, float speed) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setSpeed(speed);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the app to the background (the user pressed home) and back. */
    public void home() {
        if (!stack.isEmpty() && visible) {
            stack.get(stack.size() - 1).pause().stop();
        }
        visible = false;
    }

    public void returnToApp() {
        if (!stack.isEmpty() && !visible) {
            stack.get(stack.size() - 1).restart().resume();
        }
        visible = true;
    }

    /** Takes the top screen off the stack: paused and stopped if it runs, then destroyed. */
    private void closeTop() {
        ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
        if (visible) {
            top.pause().stop();
        }
        top.destroy();
    }

    private void step() {
        // the looper's clock advances by the real time since the last step, as a device's does
        long now = System.currentTimeMillis();
        long elapsed = lastStep == 0 ? STEP : Math.max(1, Math.min(now - lastStep, 1000));
        lastStep = now;
        shadowOf(Looper.getMainLooper()).idleFor(elapsed, java.util.concurrent.TimeUnit.MILLISECONDS);
        answerPermissionRequest();
        if (top() != null) {
            loadPages(top().getWindow().getDecorView());
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                open(next);
            } else if (Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(next.getAction())) {
                // the user allows the app to ignore battery optimisations
                shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                        .setIgnoringBatteryOptimizations(app.getPackageName(), true);
                ShadowActivity shadow = shadowOf(top());
                shadow.getNextStartedActivityForResult();
                shadow.receiveResult(next, Activity.RESULT_OK, null);
            } else {
                external.add(next);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        runServices();
        // finished screens leave the stack; the one below comes back
        boolean removed = false;
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).destroy();
            }
        }
        boolean wasVisible = visible;
        while (!stack.isEmpty() && top().isFinishing()) {
            closeTop();
            visible = false;
            removed = true;
        }
        visible = wasVisible;
        if (removed && !stack.isEmpty() && visible) {
            stack.get(stack.size() - 1).restart().resume();
            print(top());
        }
    }

    /** Starts and stops the app's services as the app asks the system to. */
    @SuppressWarnings("unchecked")
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> service = services.get(intent.getComponent().getClassName());
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(intent.getComponent().getClassName(), service);
            }
            service.withIntent(intent).startCommand(0, services.size());
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    /** The user grants the location (and camera) permissions that the app asks for. */
    private void answerPermissionRequest() {
        Activity activity = top();
        if (activity == null) {
            return;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || activity.checkSelfPermission(request.requestedPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * The WebView's part (Robolectric's WebView loads nothing): a new page the app asked a WebView
     * for is fetched, its redirects followed, and the final address handed to the app's
     * WebViewClient as started and finished.
     */
    private void loadPages(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                loadPages(((ViewGroup) view).getChildAt(i));
            }
        }
        if (!(view instanceof WebView)) {
            return;
        }
        WebView web = (WebView) view;
        String url = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (url == null || !url.startsWith("http") || url.equals(pages.get(web)) || client == null) {
            return;
        }
        pages.put(web, url);
        for (int redirects = 0; redirects < 10; redirects++) {
            String next = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(2000);
                if (connection.getResponseCode() / 100 == 3) {
                    next = connection.getHeaderField("Location");
                }
                connection.disconnect();
            } catch (IOException e) {
                // the WebView shows its error page at this address
            }
            if (next == null) {
                break;
            }
            url = next;
        }
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        while (!stack.isEmpty() && (clearTask || top().isFinishing())) {
            closeTop();
            visible = false;
        }
        if (!stack.isEmpty() && visible) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        visible = true;
        print(controller.get());
    }

    private void print(Activity activity) {
        screens.add(activity.getClass());
        if (out != null) {
            out.println("Screen: " + activity.getClass().getSimpleName());
        }
    }
}
