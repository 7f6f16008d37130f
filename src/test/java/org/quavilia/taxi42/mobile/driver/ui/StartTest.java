/*
 * Runs the app's start-up on a simulated device and checks where each path ends. With no stored
 * login, SplashActivity is the first screen and login follows. A stored login of 101 opens the
 * main screen showing that call name, and the stored login 104/4444 ends on login. One test checks
 * that after app.onCreate the default uncaught-exception handler passes an exception on to the
 * handler set before it.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The launcher's start-up steps, then login or main. */
public class StartTest extends AppScenario {

    @Test
    public void launcherWithoutStoredLoginReachesLogin() {
        device.start(WAIT);
        await(LoginActivity.class);
        // device.screens records the screens in the order they opened, so index 0 is the
        // launcher's first screen.
        assertEquals(SplashActivity.class, device.screens.get(0));
    }

    @Test
    public void storedLoginThatMayWorkOpensMain() {
        MainActivity main = startAs("101", "1111");
        assertEquals("101", text(main, org.quavilia.taxi42.mobile.driver.R.id.call_name_text));
    }

    @Test
    public void uncaughtExceptionGoesOnToThePreviousHandler() {
        List<Throwable> seen = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> seen.add(ex));
        app.onCreate();
        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // The earlier handler is restored before the assertion, so a failing check does not leave
        // this test's handler in place for later tests.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertSame(crash, seen.get(0));
    }

    @Test
    public void storedLoginOfBlockedDriverReturnsToLogin() {
        storeLogin("104", "4444");
        device.start(WAIT);
        await(LoginActivity.class);
    }
}
