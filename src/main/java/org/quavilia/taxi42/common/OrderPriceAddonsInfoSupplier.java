/*
 * Source from which OrderPriceAddonsHelper takes the current catalogue and price table on each
 * lookup.
 */
package org.quavilia.taxi42.common;

public interface OrderPriceAddonsInfoSupplier {
  OrderPriceAddonsInfo getOrderPriceAddonsInfo();
}
