/*
 * Provides a blocking request/reply client over one TCP socket per instance. send connects on
 * demand and writes the frame built by the subclass's prepareRequestBytes. It then blocks in
 * extractResponseBytes until the subclass finds a complete reply, and decodes that reply as UTF-8.
 * Failures are logged with the server alias and rethrown to the caller. Subclasses supply only the
 * framing.
 */
package org.quavilia.taxi42.mobile.driver.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.quavilia.taxi42.mobile.driver.Log42;
import org.quavilia.taxi42.mobile.driver.util.TimeUtils;

public abstract class Connection {

    /**
     * Created once in the constructor and used by every connect, send and close on this instance.
     */
    private final Socket socket;
    private final ServerAddress serverAddress;

    private final int connectTimeout;

    Connection(ServerAddress serverAddress, int connectTimeout) {
        this.serverAddress = serverAddress;
        this.connectTimeout = connectTimeout;

        socket = new Socket();
    }

    void connect() throws IOException {
        // Returns early when the socket is open and already connected, so repeated send calls
        // reuse the same link.
        if (!(socket.isClosed() || !socket.isConnected())) {
            return;
        }
        // The elapsed time is used only for the debug log after a successful connect.
        long connectionStart = TimeUtils.serverTimeMillis();
        try {
            socket.setKeepAlive(true);
            socket.setTcpNoDelay(true);
            // connectTimeout is in milliseconds, as the log line shows. Keep-alive and no-delay
            // are set before connecting so that small framed requests are sent at once instead of
            // being held by Nagle buffering.
            socket.connect(new InetSocketAddress(serverAddress.getHost(), serverAddress.getPort()), connectTimeout);
        } catch (Exception e) {
            String message = String.format("Ошибка подключения к серверу '%s': %s", serverAddress.getAlias(), e.getMessage());
            Log42.e(message);
            // Rethrown after logging so that Sender's retry loop sees the failure, closes this
            // connection and tries again.
            throw e;
        }
        long connectionTime = TimeUtils.serverTimeMillis() - connectionStart;
        Log42.d(String.format("Успешное подключение к серверу '%s' (таймаут: %dms) за %dms", serverAddress.getAlias(), connectTimeout, connectionTime));
    }

    /**
     * Close this Connection
     */
    public void close() {
        if (socket.isClosed()) {
            return;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Connects to the server, sends the request, waits for its reply, returning it
     * throws IOException when I/O related problems
     */
    String send(String request) throws IOException {
        // A null or empty request returns null without opening the socket.
        if (request == null || request.isEmpty()) {
            return null;
        }
        connect();
        try {
            OutputStream os = socket.getOutputStream();
            byte[] requestBytes = prepareRequestBytes(request);
            os.write(requestBytes);

            InputStream is = socket.getInputStream();
            byte[] responseBytes = extractResponseBytes(is);
            // An empty payload becomes an IOException, so callers never receive a blank string as
            // a valid reply.
            if (responseBytes == null || responseBytes.length == 0) {
                throw new IOException("Zero response received");
            }
            return new String(responseBytes, "UTF-8");
        } catch (Exception e) {
            Log42.e(String.format("[Connection] Ошибка отправки запроса на сервер '%s': %s", serverAddress.getAlias(), e.getMessage()));
            throw e;
        }
    }

    /**
     * Called to extract the server's response from the input stream
     */
    protected abstract byte[] extractResponseBytes(InputStream is) throws IOException;

    /**
     * Transforms the request string to the bytes to sent through the socket
     */
    protected abstract byte[] prepareRequestBytes(String requestString) throws IOException;
}
