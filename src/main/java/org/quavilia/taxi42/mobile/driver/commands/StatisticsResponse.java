/*
 * Holds an array of strings beside the Response fields.
 */
package org.quavilia.taxi42.mobile.driver.commands;

public class StatisticsResponse extends Response {
	
	/**
	 * C-style array syntax, so the type is String[], and the getter returns the array itself.
	 */
	protected String items[];

	public String[] getItems() {
		return items;
	}
	

	
}
