/*
 * A leave transaction synced from ZingHR for an employee, with its dates, day shifts, status and
 * sync flag (TableNameMapping.TableEmployeeLeaveTransactionModel, table fs_emp_leave_master_model).
 */
package com.fs.ps.app.domain.model;

import com.fs.ps.app.domain.model.table.mapping.TableNameMapping.TableEmployeeLeaveTransactionModel;
import java.time.LocalDateTime;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

@Data
@SuperBuilder
@NoArgsConstructor
@Table(TableEmployeeLeaveTransactionModel.TABLE_NAME)
public class EmployeeLeaveTransactionModel {

    @Id
    private Long id;

    @Column(TableEmployeeLeaveTransactionModel.employeeCode)
    private String employeeCode;

    private Long employeeId;

    private Long userTeamId;

    private Long leaveTransactionId;

    private String leaveTypeCode;

    private String leaveTypeDescription;

    private LocalDateTime applicationFromDate;

    private LocalDateTime applicationToDate;

    private String startDateShift;

    private String endDateShift;

    private String status;

    private Double numberOfDays;

    private String remarks;

    private String reason;

    private LocalDateTime appliedDate;

    @Column(TableEmployeeLeaveTransactionModel.sync)
    private Boolean sync;

    private LocalDateTime createdDate;

    /**
     * True for the cancel statuses ZingHR sends ("Cancelled", "Final Cancel Request Acceptance");
     * derived from status and not stored.
     */
    @Transient
    public boolean isCancelled() {
        return status != null && status.toLowerCase().contains("cancel");
    }
}
