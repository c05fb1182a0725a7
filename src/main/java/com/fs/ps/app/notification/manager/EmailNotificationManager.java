/*
 * Turns a generic notification event into an email and passes it to the email service, and also
 * sends plain-text support alerts. The factory converts the event, and a null result means nothing
 * is sent. Recipients, subject, template and model come from the event and its type. When employee
 * ids are present, those employees are loaded reactively and their emails are added before
 * sending. Otherwise the template is sent at once.
 */
package com.fs.ps.app.notification.manager;

import com.fs.ps.app.application.notification.factory.NotificationFactory;
import com.fs.ps.app.common.util.StringUtils;
import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.repository.service.EmployeeRepositoryService;
import com.fs.ps.app.notification.email.IEmailService;
import com.fs.ps.app.notification.email.info.EmailTemplateInfo;
import com.fs.ps.app.notification.event.EmailNotificationEvent;
import com.fs.ps.app.notification.event.NotificationEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Slf4j
@Component
public class EmailNotificationManager implements INotificationManager {

	@Autowired
	private IEmailService emailService;

	@Autowired
	private NotificationFactory notificationFactory;
	
	@Autowired
	private EmployeeRepositoryService employeeRepositoryService;

	@Override
	public void sendNotification(NotificationEvent notificationEvent) {
		EmailNotificationEvent emailNotificationEvent = this.notificationFactory.getEmailNotificationEvent(notificationEvent);
		if (Objects.nonNull(emailNotificationEvent)) {
			log.info("Triggering email, type : " + notificationEvent.getType());
			// The model's "subject" overrides the type's default subject unless it is empty. A
			// non-String value under that key throws ClassCastException.
			String subject = (String) emailNotificationEvent.getModel().get("subject");
			EmailTemplateInfo emailTemplateInfo = EmailTemplateInfo.builder().toList(emailNotificationEvent.getToEmails()).ccList(emailNotificationEvent.getCcEmails())
					.senderName(emailNotificationEvent.getSenderName()).groupName(emailNotificationEvent.getType().getGroupName()).subject(StringUtils.isNotEmpty(subject) ? subject : emailNotificationEvent.getType().getSubject())
					.templateName(emailNotificationEvent.getType().getTemplateName()).emailType(emailNotificationEvent.getType().name()).model(emailNotificationEvent.getModel()).build();
			Mono<EmailTemplateInfo> emailTemplateInfoMono = Mono.just(emailTemplateInfo);

			if (CollectionUtils.isNotEmpty(emailNotificationEvent.getToEmployeeIds())) {
				// Copied so that addAll leaves the event's own list unchanged. An id given as both
				// to and cc appears twice in this lookup list.
				List<Long> allEmployeeIds = new ArrayList<>(emailNotificationEvent.getToEmployeeIds());
				if (CollectionUtils.isNotEmpty(emailNotificationEvent.getCcEmployeeIds())) {
					allEmployeeIds.addAll(emailNotificationEvent.getCcEmployeeIds());
				}
					
				// Mutates the emailTemplateInfo built above rather than a copy. Ids with no
				// matching employee add no email.
				emailTemplateInfoMono = employeeRepositoryService.findAllEmployees(allEmployeeIds).collectList().map(employeeModels -> {
					// Collecting to a Set drops duplicate addresses within this batch.
					emailTemplateInfo.addToEmails(employeeModels.stream().filter(employeeModel -> emailNotificationEvent.getToEmployeeIds().contains(employeeModel.getId()) && hasPermission(employeeModel,
							emailNotificationEvent)).map(EmployeeModel::getEmail).collect(Collectors.toSet()));

					if (CollectionUtils.isNotEmpty(emailNotificationEvent.getCcEmployeeIds())) {
						// Copies the cc employees, skipping ids that are also to ids, so their
						// address is not added a second time.
						emailTemplateInfo.addCcEmails(employeeModels.stream().filter(employeeModel -> emailNotificationEvent.getCcEmployeeIds().contains(employeeModel.getId()) && !emailNotificationEvent
								.getToEmployeeIds().contains(employeeModel.getId()) && hasPermission(employeeModel, emailNotificationEvent)).map(EmployeeModel::getEmail).collect(Collectors.toSet()));
					}
					return emailTemplateInfo;
				});
			}
			// Nothing is sent until subscribe runs, and this method can return before the email
			// goes out. Without employee ids, the Mono holds the prebuilt template unchanged.
			emailTemplateInfoMono.doOnNext(this::sendNotification).subscribe();
		}
	}

	public void sendNotification(EmailTemplateInfo finalEmailTemplateInfo) {
		this.emailService.sendEmailMessage(finalEmailTemplateInfo);
	}

	public void notifySupport(String subject, String body, long lastSeenInMins) {
		// For subject "db" and 5 minutes the subject becomes "[CRITICAL] : Service Down - db, Last
		// Seen In Mins : 5".
		sendNotification("[CRITICAL] : Service Down - " + subject + ", Last Seen In Mins : " + lastSeenInMins, body);
	}

	public void sendNotification(String subject, String body) {
		// Sets a raw body in the "system" group with no template name or model, unlike
		// event-driven emails.
		sendNotification(EmailTemplateInfo.builder().groupName("system").toList(Set.of("support@company.example")).subject(subject).body(body).build());
	}
	
	private boolean hasPermission(EmployeeModel employeeModel, EmailNotificationEvent emailNotificationEvent) {
		// every employee is currently permitted
		return true;
	}
}
