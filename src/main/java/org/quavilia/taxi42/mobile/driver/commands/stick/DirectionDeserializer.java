/*
 * Turns three message values into a Direction, or null when any of them is missing.
 */
package org.quavilia.taxi42.mobile.driver.commands.stick;

import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.serialization.stick.BaseDeserializer;
import org.quavilia.taxi42.mobile.driver.Direction;

public class DirectionDeserializer extends BaseDeserializer<Direction> {

    @Override
    public Direction fromMessage(Message message) {
    	Direction direction = null;
        if(message == null) {
            return direction;
        }

        String dtwn = message.get("dtwn");
        String dstr = message.get("dstr");
        String dh = message.get("dh");
        
        // All three keys must be present and non-empty; if even one is absent the result is null
        // rather than a partial Direction, so callers such as StateDeserializer must accept null.
        if(dtwn != null && !dtwn.isEmpty() && dstr != null &&!dstr.isEmpty() && dh != null && !dh.isEmpty())
        	direction = new Direction(dtwn, dstr, dh);
        
        return direction;
    }
}
