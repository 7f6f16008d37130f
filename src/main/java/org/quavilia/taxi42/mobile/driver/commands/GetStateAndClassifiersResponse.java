/*
 * Gathers the driver state together with lookup data: five integer-to-string maps, the navigation
 * methods, the price add-ons and the add-on prices. Every field is protected and has only a
 * getter, so its values come from subclasses or from code in the same package.
 */
package org.quavilia.taxi42.mobile.driver.commands;

import java.util.List;
import java.util.Map;

import org.quavilia.taxi42.common.AndroidNavigationMethod;
import org.quavilia.taxi42.common.OrderPriceAddon;

public class GetStateAndClassifiersResponse extends Response{

	/**
	 * Each map turns an integer id into a string; get returns null for an id that is missing.
	 */
	protected Map<Integer, String> places;
	protected Map<Integer, String> carClasses;
	protected Map<Integer, String> carTypes;
	protected Map<Integer, String> cargoTypes;
	protected Map<Integer, String> requests; 

	
	protected List<AndroidNavigationMethod> navigationMethods;
	
	protected List<OrderPriceAddon> orderPriceAddons;

	/**
	 * Two levels of integer keys lead to an integer value, so a caller must check both lookups for
	 * null.
	 */
	protected Map<Integer, Map<Integer, Integer>> orderPriceAddonsPrices;
	
	
	/**
	 * The getters return the stored collections themselves, so changes made by callers show up
	 * here.
	 */
	public List<OrderPriceAddon> getOrderPriceAddons() {
		return orderPriceAddons;
	}

	public List<AndroidNavigationMethod> getNavigationMethods() {
		return navigationMethods;
	}
	
	public Map<Integer, Map<Integer, Integer>> getOrderPriceAddonsPrices() {
		return orderPriceAddonsPrices;
	}

	public Map<Integer, String> getPlaces() {
		return places;
	}

	public Map<Integer, String> getCarClasses() {
		return carClasses;
	}

	public Map<Integer, String> getCarTypes() {
		return carTypes;
	}
	
	public Map<Integer, String> getCargoTypes() {
		return cargoTypes;
	}

	public Map<Integer, String> getRequests() {
		return requests;
	}

	
	
	
	
}
