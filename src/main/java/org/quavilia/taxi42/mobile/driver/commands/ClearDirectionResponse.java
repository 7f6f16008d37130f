/*
 * Adds one flag to Response.
 */
package org.quavilia.taxi42.mobile.driver.commands;

public class ClearDirectionResponse extends Response {

	/**
	 * The field is a primitive boolean, so it reads false unless it is set.
	 */
	protected boolean autoClose;

	public boolean isAutoClose() {
		return autoClose;
	}
	
	
}
