/*
 * Adds a list of Notification objects to Response; getNotifications returns null when the list was
 * never assigned.
 */
package org.quavilia.taxi42.mobile.driver.commands;

import java.util.List;

import org.quavilia.taxi42.common.Notification;

public class NotificationsResponse extends Response {
	
	protected List<Notification> notifications;

	public List<Notification> getNotifications() {
		return notifications;
	}
	
	
}
