/*
 * Converts each property of a Message whose key and value both parse as integers into an entry of
 * an insertion-ordered map.
 */
package org.quavilia.taxi42.mobile.driver.commands.stick;

import java.util.LinkedHashMap;
import java.util.Map;

import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.serialization.stick.BaseDeserializer;

public class OrderPriceAddonPricesDeserializer extends BaseDeserializer<Map<Integer, Integer>> {

    @Override
    public Map<Integer, Integer> fromMessage(Message message) {
        if (message == null) {
            return null;
        }
        
        // Stays null when the message has no properties, but becomes an empty map when properties
        // exist and none of them parse.
        Map<Integer, Integer> res = null;

        Map<String,String> props = message.getProperties();
        
        if(props != null && !props.isEmpty()) {
            res = new LinkedHashMap<Integer, Integer>();
            
            for(String key : props.keySet()) {
                try {
                    // parseInt also throws NumberFormatException for a null value, so such a pair
                    // is skipped like any other, e.g. {"5":"100","x":"3"} yields {5=100}.
                    int intKey = Integer.parseInt(key);
                    int intVal = Integer.parseInt(props.get(key));
                    
                    // Entry order follows the iteration order of the map returned by
                    // getProperties.
                    res.put(intKey, intVal);
                } catch(NumberFormatException ignored) {
                    
                }
            }
        }

        return res;
    }

}
