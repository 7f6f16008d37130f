/*
 * Uses the same two-byte 0 and -1 framing as BufferHandler. extractMessage expects the buffer to
 * begin with a frame. It decodes the first complete frame into message, shifts the rest of the
 * buffer to the front, zero-fills the freed tail and returns how many bytes it consumed.
 * messageToBytes builds a frame.
 */
package org.quavilia.taxi42.common.protocol;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public class BufferUtils {

    public static final byte START_PACKET_BYTE = (byte) 0;
    public static final byte END_PACKET_BYTE = (byte) -1;
    public static final byte[] START_PACKET = new byte[]{START_PACKET_BYTE, START_PACKET_BYTE};
    public static final byte[] END_PACKET = new byte[]{END_PACKET_BYTE, END_PACKET_BYTE};

    /**
     * @param buf
     * @param message receiving message
     * @return position to drop received buffer
     */
    public static int extractMessage(byte[] buf, StringBuffer message) {

        // The builder is cleared first, so an empty message together with a return of 0 means no
        // complete frame was found yet.
        message.setLength(0);

        int lastReadPos = 0;

        // The whole array is scanned, not a filled length. This works because freed space is
        // zero-filled and zeros never form an end marker.
        for (int pos = 0; pos <= buf.length - END_PACKET.length; pos++) {
            boolean currentPacketEnd = buf[pos] == END_PACKET_BYTE;
            if (currentPacketEnd) {
                boolean endPacketRead = true;
                for (int endPacketByteIndex = 0; endPacketByteIndex < END_PACKET.length; endPacketByteIndex++) {
                    if (buf[pos + endPacketByteIndex] != END_PACKET_BYTE) endPacketRead = false;
                }
                if (endPacketRead) {
                    // The frame is taken to begin at index 0. The first START_PACKET.length bytes
                    // are skipped when decoding, without being checked.
                    byte[] bytesPacket = new byte[pos + END_PACKET.length];
                    System.arraycopy(buf, 0, bytesPacket, 0, bytesPacket.length);
                    lastReadPos = pos + END_PACKET.length;
                    for (int i = 0; i < lastReadPos; i++) {
                        buf[i] = START_PACKET_BYTE;
                    }

                    // Example: buf of length 8 {0,0,'o','k',-1,-1,'z',0} has its end at pos 4, so
                    // lastReadPos is 6. The copy moves 'z',0 to indices 0 and 1, indices 2 to 7
                    // become 0, message becomes "ok" and 6 is returned.
                    System.arraycopy(buf, lastReadPos, buf, 0, buf.length - lastReadPos);

                    for (int i = buf.length - lastReadPos; i < buf.length; i++) {
                        buf[i] = START_PACKET_BYTE;
                    }

                    try {
                        // "UTF8" is an accepted Java alias for UTF-8. If decoding fails, the bytes
                        // are still consumed and message stays empty.
                        message.append(new String(bytesPacket, START_PACKET.length, bytesPacket.length - START_PACKET.length - END_PACKET.length, "UTF8"));
                    } catch (UnsupportedEncodingException ignore) {
                    }

                    break;
                }
            }

        }


        return lastReadPos;
    }

    public static byte[] messageToBytes(String message) {

        byte[] result = null;

        try {
            byte[] bytes = message.getBytes("UTF-8");
            result = new byte[bytes.length + START_PACKET.length + END_PACKET.length];
            for (int i = 0; i < START_PACKET.length; i++) {
                result[i] = START_PACKET[i];
            }

            for (int i = 0; i < bytes.length; i++) {
                result[START_PACKET.length + i] = bytes[i];
            }
            for (int i = 0; i < END_PACKET.length; i++) {
                result[START_PACKET.length + i + bytes.length] = END_PACKET[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }


    public static void main(String[] args) {
        // Standalone check of DecimalFormat with a comma decimal separator; for 0 the pattern
        // "####.##" prints "0".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        NumberFormat format = new DecimalFormat("####.##", symbols);
        System.out.println(format.format(0l));
    }

}
