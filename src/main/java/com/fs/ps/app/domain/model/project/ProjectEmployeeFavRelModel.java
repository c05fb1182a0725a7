/*
 * Marks a project as a favourite of an employee (TableNameMapping.TableProjectEmployeeFavRelModel).
 */
package com.fs.ps.app.domain.model.project;

import com.fs.ps.app.domain.model.table.mapping.TableNameMapping.TableProjectEmployeeFavRelModel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table(TableProjectEmployeeFavRelModel.TABLE_NAME)
public class ProjectEmployeeFavRelModel {

    @Id
    private Long id;

    private Long employeeId;

    private Long projectId;

    /**
     * Boxed, so a row may carry null as well as true or false.
     */
    private Boolean favorite;
}
