/*
 * Base class of the R2DBC row mappers. Its only member, mapIfExist, reads a column only when the
 * row's metadata lists it, so one mapper can serve queries whose select lists differ: a column a
 * query leaves out maps to null instead of failing the row.
 */
package com.fs.ps.app.domain.repository.mapper;

import io.r2dbc.spi.Row;
import io.r2dbc.spi.RowMetadata;

/**
 * Holds no state, so the Spring bean subclasses stay safe to share across rows and queries.
 */
public abstract class BaseModelMapper {

    /**
     * Returns the column's value converted to type, or null when the row has no such column. The
     * lookup goes through RowMetadata.contains, which the MariaDB driver matches without regard to
     * case, the same way row.get finds a column. A column that exists but holds NULL also gives
     * null, so the two cases cannot be told apart here.
     */
    public <T> T mapIfExist(Row row, RowMetadata rowMetadata, String column, Class<T> type) {
        return rowMetadata.contains(column) ? row.get(column, type) : null;
    }
}
