/*
 * A service placed on the map through Location's lat/lon constructor, with an id, a name, a group
 * and a TYPE value.
 */
package org.quavilia.taxi42.common;

import org.quavilia.taxi42.common.location.Location;

public class Service extends Location {
  public enum TYPE {
    ORDINARY(0),
    WEB(1),
    MOBILE(2);

    int id;

    TYPE(int id) {
      this.id = id;
    }

    /**
     * Linear search over the constants by numeric id; an unknown id returns null instead of
     * throwing, unlike ServiceMode.byId and TripType.byId.
     */
    public static TYPE byId(int id) {
      for (TYPE t : TYPE.values()) {
        if (t.id == id) {
          return t;
        }
      }

      return null;
    }
  }

  private int id;
  private String name;
  private String group;
  private TYPE type;

  /**
   * serviceId and serviceName are stored as id and name.
   */
  public Service(
      double lat, double lon, int serviceId, String serviceName, String group, TYPE type) {
    super(lat, lon);
    this.id = serviceId;
    this.name = serviceName;
    this.group = group;
    this.type = type;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getGroup() {
    return group;
  }

  public TYPE getType() {
    return type;
  }
}
