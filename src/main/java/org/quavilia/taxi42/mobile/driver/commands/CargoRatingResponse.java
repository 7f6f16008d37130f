/*
 * Holds cargo rating data beside the shared Response fields: a list of rating levels and the
 * driver's own rating info.
 */
package org.quavilia.taxi42.mobile.driver.commands;

import java.util.List;

import org.quavilia.taxi42.common.cargo.rating.DriverRatingInfo;
import org.quavilia.taxi42.common.cargo.rating.RatingLevelInfo;

public class CargoRatingResponse extends Response {
	
	protected List<RatingLevelInfo> ratingLevelInfos;
	protected DriverRatingInfo driverRatingInfo;
	/**
	 * Both getters return the stored references, so a caller who changes the list also changes
	 * this response.
	 */
	public List<RatingLevelInfo> getRatingLevelInfos() {
		return ratingLevelInfos;
	}
	public DriverRatingInfo getDriverRatingInfo() {
		return driverRatingInfo;
	}
	
	
}
