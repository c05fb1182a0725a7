/*
 * Body returned by the SalesForce accounts API: {"accounts": [...]}, each account with its
 * external id, name, deleted flag, type and parent id. Unknown JSON properties are ignored.
 */
package com.fs.ps.app.sf.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtAccountsResponse {

	private List<Account> accounts;

	@Data
	@NoArgsConstructor
	@AllArgsConstructor
	@Builder
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Account {

		private String id;

		private String name;

		private boolean deleted;

		private String type;

		private String parentId;
	}
}
