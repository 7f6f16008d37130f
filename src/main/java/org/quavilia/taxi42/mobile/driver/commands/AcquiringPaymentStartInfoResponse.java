/*
 * Adds one AcquiringPaymentStartInfo to the shared Response fields, and the getter returns null
 * until that field is set.
 */
package org.quavilia.taxi42.mobile.driver.commands;

import org.quavilia.taxi42.common.AcquiringPaymentStartInfo;

public class AcquiringPaymentStartInfoResponse extends Response {

	protected AcquiringPaymentStartInfo acquiringPaymentStartInfo;

	public AcquiringPaymentStartInfo getAcquiringPaymentStartInfo() {
		return acquiringPaymentStartInfo;
	}

}
