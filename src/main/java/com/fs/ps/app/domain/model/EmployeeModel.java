/*
 * An employee (TableNameMapping.TableEmployeeModel), with the columns the jobs read and write.
 */
package com.fs.ps.app.domain.model;

import com.fs.ps.app.domain.model.table.mapping.TableNameMapping.TableEmployeeModel;
import java.time.LocalDateTime;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

/**
 * Extends BaseRepositoryModel, so the SuperBuilder and equality also cover the inherited id, audit
 * fields, userTeamId and deleted flag.
 */
@Data
@SuperBuilder
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Table(TableEmployeeModel.TABLE_NAME)
public class EmployeeModel extends BaseRepositoryModel {

    private String email;

    private String name;

    private String empCode;

    private String location;

    /**
     * The column names for this field and extLeaveSyncEnabled come from mapping constants rather
     * than the name derived from the field.
     */
    @Column(TableEmployeeModel.testUser)
    private Boolean testUser;

    /**
     * These flags are boxed Booleans, so a row or builder that leaves them unset yields null
     * rather than false.
     */
    private Boolean active;

    @Column(TableEmployeeModel.extLeaveSyncEnabled)
    private Boolean extLeaveSyncEnabled;

    private LocalDateTime dateOfJoin;

    private LocalDateTime exitDate;
}
