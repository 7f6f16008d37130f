/*
 * Checks that a second init of the static add-on helper replaces what the first installed, the
 * list and the prices alike.
 */
package org.quavilia.taxi42.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Collections;

/** The add-on catalogue follows the latest classifier reply, as every new reply initialises the helper. */
public class OrderPriceAddonsHelperTest {

    @Test
    public void laterSupplierReplacesAnEarlierEmptyOne() {
        OrderPriceAddonsHelper.init(() -> new OrderPriceAddonsInfo(Collections.emptyList(), Collections.emptyMap()));
        OrderPriceAddon seat = new OrderPriceAddon(1, "Детское кресло", true, true, false);
        // Init sets global static state, so this later supplier is the one the assertions read;
        // its nested map yields 100 for the seat under key 1.
        OrderPriceAddonsHelper.init(() -> new OrderPriceAddonsInfo(Collections.singletonList(seat),
                Collections.singletonMap(1, Collections.singletonMap(1, 100))));

        assertEquals(Collections.singletonList(seat), OrderPriceAddonsHelper.getOrderPriceAddonsRef());
        assertEquals(100, (int) OrderPriceAddonsHelper.getOrderPriceAddonPrice(seat, 1));
    }
}
