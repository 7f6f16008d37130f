package org.quavilia.taxi42.mobile.driver.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: the launcher's start-up steps, then login or main. */
public class StartTest extends AppScenario {

    @Test
    public void launcherWithoutStoredLoginReachesLogin() {
        device.start(WAIT);
        await(LoginActivity.class);
        assertEquals(SplashActivity.class, device.screens.get(0));
    }

    @Test
    public void storedLoginThatMayWorkOpensMain() {
        MainActivity main = startAs("101", "1111");
        assertEquals("101", text(main, org.quavilia.taxi42.mobile.driver.R.id.call_name_text));
    }

    @Test
    public void storedLoginOfBlockedDriverReturnsToLogin() {
        storeLogin("104", "4444");
        device.start(WAIT);
        await(LoginActivity.class);
    }
}
