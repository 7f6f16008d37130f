package org.quavilia.taxi42.mobile.driver.ui;

/**
 * Empty subclass. All behaviour comes from StatusableActivity.
 */
public class TestActivity extends StatusableActivity {

}
