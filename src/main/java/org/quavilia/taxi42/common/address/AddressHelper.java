/*
 * Reports whether two non-null addresses lie in the same settlement by comparing region, area and
 * town with StringUtils.stringsIdentIgnoreCase; street and house are not compared.
 */
package org.quavilia.taxi42.common.address;

import org.quavilia.taxi42.util.StringUtils;

public class AddressHelper {
    public static boolean sameTown(Address first, Address second) {
        return first != null && second != null
                && StringUtils.stringsIdentIgnoreCase(first.getRegion(), second.getRegion())
                && StringUtils.stringsIdentIgnoreCase(first.getArea(), second.getArea())
                && StringUtils.stringsIdentIgnoreCase(first.getTown(), second.getTown());
    }
}
