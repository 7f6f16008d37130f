/*
 * Declares an empty public class with no fields or methods.
 */
package org.quavilia.taxi42.mobile.driver.util;

public class PlayerManager {
}
