/*
 * Input for creating or updating an account. parentItems and allowOnlyForUserTeams are
 * comma-separated id lists.
 */
package com.fs.ps.app.application.services.request.project;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AccountsRequest {

    private Long id;

    private String name;

    private String description;

    private String type;

    private String email;

    private String poc;

    private String source;

    private String parentItems;

    private String allowOnlyForUserTeams;

    private Long createdBy;
}
