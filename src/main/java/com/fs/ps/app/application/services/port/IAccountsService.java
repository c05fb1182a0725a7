/*
 * Port for account and invoice operations, implemented by AccountsService.
 */
package com.fs.ps.app.application.services.port;

import com.fs.ps.app.application.services.request.project.AccountsRequest;
import com.fs.ps.app.application.services.request.project.InvoiceRequest;
import com.fs.ps.app.application.services.response.GeneralResponse;
import com.fs.ps.app.application.services.response.project.AccountsResponse;
import com.fs.ps.app.application.services.response.project.InvoiceResponses;

import java.time.LocalDateTime;
import java.util.List;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Each method except createSalesForceAccounts returns a Reactor publisher, so its work runs only
 * once the result is subscribed. createSalesForceAccounts returns void and gives callers no result
 * or error signal.
 */
public interface IAccountsService {

    Mono<AccountsResponse> create(AccountsRequest accountsRequest);

    Mono<AccountsResponse> update(AccountsRequest accountsRequest);

    /**
     * Takes the account id together with a team id and a parent item id; removeFromAUserTeam takes
     * the same three ids.
     */
    Mono<AccountsResponse> addToAUserTeam(Long itemId, Long userTeamId, Long parentItemId);

    Mono<AccountsResponse> removeFromAUserTeam(Long itemId, Long userTeamId, Long parentItemId);

    Mono<GeneralResponse> remove(Long accountsId);

    /**
     * Takes an explicit isDelete flag along with the id, while remove takes only the id.
     */
    Mono<GeneralResponse> delete(Long accountsId, boolean isDelete);

    /**
     * Two overloads: this one selects by user team ids, the next by source, such as
     * AccountsMapper.SALESFORCE_SOURCE.
     */
    Flux<AccountsResponse> getAllAccounts(List<Long> userTeamIds);

    Flux<AccountsResponse> getAllAccounts(String source);

    Flux<AccountsResponse> getSubAccounts(List<Long> userTeamIds, Long parentId, String type,
        boolean excludeUserTeams, boolean onlyForUserTeams, boolean isAll);

    Mono<InvoiceResponses.InvoiceResponse> createInvoice(InvoiceRequest invoiceRequest);

    Mono<InvoiceResponses.InvoiceResponse> updateInvoice(InvoiceRequest invoiceRequest);

    /**
     * The new status arrives as text, together with the id of the acting employee.
     */
    Mono<InvoiceResponses.InvoiceResponse> updateInvoiceStatus(Long invoiceId, String statusString, Long employeeId);

    Mono<GeneralResponse> removeInvoice(Long invoiceId);

    /**
     * Yields one InvoiceResponses wrapper holding the list, not a stream of separate invoices.
     */
    Mono<InvoiceResponses> getAllInvoices(int howMany);

    Mono<InvoiceResponses.InvoiceResponse> getInvoice(Long invoiceId);

    void createSalesForceAccounts(LocalDateTime startTime);
}
