/*
 * Carries an activity class, intent flags and the finishStarter flag, all set once in a
 * constructor and read through getters; toString lists the three values.
 */
package org.quavilia.taxi42.mobile.driver.ui;

public class IntentInfo {
    private Class cls;

    private int flags;
    private boolean finishStarter;

    public IntentInfo(Class cls, int flags, boolean finishStarter) {
        this.cls = cls;
        this.flags = flags;
        this.finishStarter = finishStarter;
    }

    /**
     * finishStarter defaults to false here.
     */
    public IntentInfo(Class cls, int flags) {
        this(cls, flags, false);
    }


    public Class getCls() {
        return cls;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isFinishStarter() {
        return finishStarter;
    }

    @Override
    public String toString() {
        return "IntentInfo{" +
                "cls=" + cls +
                ", flags=" + flags +
                ", finishStarter=" + finishStarter +
                '}';
    }
}
