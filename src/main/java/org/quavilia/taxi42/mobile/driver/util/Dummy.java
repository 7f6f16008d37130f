/*
 * Declares an empty package-private class with no members or behavior.
 */
package org.quavilia.taxi42.mobile.driver.util;

class Dummy {
}
