package org.quavilia.taxi42.common;

/**
 * A bank card saved for acquiring payments: its binding id, masked number and expiry date.
 */
public class AcquiringBinding {
	private String bindingId;
	private String maskedPan;
	private String expiryDate;

	public String getBindingId() {
		return bindingId;
	}

	public void setBindingId(String bindingId) {
		this.bindingId = bindingId;
	}

	public String getMaskedPan() {
		return maskedPan;
	}

	public void setMaskedPan(String maskedPan) {
		this.maskedPan = maskedPan;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
}
