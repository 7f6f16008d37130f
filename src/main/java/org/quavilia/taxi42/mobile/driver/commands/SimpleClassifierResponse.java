/*
 * Carries one integer-to-string map beside the shared Response fields; getClassifier returns that
 * map itself, or null.
 */
package org.quavilia.taxi42.mobile.driver.commands;

import java.util.Map;

public class SimpleClassifierResponse extends Response {
	
	protected Map<Integer, String> classifier;

	public Map<Integer, String> getClassifier() {
		return classifier;
	}
	
}
