/*
 * Makes the email for a NotificationEvent: account events go to the account's creator, invoice events to the
 * invoice's creator with its approver and closer in cc. The template model holds the saved item's fields.
 * Events that send no email, such as TASK_ACTIVITY_LEAVE_UPDATED, give null.
 */
package com.fs.ps.app.application.notification.factory;

import com.fs.ps.app.domain.model.AccountsModel;
import com.fs.ps.app.domain.model.InvoiceModel;
import com.fs.ps.app.notification.event.EmailNotificationEvent;
import com.fs.ps.app.notification.event.NotificationEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

@Component
public class NotificationFactory {

	public EmailNotificationEvent getEmailNotificationEvent(NotificationEvent notificationEvent) {
		Object data = notificationEvent.getPayload().get("data");
		Map<String, Object> model = new HashMap<>();
		EmailNotificationEvent.EmailNotificationEventBuilder builder = EmailNotificationEvent.builder().model(model);
		switch (notificationEvent.getType()) {
			case ACCOUNT_CREATED, ACCOUNT_UPDATED -> {
				AccountsModel accountsModel = (AccountsModel) data;
				model.put("id", accountsModel.getId());
				model.put("name", accountsModel.getName());
				builder.toEmployeeIds(ids(accountsModel.getCreatedBy()));
			}
			case INVOICE_CREATED, INVOICE_RELEASED, INVOICE_APPROVED, INVOICE_PAID, INVOICE_CLOSED -> {
				InvoiceModel invoiceModel = (InvoiceModel) data;
				model.put("id", invoiceModel.getId());
				model.put("status", invoiceModel.getStatus());
				model.put("totalAmount", invoiceModel.getTotalAmount());
				builder.toEmployeeIds(ids(invoiceModel.getCreatedBy())).ccEmployeeIds(ids(invoiceModel.getApprovedBy(), invoiceModel.getClosedBy()));
			}
			default -> {
				return null;
			}
		}
		return builder.type(EmailNotificationEvent.EmailType.valueOf(notificationEvent.getType().name())).build();
	}

	private static List<Long> ids(Long... ids) {
		return Stream.of(ids).filter(Objects::nonNull).toList();
	}
}
