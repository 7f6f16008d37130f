/*
 * Carries a list of acquiring bindings beside the shared Response fields; the list stays null
 * until it is assigned.
 */
package org.quavilia.taxi42.mobile.driver.commands;

import java.util.List;

import org.quavilia.taxi42.common.AcquiringBinding;

public class AcquiringBindingsResponse extends Response {

	protected List<AcquiringBinding> acquiringBindings;
	
	public List<AcquiringBinding> getAcquiringBindings() {
		return acquiringBindings;
	}

}
