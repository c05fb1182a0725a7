/*
 * Common columns of every stored model (TableNameMapping.TableBaseModel) and the ItemInfo base of
 * the read-only projections that the row mappers build.
 */
package com.fs.ps.app.domain.model;

import java.time.LocalDateTime;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.annotation.Id;

@Data
@SuperBuilder
@NoArgsConstructor
public abstract class BaseRepositoryModel {

    @Id
    private Long id;

    private Long createdBy;

    private Long modifiedBy;

    private LocalDateTime createdDate;

    private LocalDateTime lastModifiedDate;

    private Long userTeamId;

    @Builder.Default
    private Boolean deleted = false;

    @Data
    @SuperBuilder
    @NoArgsConstructor
    public static class ItemInfo {

        private Long id;

        private Long createdBy;

        private LocalDateTime createdDate;

        private Long modifiedBy;

        private LocalDateTime lastModifiedDate;

        private Long userTeamId;
    }
}
