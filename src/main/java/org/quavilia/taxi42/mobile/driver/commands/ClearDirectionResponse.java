package org.quavilia.taxi42.mobile.driver.commands;

public class ClearDirectionResponse extends Response {

	/**
	 * A Java boolean field, so it reads false whenever it is never assigned.
	 */
	protected boolean autoClose;

	public boolean isAutoClose() {
		return autoClose;
	}
	
	
}
