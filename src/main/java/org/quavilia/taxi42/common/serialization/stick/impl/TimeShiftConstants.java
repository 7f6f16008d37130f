/*
 * Keys under which the four long values of a time shift are stored.
 */
package org.quavilia.taxi42.common.serialization.stick.impl;

/**
 * Constants for time shift.
 */
public interface TimeShiftConstants {

    String A  = "a";
    String B  = "b";
    String X  = "x";
    String Y  = "y";

}
