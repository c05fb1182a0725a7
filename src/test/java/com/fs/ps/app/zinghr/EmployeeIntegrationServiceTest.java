/*
 * Tests the ZingHR leave sync through updateLeaveTransactions, which reads leave transactions from
 * the zingHrData file for a date window. It stores them in fs_emp_leave_master_model and writes
 * leave task activities to fs_task_activity_model. Before each test the stub file is copied into
 * place and three employees are inserted, two with leave sync enabled. Tests then rewrite the file
 * between calls to move a leave between accepted and cancelled states. They check the returned
 * activities, the stored rows, the is_sync flags and the support alert sent on failure.
 * getAllLeaves is checked against the leaves one sync stored.
 */
package com.fs.ps.app.zinghr;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.fs.ps.app.IntegrationTestBase;
import com.fs.ps.app.application.services.impl.EmployeeIntegrationService;
import com.fs.ps.app.application.services.response.employee.EmployeeLeaveResponse;
import com.fs.ps.app.application.services.response.project.TaskActivityResponse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class EmployeeIntegrationServiceTest extends IntegrationTestBase {

    /**
     * The window covers January 2026, which holds every leave day asserted below, from the 5th to
     * the 9th.
     */
    private static final LocalDateTime FROM = LocalDateTime.of(2026, 1, 1, 0, 0);
    private static final LocalDateTime TO = LocalDateTime.of(2026, 1, 31, 0, 0);

    @Autowired
    private EmployeeIntegrationService service;

    /**
     * Database ids of EMP001 and EMP002, looked up after insert and used in the expected tuples.
     */
    private long emp1;
    private long emp2;

    @BeforeEach
    void employees() throws Exception {
        // Recopying the stub with REPLACE_EXISTING undoes any edits a previous test made to the
        // file.
        Files.copy(Path.of("stubs/zinghr-data.json"), zingHrData, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        emp1 = employee("EMP001", true);
        emp2 = employee("EMP002", true);
        // EMP003 has leave sync off, so its leaves must yield no activities.
        employee("EMP003", false);
    }

    private long employee(String code, boolean leaveSync) {
        // The code is bound as both name and emp_code, and every employee is put in team 3.
        databaseClient.sql("INSERT INTO fs_employee_model (name, emp_code, user_team_id, ext_leave_sync_enabled) VALUES (:c, :c, 3, :s)")
                .bind("c", code).bind("s", leaveSync).then().block();
        return databaseClient.sql("SELECT id FROM fs_employee_model WHERE emp_code = :c").bind("c", code)
                .map(row -> row.get(0, Long.class)).one().block();
    }

    private List<String> rows(String sql) {
        // Reads the first column as a String, which is why the queries wrap numbers in CONCAT.
        return databaseClient.sql(sql).map(row -> row.get(0, String.class)).all().collectList().block();
    }

    /** Flagged once the sync has completed. */
    private void assertSynced(String ids) {
        // Splits the expected ids on commas, so "5001,5003" must match the flagged rows exactly
        // and in text order.
        assertThat(rows("SELECT CONCAT(leave_transaction_id) FROM fs_emp_leave_master_model WHERE is_sync ORDER BY 1"))
                .containsExactly(ids.split(","));
    }

    @Test
    void syncCreatesLeaveActivitiesThenCancellationSoftDeletesThem() throws Exception {
        // A null employee code syncs every employee in the file.
        List<TaskActivityResponse> created = service.updateLeaveTransactions(FROM, TO, null).block();

        // 5001 (EMP001, 2 full days) and 5003 (EMP002, half day then 2 full days); not the cancelled 5002,
        // the pending 5004 nor 5005 of EMP003, who has no leave sync
        assertThat(created).extracting(TaskActivityResponse::getEmployeeId, TaskActivityResponse::getLeaveTransactionExtId,
                        a -> a.getActualStartTime().getDayOfMonth(), TaskActivityResponse::getDurationInMins, TaskActivityResponse::getDeleted)
                .containsExactlyInAnyOrder(tuple(emp1, 5001L, 5, 480L, false), tuple(emp1, 5001L, 6, 480L, false),
                        tuple(emp2, 5003L, 7, 240L, false), tuple(emp2, 5003L, 8, 480L, false), tuple(emp2, 5003L, 9, 480L, false));
        // 5004 is pending and not stored. 5005 is stored with no employee, shown as "-" through
        // IFNULL. 5002 is stored as Cancelled without activities.
        assertThat(rows("SELECT CONCAT(leave_transaction_id, ' ', IFNULL(employee_id, '-'), ' ', status) FROM fs_emp_leave_master_model ORDER BY 1"))
                .containsExactly("5001 " + emp1 + " Final Acceptance", "5002 " + emp1 + " Cancelled",
                        "5003 " + emp2 + " Final Acceptance", "5005 - Final Acceptance");
        // One LEAVE NON_BILLABLE COMPLETED activity is written per leave day, five days in all.
        assertThat(rows("SELECT CONCAT(type, ' ', task_activity_type, ' ', status, ' ', DATE(actual_start_time)) FROM fs_task_activity_model ORDER BY 1"))
                .containsExactly("LEAVE NON_BILLABLE COMPLETED 2026-01-05", "LEAVE NON_BILLABLE COMPLETED 2026-01-06",
                        "LEAVE NON_BILLABLE COMPLETED 2026-01-07", "LEAVE NON_BILLABLE COMPLETED 2026-01-08",
                        "LEAVE NON_BILLABLE COMPLETED 2026-01-09");
        // Only leaves that produced activities, 5001 and 5003, are flagged as synced.
        assertSynced("5001,5003");

        // replaceFirst changes only the first "Final Acceptance" in the file, which the assertions
        // below show belongs to 5001.
        Files.writeString(zingHrData, Files.readString(zingHrData).replaceFirst("\"Final Acceptance\"", "\"Cancelled\""));
        List<TaskActivityResponse> cancelled = service.updateLeaveTransactions(FROM, TO, null).block();

        // 5001's two days are soft-deleted; 5003, synced with the same status, is left alone
        assertThat(cancelled).extracting(TaskActivityResponse::getLeaveTransactionExtId, TaskActivityResponse::getDeleted)
                .containsExactly(tuple(5001L, true), tuple(5001L, true));
        // deleted reads back as 1 or 0. 5001's two rows are kept and only flagged.
        assertThat(rows("SELECT CONCAT(leave_transaction_ext_id, ' ', deleted) FROM fs_task_activity_model ORDER BY 1"))
                .containsExactly("5001 1", "5001 1", "5003 0", "5003 0", "5003 0");
        assertThat(rows("SELECT status FROM fs_emp_leave_master_model WHERE leave_transaction_id = 5001")).containsExactly("Cancelled");
        // The cancellation leaves the synced flags unchanged.
        assertSynced("5001,5003");

        // accepted again: new activities beside the soft-deleted ones
        Files.writeString(zingHrData, Files.readString(zingHrData).replaceFirst("\"Cancelled\"", "\"Final Acceptance\""));
        // The EMP001 filter limits the run to 5001. It returns two new, non-deleted activities.
        assertThat(service.updateLeaveTransactions(FROM, TO, "EMP001").block())
                .extracting(TaskActivityResponse::getLeaveTransactionExtId, TaskActivityResponse::getDeleted)
                .containsExactly(tuple(5001L, false), tuple(5001L, false));
        // The table now holds 7 rows: 5001's 2 new and 2 soft-deleted activities, plus 5003's 3.
        assertThat(rows("SELECT CONCAT(leave_transaction_ext_id, ' ', deleted) FROM fs_task_activity_model ORDER BY 1"))
                .containsExactly("5001 0", "5001 0", "5001 1", "5001 1", "5003 0", "5003 0", "5003 0");
    }

    @Test
    void employeeWithoutLeaveSyncGetsNothing() {
        // Filtering on an employee with sync off returns an empty list rather than an error.
        assertThat(service.updateLeaveTransactions(FROM, TO, "EMP003").block()).isEmpty();
        assertThat(rows("SELECT CONCAT(COUNT(*)) FROM fs_task_activity_model")).containsExactly("0");
        assertThat(greenMail.getReceivedMessages()).isEmpty();
    }

    @Test
    void failureSendsSupportEmail() throws Exception {
        // Unparsable content forces the sync to fail.
        Files.writeString(zingHrData, "not json");

        // block rethrows the sync's error. The assertion checks only that something was thrown.
        assertThatThrownBy(() -> service.updateLeaveTransactions(FROM, TO, "EMP001").block()).isNotNull();
        // No wait is used, so the alert is expected in GreenMail by the time block throws.
        assertThat(greenMail.getReceivedMessages()).singleElement().satisfies(mail -> {
            assertThat(mail.getAllRecipients()[0]).hasToString("support@company.example");
            assertThat(mail.getSubject()).startsWith("[CRITICAL] : Service Down - ZingHr Create Leave Job Failed");
        });
        // The failed run stores no leave rows.
        assertThat(rows("SELECT CONCAT(COUNT(*)) FROM fs_emp_leave_master_model")).containsExactly("0");
    }

    @Test
    void getAllLeavesListsStoredLeaves() {
        // Only EMP002 is synced, so the single stored leave is 5003. Its 2.5 days are the half day
        // on the 7th plus the full days on the 8th and 9th.
        service.updateLeaveTransactions(FROM, TO, "EMP002").block();

        assertThat(service.getAllLeaves().collectList().block())
                .extracting(EmployeeLeaveResponse::getLeaveTransactionId, EmployeeLeaveResponse::getEmployeeId,
                        EmployeeLeaveResponse::getLeaveTypeCode, EmployeeLeaveResponse::getApplicationFromDate,
                        EmployeeLeaveResponse::getNumberOfDays)
                .containsExactly(tuple(5003L, emp2, "PL", LocalDateTime.of(2026, 1, 7, 0, 0), 2.5));
    }
}
