/*
 * What the email service sends: recipients, subject, and either a raw body or a template name with its model.
 */
package com.fs.ps.app.notification.email.info;

import java.util.Map;
import java.util.Set;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class EmailTemplateInfo {

	private Set<String> toList;

	private Set<String> ccList;

	private String senderName;

	private String groupName;

	private String subject;

	private String templateName;

	private String emailType;

	private Map<String, Object> model;

	private String body;

	public void addToEmails(Set<String> emails) {
		this.toList.addAll(emails);
	}

	public void addCcEmails(Set<String> emails) {
		this.ccList.addAll(emails);
	}
}
