/*
 * An activity with no members of its own, taking all behaviour from StatusableActivity.
 */
package org.quavilia.taxi42.mobile.driver.ui;

public class TestActivity extends StatusableActivity {

}
