/*
 * Three trip kinds with fixed ids 0 to 2, mapped both ways by getId and byId.
 */
package org.quavilia.taxi42.common;

public enum TripType {
  LOCAL(0), INTERCITY(1), INTERCITY_BIDIRECTIONAL(2);

  int id;

  TripType(int id) {
    this.id = id;
  }

  /**
   * An id outside 0 to 2 falls through the switch and throws IllegalArgumentException.
   */
  public static TripType byId(int id) {
    switch (id) {
      case 0:
        return LOCAL;

      case 1:
        return INTERCITY;

      case 2:
        return INTERCITY_BIDIRECTIONAL;
    }

    throw new IllegalArgumentException(String.format("Invalid id: %d", id));
  }

  public int getId() {
    return id;
  }
}
