/*
 * Reactive CRUD access to accounts in fs_account_model, with the account queries of
 * ReactiveQueries.AccountsQueries and a lookup by external (SalesForce) account id.
 */
package com.fs.ps.app.domain.repository.reactive.hrms;

import com.fs.ps.app.domain.model.AccountsModel;
import com.fs.ps.app.domain.repository.query.ReactiveQueries;

import java.util.List;

import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.repository.reactive.ReactiveCrudRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Spring Data builds the implementation at startup; each method returns a lazy Flux or Mono, so no
 * SQL runs until the caller subscribes.
 */
@Repository
public interface IAccountsCrudRepository extends ReactiveCrudRepository<AccountsModel, Long> {

    @Query(ReactiveQueries.AccountsQueries.findByTeamIds)
    Flux<AccountsModel> findByTeamIds(List<Long> userTeamIds);

    @Query(ReactiveQueries.AccountsQueries.findAllActiveAndSource)
    Flux<AccountsModel> findAllActiveAndSource(String source);

    /**
     * This method and the two below it take the parent id and type; the query text alone tells
     * them apart, and AccountsRepositoryService picks among them by its flags.
     */
    @Query(ReactiveQueries.AccountsQueries.findAllSubAccountsByParentId)
    Flux<AccountsModel> findAllSubAccountsByParentId(Long parentItemId, String type);

    @Query(ReactiveQueries.AccountsQueries.findAllSubAccountsByParentIdAndExcludeUserTeams)
    Flux<AccountsModel> findAllSubAccountsByParentIdAndExcludeUserTeams(Long parentItemId, String type, List<Long> userTeamIds);

    @Query(ReactiveQueries.AccountsQueries.findAllSubAccountsTypeAndExcludeUserTeams)
    Flux<AccountsModel> findAllSubAccountsTypeAndExcludeUserTeams(Long parentItemId, String type, List<Long> userTeamIds);

    @Query(ReactiveQueries.AccountsQueries.findAllUserTeamSubAccountsByParentId)
    Flux<AccountsModel> findAllUserTeamSubAccountsByParentId(Long parentItemId, String type, List<Long> userTeamIds);

    Flux<AccountsModel> findAllByExtAccountIdIn(List<String> extAccountIds);

    /**
     * Separate from the inherited deleteById; the returned Mono completes empty once the statement
     * has run.
     */
    @Query(ReactiveQueries.AccountsQueries.removeQuery)
    Mono<Void> removeById(Long itemId);
}
