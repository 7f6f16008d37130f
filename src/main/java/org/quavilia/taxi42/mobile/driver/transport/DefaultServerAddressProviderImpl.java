/*
 * Hands out the BuildConfig server addresses round-robin, one per call, using an atomic counter
 * shared by all threads.
 */
package org.quavilia.taxi42.mobile.driver.transport;

import java.util.concurrent.atomic.AtomicInteger;

import org.quavilia.taxi42.mobile.driver.BuildConfig;

public class DefaultServerAddressProviderImpl implements ServerAddressProvider {

    private final ServerAddress[] addresses;

    private AtomicInteger connectionIndex;

    public DefaultServerAddressProviderImpl() {
        addresses = BuildConfig.SERVERS;
        connectionIndex = new AtomicInteger(0);
    }

    @Override
    public ServerAddress provideServerAddress() {
        // SERVERS must not be empty. With 3 servers, successive calls pick indexes 0, 1, 2, 0.
        int i = connectionIndex.getAndIncrement() % addresses.length;
        return addresses[i];
    }
}
