/*
 * Builds a new ZeroFFConnection on every call, each time asking the ServerAddressProvider for the
 * next address, so a reconnect may reach a different server.
 */
package org.quavilia.taxi42.mobile.driver.transport;

import java.io.IOException;

public class ZeroFFConnectionFactoryImpl implements ConnectionFactory {

    /**
     * Connect timeout in milliseconds, passed to the socket connect in Connection.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 2000;
    private ServerAddressProvider serverAddressProvider;

    public ZeroFFConnectionFactoryImpl(ServerAddressProvider serverAddressProvider) {
        this.serverAddressProvider = serverAddressProvider;
    }

    @Override
    public Connection getConnection() throws IOException {
        ServerAddress serverAddress = serverAddressProvider.provideServerAddress();
        return new ZeroFFConnection(serverAddress, DEFAULT_CONNECTION_TIMEOUT);
    }
}
