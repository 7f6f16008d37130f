/*
 * Static helpers answer questions about order price addons: whether a list or an id array holds a
 * given addon, what an addon costs for a service, and which catalogue addons a service prices.
 * Catalogue and price lookups go through one shared static supplier that init must set first;
 * until then those methods throw IllegalStateException from checkInited. The supplier is asked for
 * its OrderPriceAddonsInfo on every call, so a supplier replaced by init takes effect at once. The
 * pure membership checks need no supplier, and parsePriceAddons turns a comma-separated id string
 * into catalogue addons.
 */
package org.quavilia.taxi42.common;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class OrderPriceAddonsHelper {
  /**
   * Shared by all callers and null until init receives a non-null supplier.
   */
  private static OrderPriceAddonsInfoSupplier orderPriceAddonsInfoSupplier;

  /**
   * Each non-null supplier replaces the one before, as every classifier reply brings a new one. A
   * null argument is ignored.
   */
  public static void init(OrderPriceAddonsInfoSupplier orderPriceAddonsInfoSupplier) {
    if (orderPriceAddonsInfoSupplier == null) {
      return;
    }

    OrderPriceAddonsHelper.orderPriceAddonsInfoSupplier = orderPriceAddonsInfoSupplier;
  }

  /**
   * Linear scan that returns true at the first non-null addon whose id matches; null elements are
   * skipped and a null list gives false.
   */
  public static boolean included(Iterable<OrderPriceAddon> orderPriceAddons, int id) {
    if (orderPriceAddons == null) {
      return false;
    }

    for (OrderPriceAddon orderPriceAddon : orderPriceAddons) {
      if (orderPriceAddon != null && orderPriceAddon.getId() == id) {
        return true;
      }
    }

    return false;
  }

  public static boolean priorityCarIncluded(Iterable<OrderPriceAddon> orderPriceAddons) {
    return included(orderPriceAddons, OrderPriceAddon.PRIORITY_CAR);
  }

  public static boolean foreignCarIncluded(Iterable<OrderPriceAddon> orderPriceAddons) {
    return included(orderPriceAddons, OrderPriceAddon.NEW_FOREIGN_CAR_ID);
  }

  /**
   * True as soon as any addon in the list carries the deny-auto-accept flag; a null list gives
   * false.
   */
  public static boolean denyAutoAccept(Iterable<OrderPriceAddon> orderPriceAddons) {
    if (orderPriceAddons == null) {
      return false;
    }

    for (OrderPriceAddon orderPriceAddon : orderPriceAddons) {
      if (orderPriceAddon.isDenyAutoAccept()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns 0 when the list is null, holds no addon with id 9, or the service has no price for it.
   */
  public static int getPriorityCarAddonPrice(Iterable<OrderPriceAddon> orderPriceAddons, int serviceId) {
    // checkInited runs before the null check, so even a null list throws when no supplier is set;
    // only the first PRIORITY_CAR entry found is priced.
    checkInited();

    if (orderPriceAddons == null) {
      return 0;
    }

    for (OrderPriceAddon orderPriceAddon : orderPriceAddons) {
      if (orderPriceAddon != null && orderPriceAddon.getId() == OrderPriceAddon.PRIORITY_CAR) {
        Integer price = orderPriceAddonsInfoSupplier
            .getOrderPriceAddonsInfo()
            .getOrderPriceAddonPrice(serviceId, orderPriceAddon.getId());
        return price != null ? price : 0;
      }
    }

    return 0;
  }

  /**
   * Array form of priorityCarIncluded for raw addon ids; a null or empty array gives false.
   */
  public static boolean priorityCarIncluded(int[] priceAddons) {
    if (priceAddons == null || priceAddons.length == 0) {
      return false;
    }

    for (int priceAddon : priceAddons) {
      if (priceAddon == OrderPriceAddon.PRIORITY_CAR) {
        return true;
      }
    }

    return false;
  }

  /**
   * The wildcard also accepts lists of ServiceOrderPriceAddon, such as those from
   * getServiceOrderPriceAddons; returns the first addon with the id, or null.
   */
  public static OrderPriceAddon findOrderPriceAddon(
      Iterable<? extends OrderPriceAddon> orderPriceAddons, int id) {
    if (orderPriceAddons == null) {
      return null;
    }

    for (OrderPriceAddon orderPriceAddon : orderPriceAddons) {
      if (orderPriceAddon.getId() == id) {
        return orderPriceAddon;
      }
    }

    return null;
  }

  /**
   * Null when the service has no price map or no entry for this addon.
   */
  public static Integer getOrderPriceAddonPrice(OrderPriceAddon orderPriceAddon, int serviceId) {
    checkInited();

    return orderPriceAddonsInfoSupplier
        .getOrderPriceAddonsInfo()
        .getOrderPriceAddonPrice(serviceId, orderPriceAddon.getId());
  }

  public static boolean orderPriceAddonHasPrice(OrderPriceAddon orderPriceAddon, int serviceId) {
    checkInited();

    return orderPriceAddonsInfoSupplier
        .getOrderPriceAddonsInfo()
        .hasOrderPriceAddonPrice(serviceId, orderPriceAddon.getId());
  }

  /**
   * True only when the addon is both in the catalogue and priced for the service; when the
   * catalogue is empty, getServiceOrderPriceAddons gives null, findOrderPriceAddon returns null
   * for it, and the result is false.
   */
  public static boolean orderPriceAddonHasPrice(int orderPriceAddonId, int serviceId) {
    checkInited();

    return findOrderPriceAddon(getServiceOrderPriceAddons(serviceId), orderPriceAddonId) != null;
  }

  /**
   * Each catalogue addon priced for serviceId becomes a ServiceOrderPriceAddon carrying that
   * price, in catalogue order. An empty catalogue gives null, while a non-empty catalogue with
   * nothing priced for the service gives an empty list.
   */
  public static List<ServiceOrderPriceAddon> getServiceOrderPriceAddons(int serviceId) {
    checkInited();

    OrderPriceAddonsInfo orderPriceAddonsInfo = orderPriceAddonsInfoSupplier.getOrderPriceAddonsInfo();
    List<OrderPriceAddon> orderPriceAddons = orderPriceAddonsInfo.getOrderPriceAddons();

    if (orderPriceAddons == null || orderPriceAddons.isEmpty()) {
      return null;
    }

    List<ServiceOrderPriceAddon> result = new ArrayList<>();

    for (OrderPriceAddon orderPriceAddon : orderPriceAddons) {
      if (orderPriceAddonsInfo.hasOrderPriceAddonPrice(serviceId, orderPriceAddon.getId())) {
        result.add(
            new ServiceOrderPriceAddon(
                orderPriceAddon,
                serviceId,
                getOrderPriceAddonPrice(orderPriceAddon, serviceId)));
      }
    }

    return result;
  }

  private static void checkInited() {
    if (orderPriceAddonsInfoSupplier == null) {
      throw new IllegalStateException("No order price addon supplier. Not inited?");
    }
  }

  /**
   * Sums the service prices of the given ids and skips ids the service does not price; a repeated
   * id is counted each time. Example: ids {a, a, b} with a priced at 50 and b unpriced give 100.
   */
  public static int getOrderPriceAddonsTotal(int[] orderPriceAddons, int serviceId) {
    checkInited();

    if (orderPriceAddons == null || orderPriceAddons.length == 0) {
      return 0;
    }

    OrderPriceAddonsInfo orderPriceAddonsInfo = orderPriceAddonsInfoSupplier.getOrderPriceAddonsInfo();

    int total = 0;

    for (int orderPriceAddon : orderPriceAddons) {
      if (orderPriceAddonsInfo.hasOrderPriceAddonPrice(serviceId, orderPriceAddon)) {
        total += orderPriceAddonsInfo.getOrderPriceAddonPrice(serviceId, orderPriceAddon);
      }
    }

    return total;
  }

  public static OrderPriceAddon getOrderPriceAddon(int id) {
    checkInited();

    // Scans the whole catalogue; an id that is not there gives null.
    for (OrderPriceAddon orderPriceAddon : orderPriceAddonsInfoSupplier.getOrderPriceAddonsInfo().getOrderPriceAddons()) {
      if (orderPriceAddon.getId() == id) {
        return orderPriceAddon;
      }
    }

    return null;
  }

  /**
   * False both for unknown ids and for addons that are not driver-editable.
   */
  public static boolean isOrderPriceAddonDriverEditable(int id) {
    checkInited();

    OrderPriceAddon orderPriceAddon = getOrderPriceAddon(id);

    return orderPriceAddon != null && orderPriceAddon.isDriverEditable();
  }

  /**
   * Hands back the read-only view from OrderPriceAddonsInfo, so callers cannot add or remove
   * catalogue entries through it.
   */
  public static List<OrderPriceAddon> getOrderPriceAddonsRef() {
    checkInited();

    return orderPriceAddonsInfoSupplier.getOrderPriceAddonsInfo().getOrderPriceAddons();
  }

  /**
   * Splits on commas with any whitespace around them, and the LinkedHashSet drops duplicates while
   * keeping first-seen order, so "5, 7 ,5" yields ids 5 and 7. A part that is not an integer makes
   * Integer.parseInt throw NumberFormatException. Returns null when no ids remain, otherwise the
   * catalogue addons for those ids, dropping ids the catalogue lacks.
   */
  public static List<OrderPriceAddon> parsePriceAddons(String priceAddons, int appReqVersion) {
    Set<Integer> ids = new LinkedHashSet<>();

    if (priceAddons != null && !priceAddons.isEmpty()) {
      String[] parts = priceAddons.split("\\s*,\\s*");

      for (String part : parts) {
        ids.add(Integer.parseInt(part));
      }
    }

    // Id 100 is replaced by the foreign car addon id
    if (ids.contains(OrderPriceAddon.FOREIGN_CAR_ID)) {
      // add appends NEW_FOREIGN_CAR_ID at the end of the set's order (or leaves it where it is if
      // already present), so it does not take the replaced id's place.
      ids.add(OrderPriceAddon.NEW_FOREIGN_CAR_ID);
      ids.remove(OrderPriceAddon.FOREIGN_CAR_ID);
    }

    if (ids.isEmpty()) {
      return null;
    }

    List<OrderPriceAddon> result = new ArrayList<>();

    for (Integer priceAddon : ids) {
      OrderPriceAddon orderPriceAddon = getOrderPriceAddon(priceAddon);

      if (orderPriceAddon != null) {
        result.add(orderPriceAddon);
      }
    }

    return result;
  }
}
