/*
 * Holds driver commission periods on top of Response.
 */
package org.quavilia.taxi42.mobile.driver.commands;

import java.util.List;

import org.quavilia.taxi42.common.DriverComissionPeriod;

public class DriverComissionPeriodsResponse extends Response {

	protected List<DriverComissionPeriod> driverComissionPeriods;

	/**
	 * Returns the stored list itself, or null if no list was ever assigned.
	 */
	public List<DriverComissionPeriod> getDriverComissionPeriods() {
		return driverComissionPeriods;
	}
	
	
}
