/*
 * Reactive CRUD access to account activations in fs_account_activation_model, looked up by
 * identifier and employee and deleted by identifier.
 */
package com.fs.ps.app.domain.repository.reactive.hrms;

import com.fs.ps.app.domain.model.AccountsActivationModel;
import com.fs.ps.app.domain.repository.query.ReactiveQueries;

import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.repository.reactive.ReactiveCrudRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Mono;

@Repository
public interface IAccountActivationCrudRepository extends ReactiveCrudRepository<AccountsActivationModel, Long> {

    Mono<AccountsActivationModel> findByIdentifierAndEmployeeId(String identifier, Long employeeId);

    @Query(ReactiveQueries.AccountActivationQueries.removeByIdentifierQuery)
    Mono<Void> removeByIdentifier(String identifier);
}
