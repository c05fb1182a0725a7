/*
 * Turns one R2DBC row of the generic task-activity query into a GenericRepositoryItemInfo whose
 * values map holds every selected column under its label, such as "fs_task_model.name" for the
 * `table.column` labels RepositoryUtils builds. Nothing is renamed or converted: each value is the
 * driver's default Java type for the column, and NULL columns are kept as null entries.
 */
package com.fs.ps.app.domain.repository.mapper;

import com.fs.ps.app.domain.model.GenericRepositoryItemInfo;

import io.r2dbc.spi.ColumnMetadata;
import io.r2dbc.spi.Row;
import io.r2dbc.spi.RowMetadata;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.springframework.stereotype.Component;

/**
 * Stateless Spring bean; as a BiFunction over Row and RowMetadata it can be passed straight to
 * the row-mapping step of a query.
 */
@Component
public class TaskActivityTaskProjectGenericRepositoryItemInfoMapper<T> extends BaseModelMapper
        implements BiFunction<Row, RowMetadata, GenericRepositoryItemInfo> {

    /**
     * Columns are read by position, so labels containing dots are never parsed as names. The map
     * keeps the select-list order, and a label that occurs twice keeps its last value.
     */
    @Override
    public GenericRepositoryItemInfo apply(Row row, RowMetadata rowMetadata) {
        List<? extends ColumnMetadata> columns = rowMetadata.getColumnMetadatas();
        // A plain loop rather than Collectors.toMap, which rejects the null values of NULL columns
        Map<String, Object> values = new LinkedHashMap<>();
        for (int index = 0; index < columns.size(); index++) {
            values.put(columns.get(index).getName(), row.get(index));
        }
        return GenericRepositoryItemInfo.builder().values(values).build();
    }
}
