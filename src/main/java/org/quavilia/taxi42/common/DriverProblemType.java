/*
 * Three problem levels, each holding a fixed id: 0, 2 and 3, with none using 1.
 */
package org.quavilia.taxi42.common;

public enum DriverProblemType {
    NO_PROBLEM(0),
    RESOLVABLE_BLOCKING(2),
    BLOCKING(3);

    private int id;

    DriverProblemType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
