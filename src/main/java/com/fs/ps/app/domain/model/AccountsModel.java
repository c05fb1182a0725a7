/*
 * A customer account, possibly a sub-account of parent items or synced from an external source
 * (TableNameMapping.TableAccountsModel).
 */
package com.fs.ps.app.domain.model;

import com.fs.ps.app.domain.model.table.mapping.TableNameMapping.TableAccountsModel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

/**
 * Equality and hashing include inherited BaseRepositoryModel fields such as id and deleted, and
 * the SuperBuilder sets those inherited fields too.
 */
@Data
@SuperBuilder
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Table(TableAccountsModel.TABLE_NAME)
public class AccountsModel extends BaseRepositoryModel {

    private String name;

    private String description;

    private String type;

    private String email;

    private String poc;

    private String source;

    private String extAccountId;

    private String parentItems;

    /**
     * The column is named by the mapping constant, while the other fields take default names
     * derived from their field names.
     */
    @Column(TableAccountsModel.allowOnlyForUserTeams)
    private String allowOnlyForUserTeams;
}
