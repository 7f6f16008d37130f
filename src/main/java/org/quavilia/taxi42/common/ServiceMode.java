/*
 * Two modes with fixed numeric ids, LIGHT as 0 and CARGO as 1, mapped both ways by getId and byId.
 */
package org.quavilia.taxi42.common;

public enum  ServiceMode {
  LIGHT(0), CARGO(1);

  private int id;

  ServiceMode(int i) {
     this.id = i;
  }

  public int getId() {
    return id;
  }

   /**
    * Any id other than 0 or 1 throws IllegalArgumentException instead of returning null.
    */
   public static ServiceMode byId(int id) {
    switch (id) {
      case 0: {
        return LIGHT;
      }
      case 1: {
        return CARGO;
      }
       default: {
         throw new IllegalArgumentException(String.format("Invalid id: %d", id));
       }
    }
   }
}
