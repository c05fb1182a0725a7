/*
 * One attendance mark of an employee (TableNameMapping.TableAttendanceModel).
 */
package com.fs.ps.app.domain.model;

import com.fs.ps.app.domain.model.table.mapping.TableNameMapping.TableAttendanceModel;
import java.time.LocalDateTime;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.relational.core.mapping.Table;

/**
 * Each mark is its own row with inherited id and audit fields, and equality includes them.
 */
@Data
@SuperBuilder
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Table(TableAttendanceModel.TABLE_NAME)
public class AttendanceModel extends BaseRepositoryModel {

    /**
     * A LocalDateTime carries no zone, so its meaning rests on the zone the writer used.
     */
    private LocalDateTime markTime;

    private Long employeeId;
}
