/*
 * Carries a list of DistributedCall entries as orders beside the shared Response fields; getOrders
 * returns that same list, not a copy.
 */
package org.quavilia.taxi42.mobile.driver.commands;

import java.util.List;

import org.quavilia.taxi42.common.DistributedCall;

public class DistributedOrdersListReponse extends Response {

	protected List<DistributedCall> orders;

	public List<DistributedCall> getOrders() {
		return orders;
	}
	
	
}
