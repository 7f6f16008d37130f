/*
 * Base result type that every response class here extends. It may carry a driver state, a
 * Throwable, taximeter parameters and a range coefficient set, and each of these is optional and
 * independent of the others.
 */
package org.quavilia.taxi42.mobile.driver.commands;

import org.quavilia.taxi42.common.RangeCoefficientSet;
import org.quavilia.taxi42.common.TaximeterParams;
import org.quavilia.taxi42.mobile.driver.DriverState;

public class Response {

	protected DriverState driverState;

	protected Throwable exception;

	protected TaximeterParams taximeterParams;
	
	protected RangeCoefficientSet rangeCoefficientsSet;
	
	public DriverState getDriverState() {
		return driverState;
	}

	/**
	 * Each has-method only tests its field for null, so a value counts as present as soon as any
	 * object is stored.
	 */
	public boolean hasState() {
		return driverState != null;
	}

	public Throwable getException() {
		return exception;
	}

	/**
	 * Returns true whenever a Throwable is stored, whatever the other fields hold.
	 */
	public boolean hasException() {
		return exception != null;
	}

	public TaximeterParams getTaximeterParams() {
		return taximeterParams;
	}

	public boolean hasTaximeterParams() {
		return taximeterParams != null;
	}

	public RangeCoefficientSet getRangeCoefficientsSet() {
		return rangeCoefficientsSet;
	}

	public boolean hasRangeCoefficientSet(){
		return rangeCoefficientsSet != null;
	}

}
