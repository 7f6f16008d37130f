/*
 * Holds the terms of a priority purchase as given to the constructor: a day count, a price and two
 * text values. Only getters are exposed, so nothing changes after construction.
 */
package org.quavilia.taxi42.common;

public class PriorityBuyParams {
  private int days;
  private int price;
  private String priority;
  private String starts;

  public PriorityBuyParams(int days, int price, String priority, String starts) {
    this.days = days;
    this.price = price;
    this.priority = priority;
    this.starts = starts;
  }

  public int getDays() {
    return days;
  }

  public int getPrice() {
    return price;
  }

  public String getPriority() {
    return priority;
  }

  public String getStarts() {
    return starts;
  }
}
