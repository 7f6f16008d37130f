/*
 * An order price addon tied to one service, carrying that service's id and price;
 * getServiceOrderPriceAddons builds these from catalogue addons.
 */
package org.quavilia.taxi42.common;

public class ServiceOrderPriceAddon extends OrderPriceAddon {
  private int price;
  private int serviceId;

  public ServiceOrderPriceAddon(
      int id,
      String name,
      boolean driverEditable,
      boolean clientEditable,
      boolean denyAutoAccept,
      int serviceId,
      int price) {
    super(id, name, driverEditable, clientEditable, denyAutoAccept);

    this.price = price;
    this.serviceId = serviceId;
  }

  /**
   * Takes the id, name and three flags from the given addon through its getters; this constructor
   * does not keep the addon itself.
   */
  public ServiceOrderPriceAddon(OrderPriceAddon orderPriceAddon, int serviceId, int price) {
    super(
        orderPriceAddon.getId(),
        orderPriceAddon.getName(),
        orderPriceAddon.isDriverEditable(),
        orderPriceAddon.isClientEditable(),
        orderPriceAddon.isDenyAutoAccept());

    this.price = price;
    this.serviceId = serviceId;
  }

  public int getPrice() {
    return price;
  }

  /**
   * Price is the only setter here, so the service id stays as constructed.
   */
  public void setPrice(int price) {
    this.price = price;
  }

  public int getServiceId() {
    return serviceId;
  }
}
