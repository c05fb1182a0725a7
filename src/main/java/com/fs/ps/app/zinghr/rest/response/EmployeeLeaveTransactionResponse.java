/*
 * Body returned by the ZingHR leave API: a message and the list of leave transactions. Dates come
 * as "dd-MM-yyyy" strings; unknown JSON properties are ignored and a null or missing list is read
 * as an empty list.
 */
package com.fs.ps.app.zinghr.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmployeeLeaveTransactionResponse {

	private String message;

	@JsonSetter(nulls = Nulls.AS_EMPTY)
	private List<EmployeeLeaveTransaction> employeeLeaveTransactions = new ArrayList<>();

	/**
	 * One leave transaction. fromDate and toDate are "dd-MM-yyyy"; startDateShift and endDateShift
	 * tell whether the first and last day are taken in full ("Full Day") or as a half
	 * ("First Half" / "Second Half").
	 */
	@Data
	@Builder
	@NoArgsConstructor
	@AllArgsConstructor
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class EmployeeLeaveTransaction {

		private Long leaveTransactionId;

		private String employeeCode;

		private String status;

		private String leaveTypeCode;

		private String leaveTypeDescription;

		private String fromDate;

		private String toDate;

		private String startDateShift;

		private String endDateShift;

		private Double numberOfDays;

		private String appliedDate;

		private String reason;

		private String remarks;
	}
}
