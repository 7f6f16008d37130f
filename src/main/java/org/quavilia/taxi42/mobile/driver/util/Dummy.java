package org.quavilia.taxi42.mobile.driver.util;

/**
 * Package-private and empty; it declares no members.
 */
class Dummy {
}
