/*
 * Application service for accounts and invoices, built as Reactor pipelines over
 * AccountsRepositoryService, with AccountsMapper converting between requests, stored models and
 * responses. Account create and update, and invoice status changes, publish a NotificationEvent
 * after the save succeeds. That event carries the saved model under the key "data". Several
 * lookups turn an empty result into NotFoundException, while others just complete empty. Per-user
 * invoice totals come from counting billable employees. A sync method pulls external accounts from
 * sfService, merges them with stored accounts by external id, saves them and emails a summary.
 */
package com.fs.ps.app.application.services.impl;

import com.fs.ps.app.application.services.mapper.AccountsMapper;
import com.fs.ps.app.application.services.port.IAccountsService;
import com.fs.ps.app.application.services.request.project.AccountsRequest;
import com.fs.ps.app.application.services.request.project.InvoiceRequest;
import com.fs.ps.app.application.services.response.GeneralResponse;
import com.fs.ps.app.application.services.response.project.AccountsResponse;
import com.fs.ps.app.application.services.response.project.InvoiceResponses;
import com.fs.ps.app.common.exception.ApplicationException;
import com.fs.ps.app.common.exception.BaseException;
import com.fs.ps.app.common.exception.NotFoundException;
import com.fs.ps.app.common.security.JwtTokenUtils;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.domain.model.AccountsModel;
import com.fs.ps.app.domain.model.BaseRepositoryModel;
import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.model.InvoiceModel;
import com.fs.ps.app.domain.repository.service.AccountsRepositoryService;
import com.fs.ps.app.domain.repository.service.EmployeeRepositoryService;
import com.fs.ps.app.notification.event.NotificationEvent;
import com.fs.ps.app.notification.event.publisher.NotificationEventPublisher;
import com.fs.ps.app.notification.manager.EmailNotificationManager;
import com.fs.ps.app.sf.rest.response.ExtAccountsResponse;
import com.fs.ps.app.sf.service.SFServiceImpl;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Spring-managed service whose collaborators are all field-injected, so it must be obtained from
 * the container rather than constructed directly.
 */
@Service
public class AccountsService implements IAccountsService {
    private static final Logger log = LoggerFactory.getLogger(AccountsService.class);

    @Autowired
    private AccountsRepositoryService accountsRepositoryService;

    @Autowired
    private EmployeeRepositoryService employeeRepositoryService;

    @Autowired
    private AccountsMapper accountsMapper;

    /**
     * Source of external accounts; read only by createSalesForceAccounts.
     */
    @Autowired
    private SFServiceImpl sfService;

    @Autowired
    private NotificationEventPublisher notificationEventPublisher;

    /**
     * Used only by the sync job, for the completion summary and the support alert on failure.
     */
    @Autowired
    private EmailNotificationManager emailNotificationManager;

    @Autowired
    private JwtTokenUtils jwtTokenUtils;

    @Override
    public Mono<AccountsResponse> create(AccountsRequest accountsRequest) {
        AccountsModel accountsModel = accountsMapper.map(accountsRequest);
        // The request's createdBy is copied onto the mapped model after mapping and before saving.
        accountsModel.setCreatedBy(accountsRequest.getCreatedBy());
        return this.saveOrUpdateAccountsModel(accountsModel, NotificationEvent.NotificationEventType.ACCOUNT_CREATED);
    }

    private Mono<AccountsResponse> saveOrUpdateAccountsModel(AccountsModel accountsModel,
        NotificationEvent.NotificationEventType notificationEventType) {
        // The event is published inside map, so it fires only once save emits; a failed or empty
        // save publishes nothing. The response is built from the same saved instance the event
        // carries.
        return this.accountsRepositoryService.save(accountsModel).map(savedAccountsModel -> {
            this.notificationEventPublisher.publishEvent(
                new NotificationEvent(this, notificationEventType,
                    Collections.singletonMap("data", savedAccountsModel)));
            return this.accountsMapper.map(savedAccountsModel);
        });
    }

    @Override
    public Mono<AccountsResponse> update(AccountsRequest accountsRequest) {
        // The request is merged into the stored model, which is then saved with the
        // ACCOUNT_UPDATED event type. switchIfEmpty sits after the save, so an unknown id or an
        // empty save both become NotFoundException.
        return this.accountsRepositoryService.findById(accountsRequest.getId())
            .map(existingAccountsModel -> this.accountsMapper.map(accountsRequest, existingAccountsModel))
            .flatMap(accountsModel -> this
                .saveOrUpdateAccountsModel(accountsModel, NotificationEvent.NotificationEventType.ACCOUNT_UPDATED))
            .switchIfEmpty(Mono.error(new NotFoundException(BaseException.ErrorCode.NOT_FOUND)));
    }

    @Override
    public Mono<AccountsResponse> addToAUserTeam(Long itemId, Long userTeamId, Long parentItemId) {
        // Unlike update, an unknown itemId completes empty rather than failing, and no
        // notification is published.
        return this.accountsRepositoryService.findById(itemId).map(existingAccountsModel -> this.accountsMapper
            .mapAddToUserGroup(userTeamId, existingAccountsModel, parentItemId))
            .flatMap(accountsModel -> this.accountsRepositoryService.save(accountsModel))
            .map(this.accountsMapper::map);
    }

    @Override
    public Mono<AccountsResponse> removeFromAUserTeam(Long itemId, Long userTeamId, Long parentItemId) {
        // Mirrors addToAUserTeam: same empty result for an unknown id and no event.
        return this.accountsRepositoryService.findById(itemId).map(existingAccountsModel -> this.accountsMapper
            .mapRemoveFromUserGroup(userTeamId, existingAccountsModel, parentItemId))
            .flatMap(accountsModel -> this.accountsRepositoryService.save(accountsModel))
            .map(this.accountsMapper::map);
    }

    @Override
    public Mono<GeneralResponse> remove(Long accountsId) {
        // Reports success once removeById completes, whatever it emits; only an error from the
        // repository changes the outcome.
        return this.accountsRepositoryService.removeById(accountsId)
            .thenReturn(GeneralResponse.builder().success(true).build());
    }

    @Override
    public Mono<GeneralResponse> delete(Long accountsId, boolean isDelete) {
        // Soft delete: only the deleted flag changes, and passing false restores the account. An
        // unknown id raises ApplicationException here, not NotFoundException.
        return this.accountsRepositoryService.findById(accountsId)
            .map(accountModel -> {
                accountModel.setDeleted(isDelete);
                return accountModel;
            })
            .flatMap(this.accountsRepositoryService::save)
            .map(project -> GeneralResponse.builder().success(true).build())
            .switchIfEmpty(Mono.error(new ApplicationException(BaseException.ErrorCode.NOT_FOUND)));
    }

    @Override
    public Flux<AccountsResponse> getAllAccounts(List<Long> userTeamIds) {
        // The whole result is collected so the mapper can convert the list in one call. An empty
        // list gives an empty Flux, which switchIfEmpty turns into NotFoundException.
        return this.accountsRepositoryService.findAllAccounts(userTeamIds).collectList()
            .flatMapMany(accountsModels -> Flux.fromIterable(this.accountsMapper.map(accountsModels)))
            .switchIfEmpty(Mono.error(new NotFoundException(BaseException.ErrorCode.NOT_FOUND)));
    }

    @Override
    public Flux<AccountsResponse> getAllAccounts(String source) {
        // Same flow as the team-based overload, filtered by source instead.
        return this.accountsRepositoryService.findAllAccounts(source).collectList()
            .flatMapMany(accountsModels -> Flux.fromIterable(this.accountsMapper.map(accountsModels)))
            .switchIfEmpty(Mono.error(new NotFoundException(BaseException.ErrorCode.NOT_FOUND)));
    }

    @Override
    public Flux<AccountsResponse> getSubAccounts(List<Long> userTeamIds, Long parentId, String type,
        boolean excludeUserTeams, boolean onlyForUserTeams, boolean isAll) {
        // Maps each sub-account as it arrives; the filter flags go to the repository untouched,
        // and no match yields NotFoundException.
        return this.accountsRepositoryService
            .findAllSubAccountsByParentId(userTeamIds, parentId, type, excludeUserTeams, onlyForUserTeams, isAll)
            .map(this.accountsMapper::map)
            .switchIfEmpty(Mono.error(new NotFoundException(BaseException.ErrorCode.NOT_FOUND)));
    }

    @Override
    public Mono<InvoiceResponses.InvoiceResponse> createInvoice(InvoiceRequest invoiceRequest) {
        // Only PER_USER invoices are built; any other type falls through to the empty result below
        // and nothing is saved.
        if (invoiceRequest.getType().equals(InvoiceModel.Type.PER_USER)) {
            // Employees are queried with the start of day of invoiceMonthYear, formatted as a
            // string. A null testUser flag counts as billable. The users map is keyed by id, and
            // Collectors.toMap throws IllegalStateException on a duplicate id.
            return this.employeeRepositoryService
                .getEmployeesForInvoice(
                    DateUtils.toStringDateTime(DateUtils.dayStart(invoiceRequest.getInvoiceMonthYear())))
                .collectList()
                .flatMap(employeeModels -> {
                    // Test users are not billed
                    invoiceRequest.setUsersMap(employeeModels.stream().filter(
                        employeeModel -> Objects.isNull(employeeModel.getTestUser()) || !employeeModel.getTestUser())
                        .collect(Collectors.toMap(BaseRepositoryModel::getId, EmployeeModel::getEmail)));
                    InvoiceModel invoiceModel = this.accountsMapper.map(invoiceRequest);
                    // Total is billable users times the rate; for example 12 billable employees at
                    // a rate of 5 gives 60.
                    invoiceModel.setTotalAmount(invoiceRequest.getUsersMap().size() * invoiceRequest.getRatePerUser());
                    invoiceModel.setCreatedBy(invoiceRequest.getCreatedBy());
                    // No notification is published on creation; events for invoices come only from
                    // updateInvoiceStatus.
                    return this.accountsRepositoryService.save(invoiceModel)
                        .map(savedInvoiceModel -> this.accountsMapper.map(savedInvoiceModel));
                });
        }
        // Non-per-user requests complete without a value, so callers receive no invoice and no
        // error.
        return Mono.empty();
    }

    @Override
    public Mono<InvoiceResponses.InvoiceResponse> updateInvoice(InvoiceRequest invoiceRequest) {
        // The stored invoice is merged with the request, in the reverse argument order from the
        // account update. The result is saved without publishing an event, and an unknown id
        // becomes NotFoundException.
        return this.accountsRepositoryService.findInvoiceById(invoiceRequest.getId())
            .map(existingInvoiceModel -> this.accountsMapper.map(existingInvoiceModel, invoiceRequest))
            .flatMap(invoiceModel -> this.accountsRepositoryService.save(invoiceModel)
                .map(savedInvoiceModel -> this.accountsMapper.map(savedInvoiceModel)))
            .switchIfEmpty(Mono.error(new NotFoundException(BaseException.ErrorCode.NOT_FOUND)));
    }

    @Override
    public Mono<InvoiceResponses.InvoiceResponse> updateInvoiceStatus(Long invoiceId, String statusString,
        Long employeeId) {
        return this.accountsRepositoryService.findInvoiceById(invoiceId)
            .map(invoiceModel -> {
                // Only APPROVED and CLOSED record the acting employee; other statuses leave
                // earlier approvedBy and closedBy values as they were.
                InvoiceModel.Status status = InvoiceModel.Status.valueFromString(statusString);
                invoiceModel.setStatus(status);
                if (InvoiceModel.Status.APPROVED.equals(status)) {
                    invoiceModel.setApprovedBy(employeeId);
                }
                else if (InvoiceModel.Status.CLOSED.equals(status)) {
                    invoiceModel.setClosedBy(employeeId);
                }
                return invoiceModel;
            })
            .flatMap(this.accountsRepositoryService::save)
            .map(savedInvoiceModel -> {
                // The event type is derived from the status as saved, so the notification matches
                // what the repository returned. An unknown invoice id completes empty.
                this.notificationEventPublisher.publishEvent(
                    new NotificationEvent(this, getInvoiceNotificationType(savedInvoiceModel),
                        Collections.singletonMap("data", savedInvoiceModel)));
                return this.accountsMapper.map(savedInvoiceModel);
            });
    }

    private NotificationEvent.NotificationEventType getInvoiceNotificationType(InvoiceModel savedInvoiceModel) {
        // PENDING maps to INVOICE_RELEASED, APPROVED to INVOICE_APPROVED, PAID to INVOICE_PAID and
        // CLOSED to INVOICE_CLOSED. Any other status, including null, maps to INVOICE_CREATED;
        // equals is called on the constant, so a null status raises no exception.
        return InvoiceModel.Status.PENDING.equals(savedInvoiceModel.getStatus())
            ? NotificationEvent.NotificationEventType.INVOICE_RELEASED
            : InvoiceModel.Status.APPROVED.equals(savedInvoiceModel.getStatus())
                ? NotificationEvent.NotificationEventType.INVOICE_APPROVED
                : InvoiceModel.Status.PAID.equals(savedInvoiceModel.getStatus()) ? NotificationEvent.NotificationEventType.INVOICE_PAID
                    : InvoiceModel.Status.CLOSED.equals(savedInvoiceModel.getStatus())
                        ? NotificationEvent.NotificationEventType.INVOICE_CLOSED
                        : NotificationEvent.NotificationEventType.INVOICE_CREATED;
    }

    @Override
    public Mono<GeneralResponse> removeInvoice(Long invoiceId) {
        // Success is reported once the delete completes; repository errors propagate to the
        // caller.
        return this.accountsRepositoryService.deleteInvoiceById(invoiceId)
            .thenReturn(GeneralResponse.builder()
                .success(true).build());
    }

    @Override
    public Mono<InvoiceResponses> getAllInvoices(int howMany) {
        // takeLast keeps the final howMany invoices in repository emission order; for example,
        // with 10 invoices and howMany 3, the 8th, 9th and 10th remain. Zero keeps none, and a
        // negative value makes Reactor throw IllegalArgumentException. collectList always emits a
        // list, so no invoices yields a response with an empty list.
        return this.accountsRepositoryService.findAllInvoices()
            .takeLast(howMany)
            .collectList()
            .map(invoiceModels -> {
                // The header is built with no fields set, and the invoice list is attached
                // separately so it can be filled one mapped invoice at a time.
                InvoiceResponses invoiceResponses = InvoiceResponses.builder().header(
                        InvoiceResponses.Header.builder().build())
                    .build();
                invoiceResponses.setInvoices(new ArrayList<>());
                invoiceModels.forEach(invoiceModel -> {
                    invoiceResponses.getInvoices().add(this.accountsMapper.map(invoiceModel));
                });
                return invoiceResponses;
            })
            .switchIfEmpty(Mono.error(new NotFoundException(BaseException.ErrorCode.NOT_FOUND)));
    }

    @Override
    public Mono<InvoiceResponses.InvoiceResponse> getInvoice(Long invoiceId) {
        // Completes empty for an unknown id instead of raising NotFoundException.
        return this.accountsRepositoryService.findInvoiceById(invoiceId)
            .map(savedInvoiceModel -> this.accountsMapper.map(savedInvoiceModel));
    }

    @Override
    public void createSalesForceAccounts(LocalDateTime startTime) {
        // Fire-and-forget: subscribe() at the end starts the pipeline and the method returns
        // before any work finishes. Each emission from getAccounts is an iterable that is
        // flattened, and the whole batch is collected before matching.
        this.sfService.getAccounts(startTime)
            .flatMapIterable(salesForceAccounts -> salesForceAccounts)
            .collectList()
            .flatMap(salesForceAccountsList -> {
                // With no external accounts, nothing is looked up or saved and no email is sent.
                if (salesForceAccountsList.isEmpty()) {
                    return Mono.empty();
                }
                // All external ids go into one batch lookup rather than one query per account.
                List<String> salesforceAccountIds = salesForceAccountsList.stream()
                    .map(ExtAccountsResponse.Account::getId).toList();
                return this.accountsRepositoryService.findAllAccountsByExtAccountId(salesforceAccountIds)
                    .collectMap(AccountsModel::getExtAccountId)
                    .flatMapMany(existingMap -> {
                        // Update already known accounts, map unknown ones to new models
                        List<AccountsModel> accountsModelsTobeSaved = new ArrayList<>();
                        salesForceAccountsList.forEach(externalAccount -> {
                            // existingMap is keyed by external id, and collectMap keeps the last
                            // model seen for a repeated key. Known accounts have only name and
                            // deleted status refreshed.
                            AccountsModel am = existingMap.get(externalAccount.getId());
                            if (Objects.nonNull(am)) {
                                am.setName(externalAccount.getName());
                                am.setDeleted(externalAccount.isDeleted());
                                accountsModelsTobeSaved.add(am);
                            }
                            else {
                                // The static mapper returns a collection, so one unknown external
                                // account may produce several new models.
                                accountsModelsTobeSaved.addAll(AccountsMapper.map(externalAccount));
                            }
                        });
                        return Flux.fromIterable(accountsModelsTobeSaved);
                    })
                    .flatMap(this.accountsRepositoryService::save)
                    .collectList()
                    .map(accountsModels -> {
                        // Sent only after every save succeeds; each entry is formatted as
                        // id:name:externalId. If a lookup, save or the summary step fails,
                        // doOnError alerts support with the error message, and the error still
                        // propagates.
                        this.emailNotificationManager.sendNotification(
                            "SalesForce Create Account Completed: ",
                            accountsModels.stream().map(accountsModel -> accountsModel.getId() + ":" + accountsModel.getName() + ":" + accountsModel.getExtAccountId()).toList().toString());
                        return accountsModels;
                    })
                    .doOnError(
                        error -> this.emailNotificationManager.notifySupport("SalesForce Create Account Job Failed : " + error.getMessage(),
                            error.getMessage(), 0L))
                    .then();
            })
            .subscribe();
    }
}
