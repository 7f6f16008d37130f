/*
 * Builds the full DriverState from one flat Message. Dozens of optional keys are copied into
 * setters, then three nested deserializers read their own keys from the same message to attach
 * taximeter parameters, range coefficients and a direction. A field is set only when its key is
 * present and non-empty, except the reserved-order flag, which is always assigned. A malformed
 * integer, long or float throws out of fromMessage, so no partial state is returned; a null
 * message returns null.
 */
package org.quavilia.taxi42.mobile.driver.commands.stick;

import java.util.HashSet;
import java.util.Set;

import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.serialization.stick.BaseDeserializer;
import org.quavilia.taxi42.common.serialization.stick.impl.RangeCoefficientSetDeserializer;
import org.quavilia.taxi42.common.serialization.stick.impl.TaximeterParamsDeserializer;
import org.quavilia.taxi42.mobile.driver.DriverState;

public class StateDeserializer extends BaseDeserializer<DriverState> {
	
	/**
	 * These nested deserializers are static and shared by every call on every StateDeserializer
	 * instance.
	 */
	private final static TaximeterParamsDeserializer taximeterParamsDeserializer = new TaximeterParamsDeserializer();
	private final static RangeCoefficientSetDeserializer rangeCoefficientSetDeserializer = new RangeCoefficientSetDeserializer();
	private final static DirectionDeserializer directionDeserializer = new DirectionDeserializer();

	@Override
	public DriverState fromMessage(Message message) {
		if(message == null) {
			return null;
		}
		
		// The state is created up front, so any subset of keys yields a usable result with the
		// missing fields left at DriverState defaults.
		DriverState res = new DriverState();
		
		String stateStr = message.get("st");
		
		if(stateStr != null && !stateStr.isEmpty()) {
			// Like each numeric key here, st is parsed with no catch: "3" sets 3, while "3.0"
			// throws NumberFormatException and aborts the whole state.
			res.setState(Integer.parseInt(stateStr));
		}
		
		String placeNumStr = message.get("pln");
		
		if(placeNumStr != null && !placeNumStr.isEmpty()) {
			res.setPlaceNum(Integer.parseInt(placeNumStr));
		}
		
		String placeNum2Str = message.get("pln2");
		
		if(placeNum2Str != null && !placeNum2Str.isEmpty()) {
			res.setPlaceNum2(Integer.parseInt(placeNum2Str));
		}
		
		String placeStr = message.get("pl");
		
		if(placeStr != null && !placeStr.isEmpty()) {
			// Text fields such as place, destination and remark are copied verbatim; an empty
			// string is treated like absence, so it cannot clear a value.
			res.setPlace(placeStr);
		}
		
		String placeToStr = message.get("plto");
		
		if(placeToStr != null && !placeToStr.isEmpty()) {
			res.setPlaceTo(placeToStr);
		}
		
		String remarkStr = message.get("r");
		
		if(remarkStr != null && !remarkStr.isEmpty()) {
			res.setRemark(remarkStr);
		}
		
		String creditModeStr = message.get("cr");
		
		if(creditModeStr != null && !creditModeStr.isEmpty()) {
			res.setCreditMode(Integer.parseInt(creditModeStr));
		}
		
		String timeStr = message.get("t");
		
		if(timeStr != null && !timeStr.isEmpty()) {
			// Times and the command mask are parsed as long, so values past 2147483647 are
			// accepted.
			res.setTime(Long.parseLong(timeStr));
		}
		
		String confirmOrderTimeStr = message.get("cot");
		
		if(confirmOrderTimeStr != null && !confirmOrderTimeStr.isEmpty()) {
			res.setConfirmOrderTime(Long.parseLong(confirmOrderTimeStr));
		}
		
		String startClientWaitingTimeStr = message.get("scwt");
		
		if(startClientWaitingTimeStr != null && !startClientWaitingTimeStr.isEmpty()) {
			res.setStartClientWaitingTime(Long.parseLong(startClientWaitingTimeStr));
		}
		
		String workTimeStr = message.get("wt");
		
		if(workTimeStr != null && !workTimeStr.isEmpty()) {
			res.setWorkTime(Long.parseLong(workTimeStr));
		}
		
		String priceStr = message.get("rp");
		
		if(priceStr != null && !priceStr.isEmpty()) {
			res.setPrice(Integer.parseInt(priceStr));
		}
		
		String distributedCallsCountStr = message.get("dc");
		
		if(distributedCallsCountStr != null && !distributedCallsCountStr.isEmpty()) {
			res.setDistributedCallsCount(Integer.parseInt(distributedCallsCountStr));
		}
		
		String distributedForeignCallsCountStr = message.get("dcf");
		
		if(distributedForeignCallsCountStr != null && !distributedForeignCallsCountStr.isEmpty()) {
			res.setDistributedForeignCallsCount(Integer.parseInt(distributedForeignCallsCountStr));
		}

		String commandMaskStr = message.get("cmsk");
		
		if(commandMaskStr != null && !commandMaskStr.isEmpty()) {
			res.setCommandMask(Long.parseLong(commandMaskStr));
		}
		
		String my99Str = message.get("m99");
		
		if(my99Str != null && !my99Str.isEmpty()) {
			// Boolean keys are true only for exactly "1"; any other non-empty text sets false, and
			// an absent key leaves the default.
			res.setMy99("1".equals(my99Str));
		}
		
		String has99Str = message.get("has99");
		
		if(has99Str != null && !has99Str.isEmpty()) {
			res.setHas99("1".equals(has99Str));
		}
		
		String balanceStr = message.get("balance");
		
		if(balanceStr != null && !balanceStr.isEmpty()) {
			// Balance and client discount are parsed as float and accept text such as "150.25",
			// while the bonus balance is an integer and rejects it.
			res.setBalance(Float.parseFloat(balanceStr));
		}
		
		String bonusBalanceStr = message.get("b-balance");
		
		if(bonusBalanceStr != null && !bonusBalanceStr.isEmpty()) {
			res.setBonusBalance(Integer.parseInt(bonusBalanceStr));
		}
		
		String latStr = message.get("lat");
		
		if(latStr != null && !latStr.isEmpty()) {
			res.setLat(Double.parseDouble(latStr));
		}
		
		String lonStr = message.get("lon");
		
		if(lonStr != null && !lonStr.isEmpty()) {
			res.setLon(Double.parseDouble(lonStr));
		}
		
		String destLatStr = message.get("dlat");
		
		if(destLatStr != null && !destLatStr.isEmpty()) {
			res.setDestLat(Double.parseDouble(destLatStr));
		}
		
		String destLonStr = message.get("dlon");
		
		if(destLonStr != null && !destLonStr.isEmpty()) {
			res.setDestLon(Double.parseDouble(destLonStr));
		}
		
		String priceAddonsStr = message.get("price-addons");
		
		if(priceAddonsStr != null && !priceAddonsStr.isEmpty()) {
			// The list is split on commas with any surrounding whitespace, so "3, 1 ,3" gives the
			// tokens "3", "1" and "3"; an empty token, as in "1,,2", makes parseInt throw.
			String[] priceAddonsIdsStr = priceAddonsStr.split("\\s*,\\s*");
			int i = 0;
			// The HashSet drops duplicates before the array is sized, so the example above yields
			// a two-element array whose order follows the set's iteration, not the input.
			Set<Integer> priceAddonSet = new HashSet<Integer>();
			for(String priceAddonStr : priceAddonsIdsStr) {
				priceAddonSet.add(Integer.parseInt(priceAddonStr));
			}
			
			// Sizing the array from the set rather than the token count keeps the counter i within
			// bounds.
			int[] priceAddons = new int[priceAddonSet.size()];
			
			for(int priceAddonId : priceAddonSet) {
				priceAddons[i] = priceAddonId;
				i++;
			}
			
			res.setPriceAddons(priceAddons);
		}
		
		String bonusesStr = message.get("bns");
		
		if(bonusesStr != null && !bonusesStr.isEmpty()) {
			res.setBonuses(Integer.parseInt(bonusesStr));
		}
		
		String messageStr = message.get("m");
		
		if(messageStr != null && !messageStr.isEmpty()) {
			res.setMessage(messageStr);
		}
		
		String newAnnouncementsCountStr = message.get("anncnt");
		
		if(newAnnouncementsCountStr != null && !newAnnouncementsCountStr.isEmpty()) {
			res.setNewAnnouncementsCount(Integer.parseInt(newAnnouncementsCountStr));
		}
		
		String overPriceStr = message.get("op");
		
		if(overPriceStr != null && !overPriceStr.isEmpty()) {
			// Overprice and service overprice must be whole numbers; "50.5" throws.
			res.setOverPrice(Integer.parseInt(overPriceStr));
		}
		
		String serviceOverpriceStr = message.get("sop");
		
		if(serviceOverpriceStr != null && !serviceOverpriceStr.isEmpty()) {
			res.setServiceOverprice(Integer.parseInt(serviceOverpriceStr));
		}
		
		String serviceIdStr = message.get("sid");
		
		if(serviceIdStr != null && !serviceIdStr.isEmpty()) {
			res.setServiceId(Integer.parseInt(serviceIdStr));
		}
		
		String clientOrderDiscountStr = message.get("cldscnt");
		
		if(clientOrderDiscountStr != null && !clientOrderDiscountStr.isEmpty()) {
			res.setClientOrderDiscount(Float.parseFloat(clientOrderDiscountStr));
		}
		
		String lightStr = message.get("il");
		
		if(lightStr != null && !lightStr.isEmpty()) {
			res.setLight("1".equals(lightStr));
		}
		
		String placeNumRepeatStr = message.get("pln");
		
		if(placeNumRepeatStr != null && !placeNumRepeatStr.isEmpty()) {
			res.setPlaceNum(Integer.parseInt(placeNumRepeatStr));
		}

		String cargoStr = message.get("crg");
		
		if(cargoStr != null && !cargoStr.isEmpty()) {
			res.setCargo(cargoStr);
		}
		
		String cargoIdStr = message.get("ctid");
		
		if(cargoIdStr != null && !cargoIdStr.isEmpty()) {
			res.setCargoId(Integer.parseInt(cargoIdStr));
		}
		
		String cargoCarTypeIdStr = message.get("ctpid");
		
		if(cargoCarTypeIdStr != null && !cargoCarTypeIdStr.isEmpty()) {
			res.setCargoCarTypeId(Integer.parseInt(cargoCarTypeIdStr));
		}
		
		String cargoCarClassIdStr = message.get("cclid");
		
		if(cargoCarClassIdStr != null && !cargoCarClassIdStr.isEmpty()) {
			res.setCargoCarClassId(Integer.parseInt(cargoCarClassIdStr));
		}
		
		String orderIdStr = message.get("oid");
		
		if(orderIdStr != null && !orderIdStr.isEmpty()) {
			// Order and next-order ids must be integers; an absent key leaves the DriverState
			// default.
			res.setOrderId(Integer.parseInt(orderIdStr));
		}
		
		String nextOrderIdStr = message.get("noid");
		
		if(nextOrderIdStr != null && !nextOrderIdStr.isEmpty()) {
			res.setNextOrderId(Integer.parseInt(nextOrderIdStr));
		}
		
		String taxStr = message.get("tax");
		
		if(taxStr != null && !taxStr.isEmpty()) {
			res.setTaximeter("1".equals(taxStr));
		}
		
		String addressDistanceStr = message.get("addr-dist");

		if(addressDistanceStr != null && !addressDistanceStr.isEmpty()) {
			// These keys go through the inherited asNumber helper and are narrowed with intValue
			// or floatValue instead of being parsed directly.
			res.setAddressDistance(asNumber(addressDistanceStr).intValue());
		}

		String reservedOrdersCountStr = message.get("rsvc");

		if(reservedOrdersCountStr != null && !reservedOrdersCountStr.isEmpty()) {
			res.setReservedOrdersCount(asNumber(reservedOrdersCountStr).intValue());
		}
		
		String reservedOrderStr = message.get("rsvo");
		
		// Unlike the other fields, this flag is assigned on every call: an absent key or any value
		// other than "1" gives false.
		res.setReservedOrder("1".equals(reservedOrderStr));
		
		String serviceTaxStr = message.get("stax");
		
		// This check trims first, so a whitespace-only value such as "  " is skipped before it
		// reaches asNumber.
		if(serviceTaxStr != null && !serviceTaxStr.trim().isEmpty()) {
			res.setServiceTax(asNumber(serviceTaxStr).floatValue());
		}
		
		String farawayPriceStr = message.get("fwp");
		 
		if(farawayPriceStr != null && !farawayPriceStr.trim().isEmpty()) {
			res.setFarawayPrice(asNumber(farawayPriceStr).intValue());
		}
		
		// Each nested deserializer gets the whole message and reads its own keys from it; its
		// result is stored even when null, and DirectionDeserializer returns null unless all three
		// of its keys are present.
		res.setTaximeterParams(taximeterParamsDeserializer.fromMessage(message));
		res.setRangeCoefficients(rangeCoefficientSetDeserializer.fromMessage(message));
		res.setDirection(directionDeserializer.fromMessage(message));
		
		return res;
	}
}
