/*
 * A note or reminder of an employee at a date and time (TableNameMapping.TableNotesModel).
 */
package com.fs.ps.app.domain.model;

import com.fs.ps.app.domain.model.table.mapping.TableNameMapping.TableNotesModel;
import java.time.LocalDateTime;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.relational.core.mapping.Table;

/**
 * Inherits the base columns; the builder sets deleted to false unless it is given, and equality
 * covers inherited fields.
 */
@Data
@SuperBuilder
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Table(TableNotesModel.TABLE_NAME)
public class NotesModel extends BaseRepositoryModel {

    private String name;

    private String description;

    private LocalDateTime noteDateTime;

    private String status;

    /**
     * Boxed, so an unset value is null rather than false, and readers must handle null themselves.
     */
    private Boolean remindMe;

    private String priority;
}
