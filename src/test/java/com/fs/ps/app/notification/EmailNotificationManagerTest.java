/*
 * Tests the email notification manager end to end, with mail read back from the GreenMail server
 * and employee rows in the database inherited from the base class. Some tests publish a
 * notification event through the publisher. Employee rows inserted first let the event's creator,
 * approver, closer and owner ids resolve to addresses. Other tests call the manager's direct send
 * methods. Each test waits on GreenMail before reading received messages.
 */
package com.fs.ps.app.notification;

import static org.assertj.core.api.Assertions.assertThat;

import com.fs.ps.app.IntegrationTestBase;
import com.fs.ps.app.domain.model.AccountsModel;
import com.fs.ps.app.domain.model.InvoiceModel;
import com.fs.ps.app.notification.event.NotificationEvent;
import com.fs.ps.app.notification.event.NotificationEvent.NotificationEventType;
import com.fs.ps.app.notification.event.publisher.NotificationEventPublisher;
import com.fs.ps.app.notification.manager.EmailNotificationManager;

import jakarta.mail.Address;
import jakarta.mail.Message.RecipientType;
import jakarta.mail.internet.MimeMessage;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class EmailNotificationManagerTest extends IntegrationTestBase {

    @Autowired
    private NotificationEventPublisher publisher;

    @Autowired
    private EmailNotificationManager manager;

    /**
     * Wraps the payload in a one-entry map under the key "data". Map.of rejects null values, so
     * data must not be null.
     */
    private void publish(NotificationEventType type, Object data) {
        publisher.publishEvent(new NotificationEvent(this, type, Map.of("data", data)));
    }

    /**
     * Flattens the TO header to plain address strings so AssertJ can compare them in order.
     */
    private static String[] to(MimeMessage message) throws Exception {
        return Arrays.stream(message.getRecipients(RecipientType.TO)).map(Address::toString).toArray(String[]::new);
    }

    @Test
    void publishedInvoiceEventMailsCreatorAndCopiesApproverByEmployeeId() throws Exception {
        // Employee 3 is not named by the invoice, so it must receive nothing. The exact recipient
        // lists below check that.
        databaseClient.sql("INSERT INTO fs_employee_model (id, email, name) VALUES (1, 'creator@x.example', 'C'), "
                + "(2, 'approver@x.example', 'A'), (3, 'other@x.example', 'O')").then().block();
        // closer 99 has no employee row: it adds no address
        publish(NotificationEventType.INVOICE_APPROVED, InvoiceModel.builder().id(7L).createdBy(1L).approvedBy(2L)
                .closedBy(99L).status(InvoiceModel.Status.APPROVED).totalAmount(150.0).build());

        // GreenMail counts one per message sent, and stores one copy per recipient
        assertThat(greenMail.waitForIncomingEmail(5000, 1)).isTrue();
        // One message goes to 1 TO and 1 CC address, so GreenMail stores 2 copies. Either copy
        // shows the full headers, so only the first is inspected.
        MimeMessage[] messages = greenMail.getReceivedMessages();
        assertThat(messages).hasSize(2);
        assertThat(to(messages[0])).containsExactly("creator@x.example");
        assertThat(messages[0].getRecipients(RecipientType.CC)).extracting(Address::toString).containsExactly("approver@x.example");
        assertThat(messages[0].getFrom()[0].toString()).isEqualTo("noreply@company.example");
        assertThat(messages[0].getSubject()).isEqualTo("Invoice approved");
        // The cast holds only for a single-part plain-text body, for which getContent returns a
        // String.
        assertThat((String) messages[0].getContent())
                .contains("Invoice 7 has been approved. Status: APPROVED, total amount: 150.0.");
    }

    @Test
    void accountEventUsesAccountTemplateAndEventWithoutEmailSendsNothing() throws Exception {
        // Employee 4 becomes the account's owner through createdBy(4L) below.
        databaseClient.sql("INSERT INTO fs_employee_model (id, email) VALUES (4, 'owner@x.example')").then().block();
        // A leave-update event with a bare String payload is expected to send no mail. Publishing
        // it first shows it neither sends mail nor blocks the account event after it.
        publish(NotificationEventType.TASK_ACTIVITY_LEAVE_UPDATED, "leave");
        publish(NotificationEventType.ACCOUNT_UPDATED, AccountsModel.builder().id(5L).name("Acme").createdBy(4L).build());

        assertThat(greenMail.waitForIncomingEmail(5000, 1)).isTrue();
        // The first wait proves one mail arrived. This short second wait, failing to see a second
        // mail, proves the leave event added none.
        assertThat(greenMail.waitForIncomingEmail(500, 2)).isFalse();
        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertThat(to(message)).containsExactly("owner@x.example");
        assertThat(message.getSubject()).isEqualTo("Account updated");
        assertThat((String) message.getContent()).contains("Account Acme (id 5) has been updated.");
    }

    @Test
    void notifySupportSendsCriticalAlertToSupport() throws Exception {
        // The service name "db" and minutes 5 both appear in the subject. The message text becomes
        // the body.
        manager.notifySupport("db", "database unreachable", 5);

        assertThat(greenMail.waitForIncomingEmail(5000, 1)).isTrue();
        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertThat(to(message)).containsExactly("support@company.example");
        assertThat(message.getSubject()).isEqualTo("[CRITICAL] : Service Down - db, Last Seen In Mins : 5");
        // trim drops any line break added around the body text.
        assertThat(((String) message.getContent()).trim()).isEqualTo("database unreachable");
    }

    @Test
    void sendNotificationSendsPlainSummary() throws Exception {
        manager.sendNotification("Daily summary", "3 accounts synced");

        assertThat(greenMail.waitForIncomingEmail(5000, 1)).isTrue();
        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertThat(to(message)).containsExactly("support@company.example");
        assertThat(message.getSubject()).isEqualTo("Daily summary");
        assertThat(((String) message.getContent()).trim()).isEqualTo("3 accounts synced");
    }
}
