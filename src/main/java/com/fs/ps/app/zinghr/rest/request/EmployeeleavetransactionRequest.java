/*
 * Carries the fields of a leave-transaction query and maps them to the capitalized JSON keys the
 * leave API uses, such as SubscriptionName and Actionfromdate. Null fields are left out of the
 * JSON, so a request built with only some values sends only those keys.
 */
package com.fs.ps.app.zinghr.rest.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 
 * This is the API request class for "Employeeleavetransaction".
 * 
 *
 */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EmployeeleavetransactionRequest {


	@JsonProperty("SubscriptionName")
	private String subscriptionName;

	@JsonProperty("Token")
	private String token;

	@JsonProperty("Actionfromdate")
	private String actionFromDate;

	/**
	 * The builder method follows this field name, actiontodate, not the JSON key.
	 */
	@JsonProperty("Actiontodate")
	private String actiontodate;

	@JsonProperty("Actiontype")
	private String actionType;

	@JsonProperty("EmployeeCode")
	private String employeeCode;

	/**
	 * The setters repeat the JSON names so that reading JSON into this type binds the same keys
	 * that writing produces.
	 */
	@JsonProperty("SubscriptionName")
	public void setSubscriptionName(final String subscriptionName) {
		this.subscriptionName = subscriptionName;
	}
	@JsonProperty("Token")
	public void setToken(final String token) {
		this.token = token;
	}

	@JsonProperty("Actionfromdate")
	public void setActionFromDate(final String actionFromDate) {
		this.actionFromDate = actionFromDate;
	}
	@JsonProperty("Actiontodate")
	public void setActiontodate(final String actiontodate) {
		this.actiontodate = actiontodate;
	}
	@JsonProperty("Actiontype")
	public void setActionType(final String actionType) {
		this.actionType = actionType;
	}
	@JsonProperty("EmployeeCode")
	public void setEmployeeCode(final String employeeCode) {
		this.employeeCode = employeeCode;
	}

}
