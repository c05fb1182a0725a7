/*
 * Sends an email described by an EmailTemplateInfo.
 */
package com.fs.ps.app.notification.email;

import com.fs.ps.app.notification.email.info.EmailTemplateInfo;

public interface IEmailService {

	void sendEmailMessage(EmailTemplateInfo emailTemplateInfo);
}
