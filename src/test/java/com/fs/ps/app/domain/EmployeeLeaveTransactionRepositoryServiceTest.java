/*
 * Checks the leave transaction repository service end to end. Three rows are saved, looked up by
 * leave transaction id, and have their sync flag set and cleared. The flag is read back with plain
 * SQL through the inherited database client, so each check sees the table itself rather than the
 * service's own reads. One update runs inside a rollback-only TransactionalOperator.
 */
package com.fs.ps.app.domain;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.fs.ps.app.IntegrationTestBase;
import com.fs.ps.app.domain.model.EmployeeLeaveTransactionModel;
import com.fs.ps.app.domain.repository.service.EmployeeLeaveTransactionRepositoryService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.reactive.TransactionalOperator;

class EmployeeLeaveTransactionRepositoryServiceTest extends IntegrationTestBase {

    @Autowired
    private EmployeeLeaveTransactionRepositoryService service;
    @Autowired
    private TransactionalOperator transactionalOperator;

    /**
     * Builds and saves one row with employee code "E" plus the id and sync false, blocking for the
     * stored model; every row carries 1.5 days, so the lookups tell rows apart by code.
     */
    private EmployeeLeaveTransactionModel save(long leaveTransactionId) {
        LocalDateTime day = LocalDateTime.of(2024, 5, 6, 0, 0);
        return service.save(EmployeeLeaveTransactionModel.builder().employeeCode("E" + leaveTransactionId).employeeId(1L)
                .leaveTransactionId(leaveTransactionId).leaveTypeCode("PL").status("Approved").numberOfDays(1.5)
                .leaveTypeDescription("Privilege").userTeamId(10L).applicationFromDate(day).applicationToDate(day.plusDays(1))
                .startDateShift("First").endDateShift("Second").remarks("r").reason("trip").appliedDate(day.minusDays(2))
                .createdDate(day.minusDays(1)).sync(false).build()).block();
    }

    /**
     * Returns the leave transaction ids of the rows whose is_sync column is 1.
     */
    private List<Long> synced() {
        return databaseClient.sql("SELECT leave_transaction_id FROM fs_emp_leave_master_model WHERE is_sync = 1")
                .map(row -> row.get(0, Long.class)).all().collectList().block();
    }

    @Test
    void leaveTransactionsAreStoredFoundAndMarkedSynced() {
        List<EmployeeLeaveTransactionModel> saved = List.of(save(101), save(102), save(103));

        assertThat(service.findAllByLeaveTransactionId(List.of(101L, 103L)).collectList().block())
                .extracting(EmployeeLeaveTransactionModel::getEmployeeCode, EmployeeLeaveTransactionModel::getNumberOfDays)
                .containsExactlyInAnyOrder(tuple("E101", 1.5),
                        tuple("E103", 1.5));
        // An empty id list gives an empty result, not an error.
        assertThat(service.findAllByLeaveTransactionId(List.of()).collectList().block()).isEmpty();
        assertThat(service.findAll().collectList().block()).containsExactlyInAnyOrderElementsOf(saved);

        service.updateSyncStatus(true, Set.of(101L, 102L)).block();
        assertThat(synced()).containsExactlyInAnyOrder(101L, 102L);
        // An empty id set changes nothing, so 101 and 102 are still synced until the next call
        // clears 102.
        service.updateSyncStatus(false, Set.of()).block();
        service.updateSyncStatus(false, Set.of(102L)).block();
        assertThat(synced()).containsExactly(101L);
        // the update belongs to the caller's transaction, and goes with its rollback
        transactionalOperator.execute(tx -> {
            tx.setRollbackOnly();
            return service.updateSyncStatus(true, Set.of(103L));
        }).blockLast();
        // A plain call after the rolled-back one commits as usual: 102 is synced again while 103
        // stays unsynced.
        service.updateSyncStatus(true, Set.of(102L)).block();
        assertThat(synced()).containsExactlyInAnyOrder(101L, 102L);
    }
}
