/*
 * Shares a single Sender across callers, with a lock guarding the field. A fresh Sender replaces
 * the old one unless the last request succeeded. The send itself runs outside the lock. Its result
 * is returned, or its exception rethrown, only if that Sender is still the current one.
 */
package org.quavilia.taxi42.mobile.driver.transport;

public class Connector {

    private final Object CS = new Object();
    private Sender sender = null;
    private ConnectionFactory connectionFactory;

    public Connector(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    public boolean isConnected() {
        synchronized (CS) {
            return sender != null && sender.isValid();
        }
    }

    public String sendRequest(String request, int waitTimeout) throws Exception {
        Sender tmp_sender;

        synchronized (CS) {
            if (sender == null) {
                tmp_sender = sender = new Sender(connectionFactory);
            } else if (sender.isSuccess()) {
                tmp_sender = sender;
            } else {
                tmp_sender = sender = new Sender(connectionFactory);
            }
        }

        // Blocks for up to waitTimeout seconds without holding the lock, so close can abort this
        // Sender in the meantime.
        String responseString = tmp_sender.sendRequest(request, waitTimeout);
        synchronized (CS) {
            if (tmp_sender.isSuccess() && tmp_sender == sender) {
                return responseString;
            }
            if (tmp_sender == sender && tmp_sender.getException() != null) {
                throw tmp_sender.getException();
            }
        }
        // Reached when close or another caller replaced the Sender meanwhile, or when a failed
        // send stored no exception.
        return null;
    }

    public void close() {
        synchronized (CS) {
            if (sender != null) {
                sender.abort();
                sender = null;
            }
        }
    }
}
