/*
 * Reactive CRUD access to employees in fs_employee_model, with the employee queries of
 * ReactiveQueries.EmployeeQueries and derived lookups by email and employee codes.
 */
package com.fs.ps.app.domain.repository.reactive.hrms;

import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.repository.query.ReactiveQueries;

import java.util.List;

import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.repository.reactive.ReactiveCrudRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Repository
public interface IEmployeeCrudRepository extends ReactiveCrudRepository<EmployeeModel, Long> {

    @Query(ReactiveQueries.EmployeeQueries.findByUserTeamIds)
    Flux<EmployeeModel> findByTeamIds(List<Long> userTeamIds);

    /**
     * The cut-off date arrives as a String, not a date type, so the caller formats it before the
     * call.
     */
    @Query(ReactiveQueries.EmployeeQueries.findEmployeesForInvoice)
    Flux<EmployeeModel> getEmployeesForInvoice(String invoiceCutOffDate);

    @Query(ReactiveQueries.EmployeeQueries.findByActive)
    Flux<EmployeeModel> findByActive(Boolean isActive);

    /**
     * Derived IN lookup over employee codes; a code with no matching employee is simply absent
     * from the Flux.
     */
    Flux<EmployeeModel> findAllByEmpCodeIn(List<String> empCodes);

    /**
     * Derived single-result lookup: the Mono is empty when no employee has the email, and Spring
     * Data signals an IncorrectResultSizeDataAccessException when more than one does.
     */
    Mono<EmployeeModel> findByEmail(String email);

    /**
     * Separate from the inherited deleteById; it completes empty.
     */
    @Query(ReactiveQueries.EmployeeQueries.removeQuery)
    Mono<Void> removeById(Long itemId);
}
