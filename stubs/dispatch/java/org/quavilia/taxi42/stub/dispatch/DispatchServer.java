// Stand-in of the Taxi42 dispatch server (not the real one), for local runs and tests.
package org.quavilia.taxi42.stub.dispatch;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.quavilia.taxi42.mobile.driver.BuildConfig;

/**
 * A small working stand-in of the dispatch server: TCP on port 55560, ZeroFF framing
 * (00 00 + UTF-8 payload + FF FF), one reply per request, the socket kept open. The state lives
 * in {@link #model}, loaded from stubs/dispatch/dispatch.data.
 *
 * <pre>
 * DispatchServer server = DispatchServer.start();   // once per JVM / class loader
 * server.reset();                                   // back to the data file's state
 * server.driver("101").balance = 500;                // read or change the model
 * </pre>
 */
public class DispatchServer {
    public static final int PORT = 55560;
    public static final String DATA_FILE = "stubs/dispatch/dispatch.data";
    /** System property holding the listening socket, so a second class loader can take the port over. */
    private static final String SOCKET_KEY = "taxi42.stub.dispatch.socket";

    private static DispatchServer instance;

    public final DispatchModel model = new DispatchModel();
    private final Path dataFile;
    private final DispatchCommands commands = new DispatchCommands(model);
    /** The bank's payment page at the data's payment-url; a test may set it to pay. */
    public final PaymentPage paymentPage = new PaymentPage(this);

    private DispatchServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    /** Starts the server on 55560 with stubs/dispatch/dispatch.data and its payment page, or returns the running one. */
    public static synchronized DispatchServer start() {
        if (instance == null) {
            DispatchServer server = new DispatchServer(Paths.get(DATA_FILE));
            server.reset();
            server.listen(PORT);
            server.paymentPage.listen(server.model.setting("payment-url", ""));
            instance = server;
        }
        return instance;
    }

    /** Reloads the data file, so each test starts from the same state. */
    public synchronized void reset() {
        model.load(dataFile);
        paymentPage.paid = false;
    }

    public Driver driver(String callName) {
        return model.drivers.get(callName);
    }

    /** The order pool: orders nobody has taken. */
    public List<Order> pool() {
        return model.pool;
    }

    /** Answers one request text; the network threads call this one at a time. */
    public synchronized String handle(String request) {
        try {
            return commands.handle(request);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return "st=999|m=Ошибка сервера: " + e;
        }
    }

    private void listen(int port) {
        ServerSocket serverSocket;
        try {
            Object old = System.getProperties().get(SOCKET_KEY);
            if (old instanceof ServerSocket) {
                ((ServerSocket) old).close();
            }
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            // the address the app's server name has here (stubs/hosts maps it to this machine)
            serverSocket.bind(new InetSocketAddress(InetAddress.getByName(BuildConfig.SERVERS[0].getHost()), port));
            System.getProperties().put(SOCKET_KEY, serverSocket);
        } catch (IOException e) {
            throw new IllegalStateException("Dispatch stand-in cannot listen on port " + port, e);
        }
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread t = new Thread(() -> serve(socket), "dispatch-stub-" + socket.getPort());
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "dispatch-stub-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String request;
            while ((request = readFrame(in)) != null) {
                String reply = handle(request);
                if (reply == null || reply.isEmpty()) {
                    reply = "|";
                }
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(0);
                frame.write(0);
                frame.write(reply.getBytes(StandardCharsets.UTF_8));
                frame.write(0xFF);
                frame.write(0xFF);
                out.write(frame.toByteArray());
                out.flush();
            }
        } catch (IOException e) {
            // the app dropped the connection
        }
    }

    /** One request: leading 00 bytes skipped, payload up to FF FF; null at the end of the stream. */
    private static String readFrame(InputStream in) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        int ff = 0;
        while (ff < 2) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            if (b == 0xFF) {
                ff++;
            } else if (b != 0 || payload.size() > 0) {
                payload.write(b);
            }
        }
        return payload.toString(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Dispatch stand-in listening on port " + PORT + " with " + DATA_FILE);
        Thread.currentThread().join();
    }
}
