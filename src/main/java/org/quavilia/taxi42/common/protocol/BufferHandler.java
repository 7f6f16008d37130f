/*
 * Frames text as UTF-8 bytes between a start marker of two 0 bytes and an end marker of two -1
 * bytes. stringToBytes builds one frame. extractParamsFromBuffer returns the payload of the first
 * complete frame within bufferSize and moves the remaining bytes down over it. UTF-8 never
 * produces the byte 0xFF, so an end marker cannot appear inside a payload.
 */
package org.quavilia.taxi42.common.protocol;

public class BufferHandler {

    public static final byte BEGIN_PACKET_BYTE = (byte) 0;
    public static final byte END_PACKET_BYTE = (byte) -1;
    public static final byte[] BEGIN_PACKET = new byte[]{BEGIN_PACKET_BYTE, BEGIN_PACKET_BYTE};
    public static final byte[] END_PACKET = new byte[]{END_PACKET_BYTE, END_PACKET_BYTE};

    /**
     * @param buffer
     * @param bufferSize bufferSize <= buffer.length
     * @return extracted params and removed params from buffers
     */
    public static byte[] extractParamsFromBuffer(byte[] buffer, int bufferSize) {

        boolean startInserted = false;
        int startIndex = 0;
        // Finds the first pair of 0 bytes at or before bufferSize - 2; bytes before it stay in the
        // buffer.
        for (; startIndex <= bufferSize - BEGIN_PACKET.length; startIndex++) {
            for (int i = 0; i < BEGIN_PACKET.length; i++) {
                if (buffer[startIndex + i] == BEGIN_PACKET[i]) startInserted = true;
                else {
                    startInserted = false;
                    break;
                }
            }
            if (startInserted) {
                break;
            }
        }

        int endIndex = 0;
        boolean endInserted = false;

        if (startInserted) {

            // The search may start at startIndex itself because 0 and -1 marker bytes can never
            // match each other.
            for (endIndex = startIndex; endIndex <= bufferSize - END_PACKET.length; endIndex++) {
                for (int i = 0; i < END_PACKET.length; i++) {
                    if (buffer[endIndex + i] == END_PACKET[i]) {
                        endInserted = true;
                    } else {
                        endInserted = false;
                        break;
                    }
                }
                if (endInserted) {
                    break;
                }
            }
        }

        byte[] result = null;

        // If either marker is missing, the result is null and the buffer is left unchanged, so the
        // caller can append more bytes and try again.
        if (startInserted && endInserted) {

            // Example: buffer {0,0,'h','i',-1,-1,'x'} with bufferSize 7 gives startIndex 0 and
            // endIndex 4, so paramLength is 4 - 2 = 2 and the result is "hi".
            int paramLength = endIndex - (startIndex + BEGIN_PACKET.length);
            result = new byte[paramLength];
            System.arraycopy(buffer, startIndex + BEGIN_PACKET.length, result, 0, paramLength);
            int nonRead = 0;

            // The tail after the end marker moves down to startIndex, so in the example 'x' lands
            // at index 0. The caller must shrink its own size by endIndex + 2 - startIndex (6
            // here, leaving 1), because slots past the moved tail keep their old bytes.
            for (int i = endIndex + END_PACKET.length; i < bufferSize; i++) {
                buffer[startIndex + nonRead] = buffer[i];
                nonRead++;
            }
        }


        return result;
    }


    public static byte[] stringToBytes(String param) {

        byte[] result = null;

        try {
            byte[] bytes = param.getBytes("UTF-8");
            // The frame is the payload length plus two start bytes and two end bytes.
            result = new byte[bytes.length + BEGIN_PACKET.length + END_PACKET.length];
            for (int i = 0; i < BEGIN_PACKET.length; i++) {
                result[i] = BEGIN_PACKET[i];
            }

            for (int i = 0; i < bytes.length; i++) {
                result[BEGIN_PACKET.length + i] = bytes[i];
            }
            for (int i = 0; i < END_PACKET.length; i++) {
                result[BEGIN_PACKET.length + i + bytes.length] = END_PACKET[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

}
