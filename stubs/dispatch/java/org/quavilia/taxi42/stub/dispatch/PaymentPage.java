// Stand-in of the bank's card payment page (a billing service that cannot be had here), for local runs and tests.
package org.quavilia.taxi42.stub.dispatch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * A tiny HTTP server at the dispatch data's payment-url (its host is a name that stubs/hosts maps to
 * this machine). GET <payment-url>?uid=<payment> answers with a redirect to the app's failure
 * address, as an unpaid payment ends; only when a test set {@link #paid} does it mark the payment
 * paid, credit its sum to the driver's balance and redirect to the success address.
 */
public class PaymentPage {
    static final String SUCCESS = "http://acquiring.example/driver-acquiring/success";
    static final String FAILURE = "http://acquiring.example/driver-acquiring/failure";
    private static final String SOCKET_KEY = "taxi42.stub.payment.socket";

    /** Whether the bank answers the payments paid; false after every reset. Only tests set it. */
    public volatile boolean paid;

    private final DispatchServer server;

    PaymentPage(DispatchServer server) {
        this.server = server;
    }

    void listen(String pageUrl) {
        URI uri = URI.create(pageUrl);
        ServerSocket socket;
        try {
            Object old = System.getProperties().get(SOCKET_KEY);
            if (old instanceof ServerSocket) {
                ((ServerSocket) old).close();
            }
            socket = new ServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getByName(uri.getHost()), uri.getPort()));
            System.getProperties().put(SOCKET_KEY, socket);
        } catch (IOException e) {
            throw new IllegalStateException("Payment page stand-in cannot listen at " + pageUrl, e);
        }
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket s = socket.accept()) {
                    serve(s);
                } catch (IOException e) {
                    // closed, or the client went away
                }
            }
        }, "payment-page-stub");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        String line = in.readLine(); // GET /path?query HTTP/1.1
        for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
            // headers are not needed
        }
        String query = line == null || line.split(" ").length < 2 ? null : URI.create(line.split(" ")[1]).getQuery();
        String uid = null;
        for (String kv : query == null ? new String[0] : query.split("&")) {
            if (kv.startsWith("uid=")) {
                uid = kv.substring(4);
            }
        }
        String target = FAILURE;
        synchronized (server) {
            for (Driver d : server.model.drivers.values()) {
                for (DispatchModel.Payment p : d.payments) {
                    if (p.uid.equals(uid) && !p.paid && paid) {
                        p.paid = true;
                        d.balance += p.sum;
                        target = SUCCESS;
                    }
                }
            }
        }
        String reply = "HTTP/1.1 302 Found\r\nLocation: " + target + "?uid=" + uid + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
        OutputStream out = s.getOutputStream();
        out.write(reply.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }
}
