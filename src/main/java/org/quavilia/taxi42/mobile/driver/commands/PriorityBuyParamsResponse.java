/*
 * Wraps one PriorityBuyParams value with the shared Response fields; the value is null until it is
 * set.
 */
package org.quavilia.taxi42.mobile.driver.commands;

import org.quavilia.taxi42.common.PriorityBuyParams;

public class PriorityBuyParamsResponse extends Response {
	
	protected PriorityBuyParams priorityBuyParams;

	public PriorityBuyParams getPriorityBuyParams() {
		return priorityBuyParams;
	}
	
	
}
