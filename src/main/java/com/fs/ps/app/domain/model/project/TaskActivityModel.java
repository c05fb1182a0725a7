/*
 * One piece of work, leave or holiday booked by an employee, usually under a task
 * (TableNameMapping.TableTaskActivityModel), and the activity-with-task-and-project view that
 * the activity queries return.
 */
package com.fs.ps.app.domain.model.project;

import com.fs.ps.app.domain.model.BaseRepositoryModel;
import com.fs.ps.app.domain.model.table.mapping.TableNameMapping.TableTaskActivityModel;
import java.time.LocalDateTime;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

/**
 * Extends BaseRepositoryModel; the SuperBuilder also sets inherited fields, deleted defaults to
 * false, and equality includes the inherited fields.
 */
@Data
@SuperBuilder
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Table(TableTaskActivityModel.TABLE_NAME)
public class TaskActivityModel extends BaseRepositoryModel {

    private String name;

    private String description;

    /**
     * taskType, estDurationInMins and durationInMins are named by mapping constants, and the other
     * fields take default names derived from their field names.
     */
    @Column(TableTaskActivityModel.taskType)
    private String taskType;

    private String taskActivityType;

    private String taskActCategory;

    private String status;

    /**
     * A boxed Long, so it can be null for an activity that has no task.
     */
    private Long taskId;

    private Long employeeId;

    private Long clonedFromId;

    private Long completedBy;

    /**
     * Whole minutes as a Long, so 150 means two and a half hours.
     */
    @Column(TableTaskActivityModel.estDurationInMins)
    private Long estDurationInMins;

    @Column(TableTaskActivityModel.durationInMins)
    private Long durationInMins;

    private LocalDateTime estStartTime;

    private LocalDateTime actualStartTime;

    private LocalDateTime actualEndTime;

    private Long leaveTransactionExtId;

    /**
     * A projection for activity queries, not mapped to a table. It extends ItemInfo for id and
     * audit fields, without deleted, and flattens the activity together with its task and project
     * columns.
     */
    @Data
    @SuperBuilder
    @NoArgsConstructor
    @EqualsAndHashCode(callSuper = true)
    public static class TaskActivityTaskProjectInfo extends BaseRepositoryModel.ItemInfo {

        private String name;

        private String type;

        private String activityType;

        private String taskActCategory;

        private String status;

        private String clientName;

        private String teamName;

        private String clientPartner;

        private String division;

        private String account;

        private String description;

        private Integer quantity;

        private String skill;

        private Long clonedFromId;

        /**
         * A single String, unlike the single Long clonedFromId.
         */
        private String clonedByIds;

        private Long timeSheetId;

        private LocalDateTime actualStartTime;

        private LocalDateTime actualEndTime;

        private LocalDateTime estimatedStartTime;

        private Long estDurationInMins;

        private Long durationInMins;

        private Long employeeId;

        private Long completedBy;

        /**
         * TaskActivityModel has no field for this, for the recorded times or for checklistStatus,
         * so only the query supplies them.
         */
        private LocalDateTime taskActivityPausedTime;

        private LocalDateTime recordedStartTime;

        private LocalDateTime recordedEndTime;

        private String checklistStatus;

        private String taskName;

        private Long taskId;

        private String taskCategory;

        private String taskServiceLine;

        private LocalDateTime taskEstStartTime;

        private LocalDateTime taskEstCompletionTime;

        /**
         * Long minutes, while projectEstHours is Integer hours, so convert before comparing: 8
         * hours is 480 minutes.
         */
        private Long taskEstDurationMins;

        private LocalDateTime taskPausedTime;

        private String taskPriority;

        private Long projectId;

        private String projectName;

        private LocalDateTime projectEstStartTime;

        private LocalDateTime projectEstCompletionTime;

        private Integer projectEstHours;

        private String code;

        private String category;

        private Integer stage;
    }
}
