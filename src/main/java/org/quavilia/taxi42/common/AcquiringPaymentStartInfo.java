/*
 * Holds the values needed to start one payment: a binding id, an amount and four related strings.
 * The constructor sets all six once and does no checks, so any string may be null, and there are
 * only getters.
 */
package org.quavilia.taxi42.common;

public class AcquiringPaymentStartInfo {
	private String bindingId;
	private double amount;
	private String redirectUrl;
	private String paReq;
	private String termUrl;
	private String md;

	public AcquiringPaymentStartInfo(String bindingId, double amount,
			String redirectUrl, String paReq, String termUrl, String md) {
		this.bindingId = bindingId;
		this.amount = amount;
		this.redirectUrl = redirectUrl;
		this.paReq = paReq;
		this.termUrl = termUrl;
		this.md = md;
	}

	public String getBindingId() {
		return bindingId;
	}

	public double getAmount() {
		return amount;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public String getPaReq() {
		return paReq;
	}

	public String getTermUrl() {
		return termUrl;
	}

	public String getMd() {
		return md;
	}
}
