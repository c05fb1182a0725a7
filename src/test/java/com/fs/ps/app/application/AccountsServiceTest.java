package com.fs.ps.app.application;

import static com.fs.ps.app.notification.event.NotificationEvent.NotificationEventType.*;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fs.ps.app.IntegrationTestBase;
import com.fs.ps.app.application.services.port.IAccountsService;
import com.fs.ps.app.application.services.request.project.AccountsRequest;
import com.fs.ps.app.application.services.request.project.InvoiceRequest;
import com.fs.ps.app.application.services.response.project.AccountsResponse;
import com.fs.ps.app.common.exception.ApplicationException;
import com.fs.ps.app.common.exception.NotFoundException;
import com.fs.ps.app.domain.model.AccountsModel;
import com.fs.ps.app.domain.model.InvoiceModel;
import com.fs.ps.app.domain.repository.service.AccountsRepositoryService;
import com.fs.ps.app.notification.event.NotificationEvent;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.event.EventListener;

class AccountsServiceTest extends IntegrationTestBase {

    /** Records every NotificationEvent the program publishes. */
    @TestConfiguration
    static class Events {
        static final List<NotificationEvent> seen = new CopyOnWriteArrayList<>();

        @Bean
        Object notificationEventRecorder() {
            return new Object() {
                @EventListener
                void on(NotificationEvent event) {
                    seen.add(event);
                }
            };
        }
    }

    @Autowired
    IAccountsService accountsService;

    @Autowired
    AccountsRepositoryService repository;

    @BeforeEach
    void clearEvents() {
        Events.seen.clear();
    }

    private AccountsModel account(String name, String type, String source, String parents, String teams, boolean deleted) {
        return repository.save(AccountsModel.builder().name(name).type(type).source(source).parentItems(parents)
            .allowOnlyForUserTeams(teams).deleted(deleted).build()).block();
    }

    private InvoiceModel invoice(String name, String users) {
        return repository.save(InvoiceModel.builder().name(name).type(InvoiceModel.Type.PER_USER).usersList(users)
            .ratePerUser(5.0).totalAmount(10.0).createdBy(1L).build()).block();
    }

    private List<String> names(List<AccountsResponse> responses) {
        return responses.stream().map(AccountsResponse::getName).toList();
    }

    @Test
    void createAndUpdateAccounts() {
        AccountsResponse first = accountsService.create(AccountsRequest.builder().name("Acme").type("CLIENT")
            .email("a@acme.example").source("MANUAL").parentItems("4").allowOnlyForUserTeams("1,2").createdBy(9L).build()).block();
        AccountsResponse second = accountsService.create(AccountsRequest.builder().name("Beta").type("CLIENT").createdBy(8L).build()).block();

        AccountsModel stored = repository.findById(first.getId()).block();
        assertThat(stored).extracting("name", "email", "source", "parentItems", "allowOnlyForUserTeams", "createdBy", "deleted")
            .containsExactly("Acme", "a@acme.example", "MANUAL", "4", "1,2", 9L, false);
        assertThat(second.getId()).isNotEqualTo(first.getId());
        assertThat(Events.seen).extracting(NotificationEvent::getType).containsExactly(ACCOUNT_CREATED, ACCOUNT_CREATED);
        assertThat(Events.seen).extracting(e -> ((AccountsModel) e.getPayload().get("data")).getId())
            .containsExactly(first.getId(), second.getId());

        AccountsResponse updated = accountsService.update(AccountsRequest.builder().id(first.getId()).name("Acme Ltd")
            .type("PARTNER").email("b@acme.example").poc("Ann").build()).block();
        assertThat(updated.getName()).isEqualTo("Acme Ltd");
        assertThat(repository.findById(first.getId()).block())
            .extracting("name", "type", "email", "poc", "source", "allowOnlyForUserTeams", "createdBy")
            .containsExactly("Acme Ltd", "PARTNER", "b@acme.example", "Ann", "MANUAL", "1,2", 9L);
        assertThat(repository.findById(second.getId()).block().getName()).isEqualTo("Beta");
        assertThat(Events.seen.get(2).getType()).isEqualTo(ACCOUNT_UPDATED);
        assertThat(((AccountsModel) Events.seen.get(2).getPayload().get("data")).getName()).isEqualTo("Acme Ltd");

        assertThatThrownBy(() -> accountsService.update(AccountsRequest.builder().id(first.getId() + 100).name("x").build()).block())
            .isInstanceOf(NotFoundException.class);
        assertThat(Events.seen).hasSize(3);
    }

    @Test
    void addToAndRemoveFromUserTeam() {
        AccountsModel a = account("A", "SUB", null, "10", "1", false);
        AccountsModel b = account("B", "SUB", null, null, null, false);

        assertThat(accountsService.addToAUserTeam(a.getId(), 2L, 20L).block().getAllowOnlyForUserTeams()).isEqualTo("1,2");
        accountsService.addToAUserTeam(b.getId(), 3L, null).block();
        assertThat(repository.findById(a.getId()).block()).extracting("allowOnlyForUserTeams", "parentItems")
            .containsExactly("1,2", "10,20");
        assertThat(repository.findById(b.getId()).block()).extracting("allowOnlyForUserTeams", "parentItems")
            .containsExactly("3", null);

        accountsService.removeFromAUserTeam(a.getId(), 1L, 10L).block();
        accountsService.removeFromAUserTeam(b.getId(), 3L, null).block();
        assertThat(repository.findById(a.getId()).block()).extracting("allowOnlyForUserTeams", "parentItems")
            .containsExactly("2", "20");
        assertThat(repository.findById(b.getId()).block().getAllowOnlyForUserTeams()).isNull();

        assertThat(accountsService.addToAUserTeam(b.getId() + 100, 2L, 20L).blockOptional()).isEmpty();
        assertThat(accountsService.removeFromAUserTeam(b.getId() + 100, 2L, 20L).blockOptional()).isEmpty();
        assertThat(Events.seen).isEmpty();
    }

    @Test
    void removeAndSoftDeleteAccounts() {
        AccountsModel a = account("A", "SUB", null, null, null, false);
        AccountsModel b = account("B", "SUB", null, null, null, false);

        assertThat(accountsService.remove(a.getId()).block().isSuccess()).isTrue();
        assertThat(repository.findById(a.getId()).blockOptional()).isEmpty();
        assertThat(repository.findById(b.getId()).block()).isNotNull();

        assertThat(accountsService.delete(b.getId(), true).block().isSuccess()).isTrue();
        assertThat(repository.findById(b.getId()).block().getDeleted()).isTrue();
        accountsService.delete(b.getId(), false).block();
        assertThat(repository.findById(b.getId()).block().getDeleted()).isFalse();

        assertThatThrownBy(() -> accountsService.delete(a.getId(), true).block()).isInstanceOf(ApplicationException.class);
    }

    @Test
    void listAccountsByTeamAndSource() {
        account("A", "CLIENT", "SALESFORCE", null, "1,2", false);
        account("B", "CLIENT", "MANUAL", null, "2", false);
        account("C", "CLIENT", "SALESFORCE", null, "1", true);

        assertThat(names(accountsService.getAllAccounts(List.of(1L)).collectList().block())).containsExactly("A");
        assertThat(names(accountsService.getAllAccounts(List.of(2L)).collectList().block())).containsExactlyInAnyOrder("A", "B");
        assertThat(names(accountsService.getAllAccounts(List.of(1L, 7L)).collectList().block())).containsExactly("A");
        assertThat(names(accountsService.getAllAccounts("SALESFORCE").collectList().block())).containsExactly("A");

        assertThatThrownBy(() -> accountsService.getAllAccounts(List.of(7L)).collectList().block())
            .isInstanceOf(NotFoundException.class);
        assertThatThrownBy(() -> accountsService.getAllAccounts("OTHER").collectList().block())
            .isInstanceOf(NotFoundException.class);
    }

    @Test
    void listSubAccountsWithFilterFlags() {
        Long parent = account("P", "CLIENT", null, null, null, false).getId();
        String p = parent.toString();
        account("A", "SUB", null, p, "5", false);
        account("B", "SUB", null, p + ",99", "6", false);
        account("C", "SUB", null, null, null, false);
        account("D", "SUB", null, "99", "5", false);
        account("E", "SUB", null, p, "6", true);
        List<Long> team = List.of(5L);

        assertThat(names(accountsService.getSubAccounts(team, parent, "SUB", false, false, false).collectList().block()))
            .containsExactlyInAnyOrder("A", "B", "C");
        assertThat(names(accountsService.getSubAccounts(team, parent, "SUB", true, false, false).collectList().block()))
            .containsExactly("B");
        assertThat(names(accountsService.getSubAccounts(team, parent, "SUB", false, true, false).collectList().block()))
            .containsExactly("A");
        assertThat(names(accountsService.getSubAccounts(team, parent, "SUB", false, false, true).collectList().block()))
            .containsExactlyInAnyOrder("B", "D");
        // two teams: reserved for either one
        assertThat(names(accountsService.getSubAccounts(List.of(5L, 6L), parent, "SUB", false, false, true).collectList().block()))
            .containsExactly("D");
        assertThat(names(accountsService.getSubAccounts(List.of(5L, 6L), parent, "SUB", false, true, false).collectList().block()))
            .containsExactlyInAnyOrder("A", "B");

        assertThatThrownBy(() -> accountsService.getSubAccounts(team, parent + 100, "NONE", false, false, false)
            .collectList().block()).isInstanceOf(NotFoundException.class);
    }

    @Test
    void createPerUserInvoice() {
        LocalDateTime cutOff = LocalDateTime.of(2024, 3, 1, 15, 30);
        String insert = "INSERT INTO fs_employee_model (email, created_date, last_modified_date, active, deleted, is_test_user) VALUES ";
        databaseClient.sql(insert
            + "('e1@x', '2024-02-10 00:00:00', null, 1, 0, 0),"    // billed
            + "('e2@x', null, null, 1, 0, null),"                  // billed: no created date
            + "('e3@x', '2024-02-10 00:00:00', null, 1, 0, 1),"    // test user
            + "('e4@x', '2024-03-01 10:00:00', null, 1, 0, 0),"    // joined on the cut-off day
            + "('e5@x', '2024-01-10 00:00:00', '2024-03-05 00:00:00', 0, 0, 0)," // left after the cut-off: billed
            + "('e6@x', '2024-01-10 00:00:00', '2024-02-05 00:00:00', 1, 1, 0)") // removed before it
            .then().block();

        var response = accountsService.createInvoice(InvoiceRequest.builder().name("March").type(InvoiceModel.Type.PER_USER)
            .invoiceMonthYear(cutOff).ratePerUser(5.0).createdBy(3L).build()).block();

        assertThat(response.getUsersMap()).hasSize(3).containsValues("e1@x", "e2@x", "e5@x");
        InvoiceModel stored = repository.findInvoiceById(response.getId()).block();
        assertThat(stored).extracting("name", "type", "totalAmount", "ratePerUser", "createdBy", "invoiceMonthYear")
            .containsExactly("March", InvoiceModel.Type.PER_USER, 15.0, 5.0, 3L, cutOff);
        assertThat(stored.getUsersList()).contains("e1@x", "e2@x", "e5@x").doesNotContain("e3@x", "e4@x", "e6@x");
    }

    @Test
    void updateChangeStatusGetAndRemoveInvoices() {
        InvoiceModel first = invoice("Jan", "{\"7\":\"e7@x\"}");
        InvoiceModel second = invoice("Feb", null);
        InvoiceModel third = invoice("Mar", null);

        var updated = accountsService.updateInvoice(InvoiceRequest.builder().id(first.getId()).name("January")
            .description("revised").paidAmount(4.0).build()).block();
        assertThat(updated.getUsersMap()).isEqualTo(Map.of(7L, "e7@x"));
        assertThat(repository.findInvoiceById(first.getId()).block())
            .extracting("name", "description", "paidAmount", "totalAmount", "type")
            .containsExactly("January", "revised", 4.0, 10.0, InvoiceModel.Type.PER_USER);
        assertThatThrownBy(() -> accountsService.updateInvoice(InvoiceRequest.builder().id(third.getId() + 100).build()).block())
            .isInstanceOf(NotFoundException.class);

        assertThat(accountsService.updateInvoiceStatus(first.getId(), "approved", 7L).block().getApprovedBy()).isEqualTo(7L);
        accountsService.updateInvoiceStatus(first.getId(), "PAID", 8L).block();
        accountsService.updateInvoiceStatus(first.getId(), "CLOSED", 9L).block();
        accountsService.updateInvoiceStatus(second.getId(), "PENDING", 7L).block();
        accountsService.updateInvoiceStatus(third.getId(), "unknown", 7L).block();
        assertThat(repository.findInvoiceById(first.getId()).block()).extracting("status", "approvedBy", "closedBy")
            .containsExactly(InvoiceModel.Status.CLOSED, 7L, 9L);
        assertThat(repository.findInvoiceById(second.getId()).block()).extracting("status", "approvedBy", "closedBy")
            .containsExactly(InvoiceModel.Status.PENDING, null, null);
        assertThat(Events.seen).extracting(NotificationEvent::getType)
            .containsExactly(INVOICE_APPROVED, INVOICE_PAID, INVOICE_CLOSED, INVOICE_RELEASED, INVOICE_CREATED);
        assertThat(((InvoiceModel) Events.seen.get(2).getPayload().get("data")).getClosedBy()).isEqualTo(9L);
        assertThat(accountsService.updateInvoiceStatus(third.getId() + 100, "PAID", 7L).blockOptional()).isEmpty();

        assertThat(accountsService.getInvoice(second.getId()).block().getStatus()).isEqualTo(InvoiceModel.Status.PENDING);
        assertThat(accountsService.getInvoice(third.getId() + 100).blockOptional()).isEmpty();
        assertThat(accountsService.getAllInvoices(2).block().getInvoices())
            .extracting("name").containsExactly("Feb", "Mar");

        assertThat(accountsService.removeInvoice(second.getId()).block().isSuccess()).isTrue();
        assertThat(repository.findInvoiceById(second.getId()).blockOptional()).isEmpty();
        assertThat(accountsService.getAllInvoices(5).block().getInvoices())
            .extracting("name").containsExactly("January", "Mar");
        assertThat(accountsService.getAllInvoices(0).block().getInvoices()).isEmpty();
    }
}
