/*
 * Four device states with int codes 0 to 3, plus a lookup from a code back to its state.
 */
package org.quavilia.taxi42.common;

public enum MobileDeviceState {
    UNKNOWN(0),
    SCREEN_OFF(1),
    APPLICATION_BACKGROUND(2),
    APPLICATION_FOREGROUND(3);

    int state;

    MobileDeviceState(int state) {
        this.state = state;
    }

    /**
     * Scans values() in order. A code with no match, such as 7, falls back to UNKNOWN, the same
     * result as code 0.
     */
    public static MobileDeviceState byState(int state) {
        for(MobileDeviceState s : values()){
            if(s.getState() == state){
                return s;
            }
        }

        return UNKNOWN;
    }

    public int getState() {
        return state;
    }
}
