/*
 * A feedback raised from a template for one item (TableNameMapping.TableFeedbackModel), and the
 * feedback view that the feedback-request query carries.
 */
package com.fs.ps.app.domain.model.feedback;

import com.fs.ps.app.domain.model.BaseRepositoryModel;
import com.fs.ps.app.domain.model.table.mapping.TableNameMapping.TableFeedbackModel;
import java.time.LocalDateTime;
import java.util.List;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

/**
 * Extends BaseRepositoryModel, so its builder also fills id, audit fields and userTeamId, and
 * deleted defaults to false.
 */
@Data
@SuperBuilder
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Table(TableFeedbackModel.TABLE_NAME)
public class FeedbackModel extends BaseRepositoryModel {

    private Long templateId;

    /**
     * Reuses the template's Type enum, PROJECT or TASK, which is stored by constant name.
     */
    private FeedbackTemplateModel.Type type;

    private String subType;

    private String serviceLine;

    private String name;

    private String description;

    private String emailSubject;

    private LocalDateTime expiryDate;

    private Long itemId;

    private String itemName;

    private Boolean active;

    /**
     * draft and recurring are named by mapping constants and, being boxed, read as null when
     * unset.
     */
    @Column(TableFeedbackModel.draft)
    private Boolean draft;

    @Column(TableFeedbackModel.recurring)
    private Boolean recurring;

    private Long recurringFromId;

    private String scheduleData;

    /**
     * A read-only projection, not mapped to a table. As an ItemInfo it has id and audit fields but
     * no deleted flag, and its builder sets them too.
     */
    @Data
    @SuperBuilder
    @NoArgsConstructor
    @EqualsAndHashCode(callSuper = true)
    public static class FeedbackInfo extends BaseRepositoryModel.ItemInfo {

        private Long templateId;

        private String name;

        private Long itemId;

        private String itemName;

        /**
         * A list, unlike the single serviceLine string on the row.
         */
        private List<String> serviceLines;
    }
}
