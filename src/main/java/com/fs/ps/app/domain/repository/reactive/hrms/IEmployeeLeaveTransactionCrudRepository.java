/*
 * Reactive CRUD access to employee leave records stored in fs_emp_leave_master_model. It adds a
 * lookup and a bulk sync-flag update that are keyed by the leave transaction id column rather than
 * by the primary key.
 */
package com.fs.ps.app.domain.repository.reactive.hrms;

import com.fs.ps.app.domain.model.EmployeeLeaveTransactionModel;

import java.util.List;
import java.util.Set;

import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.repository.reactive.ReactiveCrudRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Repository
public interface IEmployeeLeaveTransactionCrudRepository extends ReactiveCrudRepository<EmployeeLeaveTransactionModel, Long> {

    @Query("delete  from fs_emp_leave_master_model where id = :itemId ")
    Mono<Void> removeById(Long itemId);

    Flux<EmployeeLeaveTransactionModel> findAllByLeaveTransactionIdIn(List<Long> leaveTransactionIds);

    /**
     * Sets is_sync on every row whose leave_transaction_id is in the set; ids with no matching row
     * are simply not touched.
     */
    @Query("UPDATE fs_emp_leave_master_model  SET is_sync = :syncStatus WHERE leave_transaction_id in (:leaveTransactionIds)")
	Mono<Void> updateSyncStatus(boolean syncStatus, Set<Long> leaveTransactionIds);
}
