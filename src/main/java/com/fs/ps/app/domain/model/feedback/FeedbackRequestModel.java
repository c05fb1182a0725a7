/*
 * A feedback request sent to one person for a feedback (TableNameMapping.TableFeedbackRequestModel),
 * its statuses, and the request view joined with its feedback that the feedback-request query
 * returns.
 */
package com.fs.ps.app.domain.model.feedback;

import com.fs.ps.app.domain.model.BaseRepositoryModel;
import com.fs.ps.app.domain.model.project.ChecklistModel;
import com.fs.ps.app.domain.model.table.mapping.TableNameMapping.TableFeedbackRequestModel;
import java.time.LocalDateTime;
import java.util.List;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

/**
 * Extends BaseRepositoryModel; the builder fills the inherited base fields too, deleted defaults
 * to false, and equality includes them.
 */
@Data
@SuperBuilder
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Table(TableFeedbackRequestModel.TABLE_NAME)
public class FeedbackRequestModel extends BaseRepositoryModel {

    private Long feedbackId;

    private String personName;

    private String personEmail;

    /**
     * The column name comes from the mapping constant.
     */
    @Column(TableFeedbackRequestModel.key)
    private String key;

    /**
     * Raw stored text, which the info view carries instead as a list of QuestionData.
     */
    private String feedbackData;

    /**
     * Spring Data stores the enum by constant name, so renaming a Status constant stops existing
     * rows from reading.
     */
    private Status status;

    private Long requestedBy;

    private Long reviewedBy;

    private LocalDateTime requestedDate;

    private LocalDateTime receivedDate;

    private LocalDateTime reviewedDate;

    private LocalDateTime closedDate;

    /**
     * The constants line up with the requestedDate, receivedDate, reviewedDate and closedDate
     * fields.
     */
    public enum Status {
        REQUESTED, RECEIVED, REVIEWED, CLOSED
    }

    /**
     * A projection joined with its parent feedback, not mapped to a table, and it carries no
     * deleted flag.
     */
    @Data
    @SuperBuilder
    @NoArgsConstructor
    @EqualsAndHashCode(callSuper = true)
    public static class FeedbackRequestInfo extends BaseRepositoryModel.ItemInfo {

        private Long feedbackId;

        private Long requestedBy;

        private Long reviewedBy;

        private LocalDateTime requestedDate;

        private LocalDateTime receivedDate;

        private LocalDateTime reviewedDate;

        private LocalDateTime closedDate;

        private String personName;

        private String personEmail;

        /**
         * Parsed question and answer pairs, in place of the raw feedbackData text.
         */
        private List<ChecklistModel.ChecklistInfo.QuestionData> feedbackDataList;

        private Status status;

        /**
         * The parent feedback's view, nested in each request.
         */
        private FeedbackModel.FeedbackInfo feedbackInfo;
    }
}
