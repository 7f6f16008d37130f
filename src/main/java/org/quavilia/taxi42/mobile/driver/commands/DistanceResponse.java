/*
 * Adds one Distance value to the shared Response fields; the value stays null until it is set.
 */
package org.quavilia.taxi42.mobile.driver.commands;

import org.quavilia.taxi42.common.Distance;

public class DistanceResponse extends Response {
	
	protected Distance distance;

	public Distance getDistance() {
		return distance;
	}
	
	
}
