/*
 * Account as returned to callers.
 */
package com.fs.ps.app.application.services.response.project;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Filled field by field by AccountsMapper.map(AccountsModel).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AccountsResponse {

    private Long id;

    private String name;

    private String description;

    private String type;

    private String email;

    private String poc;

    private String source;

    /**
     * The SalesForce mapping sets this to that account's SalesForce id; accounts built from
     * requests leave it null.
     */
    private String extAccountId;

    /**
     * Comma-separated ids in first-added order, or null once a removal empties the list.
     */
    private String parentItems;

    private String allowOnlyForUserTeams;

    private Boolean deleted;

    private Long createdBy;

    private LocalDateTime createdDate;
}
