/*
 * Builds a Notification from a Message holding an integer id, sender, text, a client-format date
 * and a read marker. The other constructor arguments, which the message does not carry, are passed
 * as null or 0.
 */
package org.quavilia.taxi42.mobile.driver.commands.stick;

import java.util.Date;

import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.Notification;
import org.quavilia.taxi42.common.serialization.stick.BaseDeserializer;
import org.quavilia.taxi42.util.Formatters;

public class NotificationDeserializer extends BaseDeserializer<Notification> {

	@Override
	public Notification fromMessage(Message message) {
		if(message == null) {
			return null;
		}
		
		String idStr = message.get("id");
		
		int id = 0;
		
		// A malformed id throws NumberFormatException; an absent one leaves 0.
		if(idStr != null && !idStr.isEmpty()) {
			id = Integer.parseInt(idStr);
		}
		
		Date dt = null;
		
		String dtStr = message.get("dt");
		
		// An absent or empty date leaves dt null, unlike an unparsable one.
		if(dtStr != null && !dtStr.isEmpty()) {
			try {
				dt = Formatters.DATETIME_CLIENT_YYYY_MM_DD_HH_MM.get().parse(message.get("dt"));
			} catch (Exception ex) {
				// unparsable date falls back to the current time
				dt = new Date();
			}
		}
		
		// readDt is the current time when rd is exactly "1", so a read notification is stamped
		// with the moment of deserialization rather than a time taken from the message.
		return new Notification(
				id,												//id
				message.get("from"),							//from
				null,											//typeStr			
				message.get("m"),								//message
				dt,												//dt
				message.get("rd") != null && "1".equals(message.get("rd")) ? new Date() : null, //readDt
				null,											//ackDt
				null,											//alt
				0);
	}

}
