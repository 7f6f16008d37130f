/*
 * Turns a String body into one typed value for each method. No method takes anything besides the
 * body, so any context must already be in the text. Three of the results match the types of
 * Response fields: parseState returns the DriverState, and parseTaximeterParams and
 * parseRangeCoefficientsSet return the other two optional values.
 */
package org.quavilia.taxi42.mobile.driver.commands;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quavilia.taxi42.common.AcquiringBinding;
import org.quavilia.taxi42.common.AcquiringPaymentStartInfo;
import org.quavilia.taxi42.common.AndroidNavigationMethod;
import org.quavilia.taxi42.common.Distance;
import org.quavilia.taxi42.common.DistributedCall;
import org.quavilia.taxi42.common.DriverComissionPeriod;
import org.quavilia.taxi42.common.Notification;
import org.quavilia.taxi42.common.OrderPriceAddon;
import org.quavilia.taxi42.common.PriorityBuyParams;
import org.quavilia.taxi42.common.RangeCoefficientSet;
import org.quavilia.taxi42.common.TaximeterParams;
import org.quavilia.taxi42.common.cargo.rating.DriverRatingInfo;
import org.quavilia.taxi42.common.cargo.rating.RatingLevelInfo;
import org.quavilia.taxi42.common.protocol.TimeShift;
import org.quavilia.taxi42.mobile.driver.DriverState;

public interface ServerResponseDeserializer {

	TimeShift parseTimeShift(String body);

	List<RatingLevelInfo> parseCargoRatingLevelInfos(String body);

	DriverRatingInfo parseCargoDriverRatingInfo(String body);

	List<DriverComissionPeriod> parseDriverComissionPeriods(String body);

	Distance parseDistance(String body);

	/**
	 * Returns the same integer-to-string map shape as the classifier maps in
	 * GetStateAndClassifiersResponse and SimpleClassifierResponse.
	 */
	Map<Integer, String> parseCommonList(String body);

	/**
	 * Announcements come back as Notification objects, the same element type that
	 * NotificationsResponse holds.
	 */
	List<Notification> parseAnnouncements(String body);

	/**
	 * The nested map shape matches getOrderPriceAddonsPrices in GetStateAndClassifiersResponse.
	 */
	Map<Integer, Map<Integer, Integer>> parseOrderPriceAddonsPrices(String body);

	List<OrderPriceAddon> parseOrderPriceAddons(String body);

	TaximeterParams parseTaximeterParams(String body);

	PriorityBuyParams parsePriorityBuyParams(String body);

	RangeCoefficientSet parseRangeCoefficientsSet(String body);

	DriverState parseState(String body);

	List<DistributedCall> parseDistributedCalls(String body);

	/**
	 * The element types match the lists held by AcquiringBindingsResponse and the value held by
	 * AcquiringPaymentStartInfoResponse.
	 */
	List<AcquiringBinding> parseAcquiringBindings(String body);

	AcquiringPaymentStartInfo parseAcquiringPaymentStartInfo(String body);

	Set<String> parseForbiddenPackageNames(String body);

	List<AndroidNavigationMethod> parseNavigationMethods(String body);

	
}
