/*
 * A holiday on a date for a set of locations (TableNameMapping.TableHolidayModel).
 */
package com.fs.ps.app.domain.model;

import com.fs.ps.app.domain.model.table.mapping.TableNameMapping.TableHolidayModel;
import java.time.LocalDateTime;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

/**
 * Inherits the base columns; the builder defaults deleted to false, and equality includes the
 * inherited fields.
 */
@Data
@SuperBuilder
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Table(TableHolidayModel.TABLE_NAME)
public class HolidayModel extends BaseRepositoryModel {

    private String name;

    private String description;

    /**
     * The column name comes from the mapping constant, and the time of day is held along with the
     * date.
     */
    @Column(TableHolidayModel.holidayDate)
    private LocalDateTime holidayDate;

    /**
     * Held as a single String, not as a collection.
     */
    private String locations;
}
