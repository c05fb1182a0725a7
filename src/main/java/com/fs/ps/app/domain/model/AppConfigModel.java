/*
 * A stored application setting (TableNameMapping.TableAppConfigModel).
 */
package com.fs.ps.app.domain.model;

import com.fs.ps.app.common.appconfig.ConfigType;
import com.fs.ps.app.domain.model.table.mapping.TableNameMapping.TableAppConfigModel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.relational.core.mapping.Table;

/**
 * Inherits id, audit fields, userTeamId and a deleted flag that the builder defaults to false, and
 * equality includes them.
 */
@Data
@SuperBuilder
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Table(TableAppConfigModel.TABLE_NAME)
public class AppConfigModel extends BaseRepositoryModel {

    private String name;

    private String config;

    private Long parentId;

    /**
     * Spring Data stores and reads this enum by constant name, so renaming a ConfigType constant
     * stops existing rows from reading.
     */
    private ConfigType type;

    private String category;
}
