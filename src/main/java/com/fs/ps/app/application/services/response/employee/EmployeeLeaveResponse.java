/*
 * Stored leave transaction as returned to callers.
 */
package com.fs.ps.app.application.services.response.employee;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Built by EmployeeLeaveTransactionMapper.map from a stored leave; it carries no userTeamId or
 * createdDate.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmployeeLeaveResponse {

    private Long id;

    private Long employeeId;

    private String employeeCode;

    private Long leaveTransactionId;

    private String leaveTypeCode;

    private String leaveTypeDescription;

    /**
     * Both dates are the start of the day parsed from ZingHR's dd-MM-yyyy text, or null when
     * ZingHR sent none.
     */
    private LocalDateTime applicationFromDate;

    private LocalDateTime applicationToDate;

    /**
     * Any shift value other than "Full Day" (ignoring case) makes that edge day count 4 hours.
     */
    private String startDateShift;

    private String endDateShift;

    private String status;

    private Double numberOfDays;

    private LocalDateTime appliedDate;

    private String reason;

    private String remarks;

    private Boolean sync;
}
