/*
 * Service layer over the account and invoice repositories. It passes calls through, choosing the
 * sub-account query from the caller's flags.
 */
package com.fs.ps.app.domain.repository.service;

import com.fs.ps.app.domain.model.AccountsModel;
import com.fs.ps.app.domain.model.InvoiceModel;
import com.fs.ps.app.domain.repository.reactive.hrms.IAccountsCrudRepository;
import com.fs.ps.app.domain.repository.reactive.hrms.IInvoiceCrudRepository;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Component
public class AccountsRepositoryService extends BaseRepositoryService {
    private static final Logger log = LoggerFactory.getLogger(AccountsRepositoryService.class);
    /**
     * Field injection: Spring sets both repositories after construction, so they are still null
     * inside a constructor.
     */
    @Autowired
    private IAccountsCrudRepository accountsCrudRepository;
    @Autowired
    private IInvoiceCrudRepository invoiceCrudRepository;

    @Transactional
    public Mono<AccountsModel> save(AccountsModel accountsModel) {
        // Runs at call time, even if the Mono is never subscribed; a null model throws
        // NullPointerException here, outside the Mono, and the id is null for an account not yet
        // stored.
        log.info("Save or update account : id {}", accountsModel.getId());
        // Spring Data inserts when the id is null and updates otherwise.
        return accountsCrudRepository.save(accountsModel);
    }

    @Transactional
    public Mono<InvoiceModel> save(InvoiceModel invoiceModel) {
        // Follows the account save: the log line runs eagerly, and the repository inserts or
        // updates by id.
        log.info("Save or update invoice : id {}", invoiceModel.getId());
        return invoiceCrudRepository.save(invoiceModel);
    }

    public Mono<AccountsModel> findById(Long id) {
        return accountsCrudRepository.findById(id);
    }

    public Mono<Void> removeById(Long id) {
        return accountsCrudRepository.removeById(id);
    }

    public Flux<AccountsModel> findAllAccounts(List<Long> userTeamIds) {
        return accountsCrudRepository.findByTeamIds(userTeamIds);
    }

    /**
     * This overload is picked by argument type: a String source selects it, and a List of team ids
     * selects the one above.
     */
    public Flux<AccountsModel> findAllAccounts(String source) {
        return accountsCrudRepository.findAllActiveAndSource(source);
    }

    public Flux<AccountsModel> findAllAccountsByExtAccountId(List<String> extAccountIds) {
        return accountsCrudRepository.findAllByExtAccountIdIn(extAccountIds);
    }

    /**
     * isAll: accounts of the type not yet linked to both the parent and the team; excludeUserTeams:
     * the parent's sub-accounts not reserved for the team; onlyForUserTeams: those reserved for it;
     * otherwise all of the parent's sub-accounts.
     */
    public Flux<AccountsModel> findAllSubAccountsByParentId(List<Long> userTeamIds, Long parentId, String type,
        boolean excludeUserTeams, boolean onlyForUserTeams, boolean isAll) {
        // The flags are checked in this order and the first true one wins; for example,
        // isAll=false, excludeUserTeams=true and onlyForUserTeams=true runs the exclusion query.
        if (isAll) {
            return accountsCrudRepository.findAllSubAccountsTypeAndExcludeUserTeams(parentId, type, userTeamIds);
        }
        if (excludeUserTeams) {
            return accountsCrudRepository.findAllSubAccountsByParentIdAndExcludeUserTeams(parentId, type, userTeamIds);
        }
        if (onlyForUserTeams) {
            return accountsCrudRepository.findAllUserTeamSubAccountsByParentId(parentId, type, userTeamIds);
        }
        // With no flag set, userTeamIds is not used.
        return accountsCrudRepository.findAllSubAccountsByParentId(parentId, type);
    }

    public Mono<InvoiceModel> findInvoiceById(Long id) {
        return invoiceCrudRepository.findById(id);
    }

    public Flux<InvoiceModel> findAllInvoices() {
        return invoiceCrudRepository.findAll();
    }

    public Mono<Void> deleteInvoiceById(Long id) {
        return invoiceCrudRepository.removeById(id);
    }
}
