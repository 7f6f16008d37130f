/*
 * Reads priority purchase parameters from a Message: two strings passed through as-is and two
 * integers that default to 0.
 */
package org.quavilia.taxi42.mobile.driver.commands.stick;

import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.PriorityBuyParams;
import org.quavilia.taxi42.common.serialization.stick.BaseDeserializer;

public class PriorityBuyParamsDeserializer extends BaseDeserializer<PriorityBuyParams> {

    @Override
    public PriorityBuyParams fromMessage(Message message) {
        if(message == null) {
            return null;
        }
        
        String priority = message.get("priority");
        String priorityStarts = message.get("priority_starts");
        
        int buyDays = 0;
        try {
            // The catch handles both an absent key and non-numeric text, so "30" gives 30 while
            // null or "30d" gives 0, and the constructor is always reached.
            buyDays = Integer.parseInt(message.get("priority_buy_days"));
        } catch (Exception e) {
            
        }
        
        int buyPrice = 0;
        
        try {
            buyPrice = Integer.parseInt(message.get("priority_buy_price"));
        } catch (Exception e) {
            
        }
        
        // priority and priorityStarts are not validated and may be null.
        return new PriorityBuyParams(buyDays, buyPrice, priority, priorityStarts);
    }

}
