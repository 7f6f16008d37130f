/*
 * Holds two fixed intercity distance limits; the maximum of 100 equals twenty steps of 5.
 */
package org.quavilia.taxi42.common;

public class DistributionConstants {
	public static final int INTERCITY_DISTANCE_STEP = 5;
	public static final int MAX_INTERCITY_DISTANCE = 100;
}
