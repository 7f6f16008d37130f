/*
 * Copies four string keys of a Message into an AndroidNavigationMethod in constructor order; a
 * null message gives null.
 */
package org.quavilia.taxi42.mobile.driver.commands.stick;

import org.quavilia.taxi42.common.AndroidNavigationMethod;
import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.serialization.stick.BaseDeserializer;

public class NavigationMethodsDeserializer extends BaseDeserializer<AndroidNavigationMethod> {

	@Override
	public AndroidNavigationMethod fromMessage(Message message) {
		if(message == null) {
			return null;
		}
		
		// No value is checked, so any absent key reaches the constructor as null.
		return new AndroidNavigationMethod(
				message.get("name"),
				message.get("pkg-name"),
				message.get("uri-pattern"),
				message.get("alt-uri"));
	}

}
