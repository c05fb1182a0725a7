/*
 * Sends emails over SMTP with JavaMailSender, from app.mail.from. A raw body is sent as is; otherwise the
 * plain text template templates/<templateName>.txt is read and each ${key} is replaced by the model's value.
 */
package com.fs.ps.app.notification.email.impl;

import com.fs.ps.app.notification.email.IEmailService;
import com.fs.ps.app.notification.email.info.EmailTemplateInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class EmailService implements IEmailService {

	@Autowired
	private JavaMailSender javaMailSender;

	@Value("${app.mail.from}")
	private String from;

	@Override
	public void sendEmailMessage(EmailTemplateInfo emailTemplateInfo) {
		SimpleMailMessage message = new SimpleMailMessage();
		message.setFrom(from);
		message.setTo(emailTemplateInfo.getToList().toArray(String[]::new));
		if (Objects.nonNull(emailTemplateInfo.getCcList())) {
			message.setCc(emailTemplateInfo.getCcList().toArray(String[]::new));
		}
		message.setSubject(emailTemplateInfo.getSubject());
		message.setText(Objects.nonNull(emailTemplateInfo.getBody()) ? emailTemplateInfo.getBody() : render(emailTemplateInfo));
		log.info("Sending email, group : " + emailTemplateInfo.getGroupName() + ", to : " + emailTemplateInfo.getToList());
		javaMailSender.send(message);
	}

	private String render(EmailTemplateInfo emailTemplateInfo) {
		try {
			String text = new ClassPathResource("templates/" + emailTemplateInfo.getTemplateName() + ".txt").getContentAsString(StandardCharsets.UTF_8);
			for (var entry : emailTemplateInfo.getModel().entrySet()) {
				text = text.replace("${" + entry.getKey() + "}", String.valueOf(entry.getValue()));
			}
			return text;
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
