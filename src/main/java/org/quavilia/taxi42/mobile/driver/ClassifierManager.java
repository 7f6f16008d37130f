/*
 * Holds the reference data delivered with a classifiers response: price addons and their prices,
 * navigation methods, places, car classes and types, cargo types and requests. The constructor
 * also hands the navigation methods to NavigationHelper and registers a supplier with
 * OrderPriceAddonsHelper, so those static helpers serve this instance's data. close() drops every
 * reference, and after that each getter returns null.
 */
package org.quavilia.taxi42.mobile.driver;

import java.util.List;
import java.util.Map;

import org.quavilia.taxi42.common.AndroidNavigationMethod;
import org.quavilia.taxi42.common.OrderPriceAddon;
import org.quavilia.taxi42.common.OrderPriceAddonsHelper;
import org.quavilia.taxi42.common.OrderPriceAddonsInfo;
import org.quavilia.taxi42.common.OrderPriceAddonsInfoSupplier;
import org.quavilia.taxi42.mobile.driver.util.NavigationHelper;

public class ClassifierManager {

	private List<OrderPriceAddon> orderPriceAddons;
	private List<AndroidNavigationMethod> navigationMethods;
	private Map<Integer, Map<Integer, Integer>> orderPriceAddonsPrices;
	private Map<Integer, String> places;
	private Map<Integer, String> carClasses; 
	private Map<Integer, String> carTypes;
	private Map<Integer, String> cargoTypes;
	private Map<Integer, String> requests;

	public ClassifierManager(
			List<OrderPriceAddon> orderPriceAddons, 
			List<AndroidNavigationMethod> navigationMethods, 
			Map<Integer, Map<Integer, Integer>> orderPriceAddonsPrices,
			Map<Integer, String> places, 
			Map<Integer, String> carClasses, 
			Map<Integer, String> carTypes, 
			Map<Integer, String> cargoTypes, 
			Map<Integer, String> requests) {
		super();
		this.orderPriceAddons = orderPriceAddons;
		this.navigationMethods = navigationMethods;
		this.orderPriceAddonsPrices = orderPriceAddonsPrices;
		this.places = places;
		this.carClasses = carClasses;
		this.carTypes = carTypes;
		this.cargoTypes = cargoTypes;
		this.requests = requests;
		NavigationHelper.init(navigationMethods);
		// The supplier reads the constructor's parameters, not the fields, and builds a new
		// OrderPriceAddonsInfo on each call. It therefore keeps returning the original lists even
		// after close() has nulled the fields.
		OrderPriceAddonsHelper.init(new OrderPriceAddonsInfoSupplier() {
			
			@Override
			public OrderPriceAddonsInfo getOrderPriceAddonsInfo() {
				return new OrderPriceAddonsInfo(orderPriceAddons, orderPriceAddonsPrices);
			}
		});
	}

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

	/**
	 * Only this instance's references are cleared. The lists and maps are left intact, and the
	 * helper registrations made in the constructor stay in place.
	 */
	public void close() {
		orderPriceAddons = null;
		navigationMethods = null;
		orderPriceAddonsPrices = null;
		places = null;
		carClasses = null;
		carTypes = null;
		cargoTypes = null;
		requests = null;
	}
}
