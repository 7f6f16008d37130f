/*
 * Holds the addon catalogue and a price table keyed by service id and then addon id, and answers
 * lookups against both. Every accessor first throws IllegalStateException when the catalogue list
 * is null.
 */
package org.quavilia.taxi42.common;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OrderPriceAddonsInfo {
  private List<OrderPriceAddon> orderPriceAddons;
  /**
   * Outer key is the service id, inner key the addon id, value the price.
   */
  private Map<Integer, Map<Integer, Integer>> prices;

  public OrderPriceAddonsInfo(
      List<OrderPriceAddon> orderPriceAddons, Map<Integer, Map<Integer, Integer>> prices) {
    this.orderPriceAddons = orderPriceAddons;
    this.prices = prices;
  }

  public List<OrderPriceAddon> getOrderPriceAddons() {
    checkInited();

    // Read-only view: callers cannot change the list through it, but changes to the list passed to
    // the constructor still show.
    return Collections.unmodifiableList(orderPriceAddons);
  }

  /**
   * Null when the service has no entries or no entry for this addon.
   */
  public Integer getOrderPriceAddonPrice(int serviceId, int orderPriceAddonId) {
    checkInited();

    Map<Integer, Integer> serviceOrderPriceAddons = prices.get(serviceId);

    if (serviceOrderPriceAddons == null || serviceOrderPriceAddons.isEmpty()) {
      return null;
    }

    return serviceOrderPriceAddons.get(orderPriceAddonId);
  }

  /**
   * A missing or empty map for the service gives false without looking up the addon.
   */
  public boolean hasOrderPriceAddonPrice(int serviceId, int orderPriceAddonId) {
    checkInited();

    Map<Integer, Integer> serviceOrderPriceAddons = prices.get(serviceId);

    if (serviceOrderPriceAddons == null || serviceOrderPriceAddons.isEmpty()) {
      return false;
    }

    return serviceOrderPriceAddons.containsKey(orderPriceAddonId);
  }

  private void checkInited() {
    if (orderPriceAddons == null) {
      throw new IllegalStateException("Empty order price addons list. Not inited?");
    }
  }
}
