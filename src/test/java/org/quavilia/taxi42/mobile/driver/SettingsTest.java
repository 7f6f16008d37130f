/*
 * Drives the settings screen as a user would: validation toasts, stored preferences, a call-name
 * change that logs in anew, a distance sent to the server, settings read back by a fresh manager,
 * and a refused login.
 */
package org.quavilia.taxi42.mobile.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.quavilia.taxi42.mobile.driver.ui.AppScenario;
import org.quavilia.taxi42.mobile.driver.ui.LoginActivity;
import org.quavilia.taxi42.mobile.driver.ui.MainActivity;
import org.quavilia.taxi42.mobile.driver.ui.SettingsActivity;
import org.robolectric.shadows.ShadowToast;

/** Preferences and login; a changed login logs in again; the settings survive a restart. */
public class SettingsTest extends AppScenario {

    @Test
    public void changePreferencesAndLogin() {
        SettingsActivity settings = openSettings();
        edit(settings, R.id.callname_text, "");
        // The call name is checked before the password, and a refused apply leaves the screen open
        // for the next edit.
        assertEquals("Необходимо задать позывной!", apply(settings));
        edit(settings, R.id.callname_text, "101");
        edit(settings, R.id.password_text, "");
        assertEquals("Необходимо задать пароль!", apply(settings));

        // preferences alone: stored, the screen closes, no new login
        edit(settings, R.id.password_text, "1111");
        ((SeekBar) settings.findViewById(R.id.volume_bar)).setProgress(4);
        ((CheckBox) settings.findViewById(R.id.vibrate_checkBox)).setChecked(false);
        ((SeekBar) settings.findViewById(R.id.autoacceptdistance)).setProgress(9);
        apply(settings);
        await(MainActivity.class);
        Settings s = app.getSettingsManager().getSettings();
        // Volume progress 4 is stored as 0.4, so each step is a tenth.
        assertEquals(0.4f, s.getSoundVolume(), 1e-6);
        assertFalse(s.isVibrationEnabled());
        assertEquals(1.0f, s.getAutoAcceptDistance(), 1e-6);

        // another login: logged in again, Main for the cargo driver 103
        settings = openSettings();
        edit(settings, R.id.callname_text, "103");
        edit(settings, R.id.password_text, "3333");
        apply(settings);
        // Logging in again goes through the server, so the test polls until Main shows the new
        // call name.
        assertTrue(waitFor(() -> device.top() instanceof MainActivity && "103".equals(text(device.top(), R.id.call_name_text))));
        // isLight false marks 103 as the cargo driver.
        assertFalse(app.getStateManager().getDriverState().isLight());

        // the cargo driver's intercity distance: 7 steps of 5 km, sent with every request
        settings = openSettings();
        ((SeekBar) settings.findViewById(R.id.intercitydistance)).setProgress(7);
        // The label follows the progress alone, before apply.
        assertEquals("35 км.", text(settings, R.id.intercitydistance_text));
        apply(settings);
        await(MainActivity.class);
        // The server sees icd 35 only once a later request carries the new setting, hence the
        // wait.
        assertTrue(waitFor(() -> server.driver("103").icd == 35));

        // a restart of the app's settings reads back what was written
        Settings restarted = new SettingsManager(new Storage(app)).getSettings();
        // A manager built from scratch shows the values were written out, not just held by the
        // app's instance.
        assertEquals("103", restarted.getCallName());
        assertEquals(35f, restarted.getIntercityDistance(), 1e-6);
        assertEquals(0.4f, restarted.getSoundVolume(), 1e-6);
        assertEquals(1.0f, restarted.getAutoAcceptDistance(), 1e-6);

        // a new login that the server refuses leads to the login screen with its message
        settings = openSettings();
        edit(settings, R.id.password_text, "0000");
        apply(settings);
        // The server refuses password 0000, and its message comes back as a toast on the login
        // screen.
        await(LoginActivity.class);
        assertEquals("Неверный пароль", ShadowToast.getTextOfLatestToast());
    }

    private SettingsActivity openSettings() {
        // Reuses the main screen when it is on top and starts the app as driver 101 only
        // otherwise, so steps after a re-login keep driver 103.
        if (!(device.top() instanceof MainActivity)) {
            startAs("101", "1111");
        }
        device.top().findViewById(R.id.settings_button).performClick();
        return await(SettingsActivity.class);
    }

    private static void edit(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String apply(SettingsActivity settings) {
        // Clearing toasts first makes the return value this click's toast, or null when apply
        // shows none.
        ShadowToast.reset();
        settings.findViewById(R.id.apply_button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
