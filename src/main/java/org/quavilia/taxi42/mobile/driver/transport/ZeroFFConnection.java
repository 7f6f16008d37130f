/*
 * Frames messages as two 0x00 bytes, the UTF-8 payload, then two 0xFF bytes. prepareRequestBytes
 * builds that frame. extractResponseBytes reads one byte at a time until the second 0xFF and
 * returns only the payload bytes. It throws if the stream ends early or if a marker byte appears
 * where it is not allowed.
 */
package org.quavilia.taxi42.mobile.driver.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZeroFFConnection extends Connection {

    ZeroFFConnection(ServerAddress serverAddress, int connectTimeout) {
        super(serverAddress, connectTimeout);
    }

    @Override
    protected byte[] prepareRequestBytes(String requestString) throws IOException {
        // Returns null for empty input; Connection.send returns before reaching here when the
        // request is empty.
        if (requestString == null || requestString.isEmpty()) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(0x00);
        byteArrayOutputStream.write(0x00);
        byteArrayOutputStream.write(requestString.getBytes("UTF-8"));
        // 0xFF never occurs in UTF-8 output, so the end marker cannot clash with bytes of the
        // text.
        byteArrayOutputStream.write(0xFF);
        byteArrayOutputStream.write(0xFF);
        byteArrayOutputStream.flush();
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    protected byte[] extractResponseBytes(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int zeroCounter = 0, ffCounter = 0, payloadCounter = 0;
        // Example: 00 00 41 42 FF FF returns 41 42, while 00 00 FF throws because no payload comes
        // before the FF.
        while (ffCounter != 2) {
            int ir = is.read();
            if (ir < 0) {
                throw new IOException("Connection closed by server (-1 from input stream)");
            }
            // Zeros are accepted only as the leading marker, at most two of them, before any
            // payload byte.
            if (ir == 0x00) {
                if (payloadCounter > 0) {
                    throw new IllegalStateException("Zero bytes in the valuable response bytes");
                }
                if (++zeroCounter > 2) {
                    throw new IllegalStateException("Invalid zero bytes (>2) sequence from input stream");
                }
                continue;
            }
            if (ir == 0xFF) {
                // An FF counts toward the end marker only once at least one payload byte has been
                // read.
                if (payloadCounter == 0) {
                    throw new IllegalStateException("FF bytes without no valuable bytes");
                }
                if (++ffCounter > 2) {
                    throw new IllegalStateException("Invalid ff bytes sequence (>2) from input stream");
                }
                continue;
            }
            payloadCounter++;
            os.write(ir);
        }
        return os.toByteArray();
    }
}
