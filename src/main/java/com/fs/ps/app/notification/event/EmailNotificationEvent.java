/*
 * An email to send, as made from a NotificationEvent: recipients by address or employee id, the email type
 * (group, default subject, template) and the model for the template.
 */
package com.fs.ps.app.notification.event;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;

@Data
@Builder
public class EmailNotificationEvent {

	@Builder.Default
	private Set<String> toEmails = new HashSet<>();

	@Builder.Default
	private Set<String> ccEmails = new HashSet<>();

	private List<Long> toEmployeeIds;

	private List<Long> ccEmployeeIds;

	private String senderName;

	private EmailType type;

	private Map<String, Object> model;

	@Getter
	@AllArgsConstructor
	public enum EmailType {
		ACCOUNT_CREATED("account", "Account created", "account-created"),
		ACCOUNT_UPDATED("account", "Account updated", "account-updated"),
		INVOICE_CREATED("invoice", "Invoice created", "invoice-created"),
		INVOICE_RELEASED("invoice", "Invoice released", "invoice-released"),
		INVOICE_APPROVED("invoice", "Invoice approved", "invoice-approved"),
		INVOICE_PAID("invoice", "Invoice paid", "invoice-paid"),
		INVOICE_CLOSED("invoice", "Invoice closed", "invoice-closed");

		private final String groupName;

		private final String subject;

		private final String templateName;
	}
}
