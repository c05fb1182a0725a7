/*
 * Publishes notification events through Spring's ApplicationEventPublisher; listeners run synchronously on the
 * publishing thread.
 */
package com.fs.ps.app.notification.event.publisher;

import com.fs.ps.app.notification.event.NotificationEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

@Component
public class NotificationEventPublisher {

	@Autowired
	private ApplicationEventPublisher applicationEventPublisher;

	public void publishEvent(NotificationEvent notificationEvent) {
		this.applicationEventPublisher.publishEvent(notificationEvent);
	}
}
