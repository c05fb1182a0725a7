/*
 * Application event published after a save: its type says what happened and the payload carries the saved
 * model under "data". Listeners turn it into notifications.
 */
package com.fs.ps.app.notification.event;

import java.util.Map;

import lombok.Getter;
import org.springframework.context.ApplicationEvent;

@Getter
public class NotificationEvent extends ApplicationEvent {

	private final NotificationEventType type;

	private final Map<String, Object> payload;

	public NotificationEvent(Object source, NotificationEventType type, Map<String, Object> payload) {
		super(source);
		this.type = type;
		this.payload = payload;
	}

	public enum NotificationEventType {
		ACCOUNT_CREATED, ACCOUNT_UPDATED, INVOICE_CREATED, INVOICE_RELEASED, INVOICE_APPROVED, INVOICE_PAID, INVOICE_CLOSED,
		TASK_ACTIVITY_LEAVE_UPDATED
	}
}
