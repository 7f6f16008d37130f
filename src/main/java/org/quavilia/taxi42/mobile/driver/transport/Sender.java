/*
 * Runs one request on a worker thread, retrying until it succeeds or a time limit in seconds
 * expires. The outcome is tracked as SUCCESS, WORKING or ABORTED. The worker gets a Connection
 * from the factory when it holds none and closes it after any failure. The caller waits on the
 * Future and aborts on timeout or error. Connector reads the state and successCount to decide
 * whether to reuse this Sender.
 */
package org.quavilia.taxi42.mobile.driver.transport;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.quavilia.taxi42.mobile.driver.Log42;

class Sender {

    private Connection connection;
    private STATE state;
    private ConnectionFactory connectionFactory;
    private int successCount;
    private Exception exception;

    public Sender(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
        state = STATE.WORKING;
        successCount = 0;
    }

    public String sendRequest(String request, final int waitTimeout) {
        // Every call resets the state to WORKING, so an instance that succeeded before can send
        // again.
        state = STATE.WORKING;
        try {

            // A new single-thread executor is created for each request and shut down in the
            // finally block.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            try {

                Future<String> future = executor.submit(() -> {
                    // The loop retries until the thread is interrupted, which happens when the
                    // caller cancels the future after a timeout.
                    while (!Thread.interrupted()) {
                        try {
                            if (connection == null) {
                                connection = connectionFactory.getConnection();
                            }
                            return connection.send(request);
                        } catch (Exception e) {
                            // Drops the failed connection so the next attempt asks the factory
                            // again and may reach another server.
                            tryCloseConnection();
                            if (!Thread.interrupted()) {
                                try {
                                    // Waits two seconds between attempts; an interrupt during the
                                    // sleep ends the loop.
                                    Thread.sleep(2000);
                                } catch (InterruptedException ignored) {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    tryCloseConnection();
                    Log42.e(String.format("Команда не выполнена за заданное время (%d с): %s", waitTimeout, request));
                    // Fails the future; by this point the caller has normally stopped waiting.
                    throw new InterruptedException("Thread was interrupted by external");
                });

                String result = null;
                try {
                    // A timeout, an interruption or an ExecutionException wrapping a worker
                    // failure is stored for Connector and aborts this Sender.
                    result = future.get(waitTimeout, TimeUnit.SECONDS);
                } catch (Exception e) {
                    exception = e;
                    abort();
                }
                // After a timeout the task is still running; cancel(true) interrupts it so that
                // the retry loop exits.
                if (!(future.isCancelled() || future.isDone())) {
                    abort();
                    future.cancel(true);
                }

                // A result is returned only while the state is still WORKING; an abort, for
                // example from Connector.close, yields null.
                return isWorking() ? result : null;

            } finally {
                executor.shutdown();
            }

        } finally {
            // The connection is kept open for the next request only if this one was not aborted.
            if (!isWorking()) {
                tryCloseConnection();
            }
            // Turns WORKING into SUCCESS and increments the counter; an ABORTED state is left
            // unchanged.
            success();
        }
    }

    private void success() {
        if (state != STATE.WORKING) {
            return;
        }
        state = STATE.SUCCESS;
        successCount++;
    }

    public void abort() {
        if (state == STATE.ABORTED) {
            return;
        }
        state = STATE.ABORTED;
    }

    public boolean isSuccess() {
        return state == STATE.SUCCESS;
    }

    public boolean isValid() {
        // Also valid while a send is in progress, provided an earlier send on this instance
        // succeeded.
        return isSuccess() || (isWorking() && successCount > 0);
    }

    public boolean isWorking() {
        return state == STATE.WORKING;
    }

    public boolean isAborted() {
        return state == STATE.ABORTED;
    }

    private void tryCloseConnection() {
        if (connection == null) {
            return;
        }
        connection.close();
        connection = null;
    }

    public Exception getException() {
        return exception;
    }

    public STATE getState() {
        return state;
    }

    enum STATE {
        SUCCESS,
        WORKING,
        ABORTED
    }
}
