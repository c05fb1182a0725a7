/*
 * A task activity row with its task and project columns, keyed by column name, as the generic
 * activity query returns it.
 */
package com.fs.ps.app.domain.model;

import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GenericRepositoryItemInfo {

    private Map<String, Object> values;
}
