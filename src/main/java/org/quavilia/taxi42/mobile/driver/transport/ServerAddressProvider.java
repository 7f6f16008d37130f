package org.quavilia.taxi42.mobile.driver.transport;

/**
 * Chooses the server address for each new connection.
 */
public interface ServerAddressProvider {

    ServerAddress provideServerAddress();
}
