/*
 * A read-only price addon: an id, a name and three flags (driver-editable, client-editable, and
 * denying auto-accept). All are set once in the constructor, and there are no setters.
 */
package org.quavilia.taxi42.common;

public class OrderPriceAddon {
    public static final int FAR_PLACE_ID = 1;
    @Deprecated
    public static final int FOREIGN_CAR_ID = 100;
    public static final int NEW_FOREIGN_CAR_ID = 8;
    public static final int PRIORITY_CAR = 9;

    private int id;
    private String name;
    private boolean driverEditable;
    private boolean clientEditable;
    private boolean denyAutoAccept;

    public OrderPriceAddon(int id, String name, boolean driverEditable, boolean clientEditable, boolean denyAutoAccept) {
        this.id = id;
        this.name = name;
        this.driverEditable = driverEditable;
        this.clientEditable = clientEditable;
        this.denyAutoAccept = denyAutoAccept;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDenyAutoAccept() {
        return denyAutoAccept;
    }

    public boolean isDriverEditable() {
        return driverEditable;
    }

    public boolean isClientEditable() {
        return clientEditable;
    }

}
