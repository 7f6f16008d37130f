package org.quavilia.taxi42.mobile.driver.ui;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.quavilia.taxi42.mobile.driver.Driver42a;
import org.quavilia.taxi42.mobile.driver.Settings;
import org.quavilia.taxi42.stub.dispatch.DispatchServer;
import org.quavilia.taxi42.stub.host.Device;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** A driver using the app from its launcher, against the dispatch server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppScenario {
    protected static final long WAIT = 15000;

    protected DispatchServer server;
    protected Device device;
    protected Driver42a app;

    @Before
    public void startServerAndDevice() {
        server = DispatchServer.start();
        server.reset();
        app = (Driver42a) RuntimeEnvironment.getApplication();
        device = new Device(null);
    }

    /** Stores a login as an earlier session would have, without the greeting. */
    protected void storeLogin(String callName, String password) {
        app.getSettingsManager().writeSettings(new Settings(callName, password, 1f, false, false, true, 1f, 100f, false, app.getVersion(), null));
    }

    /** Starts the app with a stored login and waits for the main screen. */
    protected MainActivity startAs(String callName, String password) {
        storeLogin(callName, password);
        device.start(WAIT);
        return await(MainActivity.class);
    }

    protected <T extends Activity> T await(Class<T> type) {
        T activity = device.await(type, WAIT);
        assertNotNull("expected " + type.getSimpleName() + " but was " + device.top(), activity);
        return activity;
    }

    protected boolean waitFor(BooleanSupplier condition) {
        return device.runUntil(condition, WAIT);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String awaitToast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog on screen, once one shows (a command's progress spinner is none). */
    protected Dialog awaitDialog() {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
        });
        return ShadowDialog.getLatestDialog();
    }
}
