/*
 * Callbacks for when a command starts, named by a string, and for when it finishes with its
 * Response.
 */
package org.quavilia.taxi42.mobile.driver.commands;

public interface CommandListener {
	
	void commandStarted(String command);
	void commandFinished(Response response);
	
}
