/*
 * Estimates the offset between the local clock and a server clock from one exchange. A is when the
 * request was sent and B is when the response arrived, both local; X and Y are when the server
 * received and sent, in server time. -1 marks an unset value, and getShift refuses to work until
 * inited sees all four set. Subtracting the shift from a local time gives the matching server
 * time.
 */
package org.quavilia.taxi42.common.protocol;

import java.util.Date;

public class TimeShift {

    /**
     * -1 is the unset sentinel. Any value above -1, including 0, counts as set.
     */
    private long requestSent = -1;
    private long responseReceived = -1;
    private long serverReceived = -1;
    private long serverSent = -1;


    public TimeShift() {
    }

    public TimeShift(long requestSent, long responseReceived, long serverReceived, long serverSent) {
        this.requestSent = requestSent;
        this.responseReceived = responseReceived;
        this.serverReceived = serverReceived;
        this.serverSent = serverSent;
    }

    public long getA() {
        return requestSent;
    }

    public void setA(long requestSent) {
        this.requestSent = requestSent;
    }

    public long getB() {
        return responseReceived;
    }

    public void setB(long responseReceived) {
        this.responseReceived = responseReceived;
    }

    public long getX() {
        return serverReceived;
    }

    public void setX(long serverReceived) {
        this.serverReceived = serverReceived;
    }

    public long getY() {
        return serverSent;
    }

    public void setY(long serverSent) {
        this.serverSent = serverSent;
    }

    public long getShift() {
        // Calling getShift before all four timestamps are set throws instead of returning a value
        // built from -1 sentinels.
        if (!inited()) {
            throw new IllegalStateException("Time shift not inited");
        }
        // server send time plus half of the network round trip (excluding server processing time)
        return this.responseReceived - (this.serverSent + ((this.responseReceived - this.requestSent) - (this.serverSent - this.serverReceived)) / 2);
    }

    public boolean inited() {
        return requestSent > -1
                && responseReceived > -1
                && serverReceived > -1
                && serverSent > -1;
    }

    public static void main(String[] args) {
        System.out.println("Driver dt: " + new Date(1420070517876l));
        System.out.println("Server dt: " + new Date(1588041249668l));

        // Prints A - shift = 1588041249618, which is X - 50: the server time estimated for the
        // moment the request was sent.
        TimeShift timeShift = new TimeShift(1420070517876l, 1420070518611l, 1588041249668l, 1588041250303l);
        System.out.println(timeShift.requestSent - timeShift.getShift());

    }

}
