/*
 * Three connection phases: disconnected, connecting and connected.
 */
package org.quavilia.taxi42.mobile.driver.transport;

public enum ConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED
}
