/*
 * Fetches one employee's leave transactions for a date window. It builds a request from the
 * configured subscription and token, passes it to the ZingHR client, and then unwraps the list
 * from the response.
 */
package com.fs.ps.app.zinghr.service;

import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.zinghr.config.properties.ZingHrConfiguration;
import com.fs.ps.app.zinghr.rest.ZingHrRestClient;
import com.fs.ps.app.zinghr.rest.request.EmployeeleavetransactionRequest;
import com.fs.ps.app.zinghr.rest.response.EmployeeLeaveTransactionResponse;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@Service
public class ZingHrServiceImpl {

	@Autowired
	private ZingHrConfiguration configuration;

	@Autowired
	private ZingHrRestClient zingHrRestClient;

	/**
	 * Only the day, month and year of each bound are sent, as a two-digit day, two-digit month and
	 * four-digit year joined by hyphens; the time of day is dropped. When the integration is
	 * disabled the result is empty rather than an empty list.
	 */
	public Mono<List<EmployeeLeaveTransactionResponse.EmployeeLeaveTransaction>> getEmployeeLeaveTransactions(
	        LocalDateTime fromLocalDateTime, LocalDateTime toLocalDateTime, String employeeCode) {
	    return zingHrRestClient.getAllLeaves(EmployeeleavetransactionRequest.builder()
				.subscriptionName(configuration.getSubscriptionName())
				.token(configuration.getToken())
				.actionFromDate(DateUtils.toString(fromLocalDateTime, "dd-MM-yyyy"))
				.actiontodate(DateUtils.toString(toLocalDateTime, "dd-MM-yyyy"))
				.employeeCode(employeeCode)
				.build())
	        .map(EmployeeLeaveTransactionResponse::getEmployeeLeaveTransactions);
	}
	
	

}
