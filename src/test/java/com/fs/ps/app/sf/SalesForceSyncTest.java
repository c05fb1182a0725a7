/*
 * Tests the SalesForce account sync, which reads accounts from the JSON file at salesForceData and
 * stores them in fs_account_model. Each test writes that file, calls createSalesForceAccounts with
 * a start time, then checks the stored rows and the mail in GreenMail. A successful run that saves
 * accounts sends one summary mail to support. A failing save sends one critical alert instead. A
 * run where nothing changed since the start time saves and sends nothing.
 */
package com.fs.ps.app.sf;

import static org.assertj.core.api.Assertions.assertThat;

import com.fs.ps.app.IntegrationTestBase;
import com.fs.ps.app.application.services.port.IAccountsService;
import com.fs.ps.app.domain.model.AccountsModel;
import com.fs.ps.app.domain.repository.service.AccountsRepositoryService;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.internet.MimeMessage;

import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SalesForceSyncTest extends IntegrationTestBase {

    /**
     * SF-2, modified exactly at this instant, is synced, while SF-OLD, one second earlier, is not.
     * So the cutoff includes its own instant.
     */
    private static final LocalDateTime SINCE = LocalDateTime.of(2024, 5, 1, 0, 0);

    @Autowired
    private IAccountsService accountsService;

    @Autowired
    private AccountsRepositoryService accountsRepositoryService;

    /**
     * Builds the JSON by plain concatenation with no escaping, so id and name must hold no quotes
     * or backslashes. Every account gets type Customer and a null parentId.
     */
    private static String account(String id, String name, boolean deleted, String modified) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"deleted\":" + deleted
            + ",\"type\":\"Customer\",\"parentId\":null,\"lastModifiedDate\":\"" + modified + "\"}";
    }

    private static void external(String... accounts) throws Exception {
        // Overwrites the whole file, so each call replaces every account written before.
        Files.writeString(salesForceData, "{\"accounts\": [" + String.join(",", accounts) + "]}");
    }

    private List<Map<String, Object>> rows() {
        // Rows are sorted by ext_account_id as text, which puts SF-1, SF-2 and SF-3 in that order.
        return databaseClient.sql("SELECT id, name, deleted, type, source, description, ext_account_id"
            + " FROM fs_account_model ORDER BY ext_account_id").fetch().all().collectList().block();
    }

    @Test
    void syncUpdatesKnownAccountCreatesNewOnesAndMailsSummary() throws Exception {
        // The known account has a description that the feed lacks, so the test can tell an update
        // from a replacement.
        Long knownId = accountsRepositoryService.save(AccountsModel.builder().name("Old name").description("kept")
            .extAccountId("SF-1").build()).block().getId();
        external(account("SF-1", "Acme", true, "2024-05-02T10:00:00"),
            account("SF-2", "Globex", false, "2024-05-01T00:00:00"),
            account("SF-3", "Initech", false, "2024-06-01T08:30:00"),
            account("SF-OLD", "Stale", false, "2024-04-30T23:59:59"));

        accountsService.createSalesForceAccounts(SINCE);

        // Rows are read only after the summary mail arrives, which allows up to 15 seconds.
        assertThat(greenMail.waitForIncomingEmail(15000, 1)).isTrue();
        List<Map<String, Object>> rows = rows();
        assertThat(rows).extracting(r -> r.get("ext_account_id")).containsExactly("SF-1", "SF-2", "SF-3");
        // Matching on ext id SF-1 kept the row's id and description, while name and deleted came
        // from the feed.
        assertThat(rows.get(0)).containsEntry("id", knownId).containsEntry("name", "Acme")
            .containsEntry("description", "kept").containsEntry("deleted", true);
        assertThat(rows.subList(1, 3)).allSatisfy(r -> assertThat(r).containsEntry("source", "SALESFORCE")
            .containsEntry("type", "Customer").containsEntry("deleted", false));
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertThat(mail.getSubject()).startsWith("SalesForce Create Account Completed:");
        assertThat(mail.getAllRecipients()[0]).hasToString("support@company.example");
        String body = GreenMailUtil.getBody(mail);
        // The summary lists each saved account as id:name:ext id, for example 12:Acme:SF-1 for a
        // row with id 12.
        for (Map<String, Object> r : rows) {
            assertThat(body).contains(r.get("id") + ":" + r.get("name") + ":" + r.get("ext_account_id"));
        }
        // Exactly one mail means no failure alert was sent beside the summary.
        assertThat(greenMail.getReceivedMessages()).hasSize(1);
    }

    @Test
    void failingSaveAlertsSupport() throws Exception {
        // A 300-character name is expected to make the save fail.
        external(account("SF-9", "N".repeat(300), false, "2024-05-02T10:00:00"));

        accountsService.createSalesForceAccounts(SINCE);

        assertThat(greenMail.waitForIncomingEmail(15000, 1)).isTrue();
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertThat(mails).hasSize(1);
        assertThat(mails[0].getSubject())
            .startsWith("[CRITICAL] : Service Down - SalesForce Create Account Job Failed : ");
        // The failed run leaves no account row behind.
        assertThat(rows()).isEmpty();
    }

    @Test
    void noAccountsChangedSinceStartSavesAndSendsNothing() throws Exception {
        external(account("SF-OLD", "Stale", false, "2024-04-30T23:59:59"));

        accountsService.createSalesForceAccounts(SINCE);

        // A false result after 3 seconds is taken to mean no mail was sent.
        assertThat(greenMail.waitForIncomingEmail(3000, 1)).isFalse();
        assertThat(rows()).isEmpty();
    }
}
