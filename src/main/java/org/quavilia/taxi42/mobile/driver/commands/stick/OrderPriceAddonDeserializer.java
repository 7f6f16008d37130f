/*
 * Creates an OrderPriceAddon from the id, name and editable flag in a Message; a null message
 * gives null.
 */
package org.quavilia.taxi42.mobile.driver.commands.stick;

import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.OrderPriceAddon;
import org.quavilia.taxi42.common.serialization.stick.BaseDeserializer;

public class OrderPriceAddonDeserializer extends BaseDeserializer<OrderPriceAddon> {

    @Override
    public OrderPriceAddon fromMessage(Message message) {
        if (message == null) {
            return null;
        }

        String idStr = message.get("id");

        int id = 0;

        if (idStr != null && !idStr.isEmpty()) {
            // An absent or empty id stays 0; non-numeric text throws NumberFormatException.
            id = Integer.parseInt(idStr);
        }

        // editable is true only for "1", and the last two constructor flags are always false here.
        return new OrderPriceAddon(
            id,
            message.get("name"),
            "1".equals(message.get("editable")),
            false,
            false
        );
    }

}
