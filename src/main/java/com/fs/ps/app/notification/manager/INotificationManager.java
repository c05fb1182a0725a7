/*
 * Receives every published NotificationEvent (Spring finds the @EventListener on this interface method in
 * implementing beans) and sends what it calls for.
 */
package com.fs.ps.app.notification.manager;

import com.fs.ps.app.notification.event.NotificationEvent;

import org.springframework.context.event.EventListener;

public interface INotificationManager {

	@EventListener
	void sendNotification(NotificationEvent notificationEvent);
}
