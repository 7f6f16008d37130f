package org.quavilia.taxi42.mobile.driver.util;

/**
 * Declares no fields or methods.
 */
public class PlayerManager {
}
