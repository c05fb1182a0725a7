/*
 * An account activation key issued to an employee (TableNameMapping.TableAccountsActivationModel).
 */
package com.fs.ps.app.domain.model;

import com.fs.ps.app.domain.model.table.mapping.TableNameMapping.TableAccountsActivationModel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table(TableAccountsActivationModel.TABLE_NAME)
public class AccountsActivationModel {

    @Id
    private Long id;

    private String identifier;

    /**
     * The column name comes from the mapping constant, not from the field name.
     */
    @Column(TableAccountsActivationModel.key)
    private String key;

    private Long employeeId;

    private Boolean expired;
}
