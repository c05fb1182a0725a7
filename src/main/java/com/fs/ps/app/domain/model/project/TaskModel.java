/*
 * A task under a project (TableNameMapping.TableTaskModel), its statuses, and the task views that
 * the task queries return.
 */
package com.fs.ps.app.domain.model.project;

import com.fs.ps.app.domain.model.BaseRepositoryModel;
import com.fs.ps.app.domain.model.table.mapping.TableNameMapping.TableTaskModel;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;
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
@Table(TableTaskModel.TABLE_NAME)
public class TaskModel extends BaseRepositoryModel {

    private String name;

    private String description;

    private Long projectId;

    /**
     * A String rather than the TaskStatus enum, so any text can be stored, and TaskStatus.valueOf
     * throws IllegalArgumentException for text that names no constant.
     */
    private String status;

    private String serviceLine;

    private String taskCategory;

    private String priority;

    private Long taskOwner;

    private LocalDateTime estStartTime;

    private LocalDateTime estCompletionTime;

    /**
     * Long minutes, so 480 is an eight-hour estimate.
     */
    private Long estDurationMins;

    private Long clonedFromId;

    /**
     * The three restriction columns are named by mapping constants and held as Strings. TaskInfo
     * carries them as Sets, so duplicates collapse on conversion.
     */
    @Column(TableTaskModel.restrictedByUserTeamIds)
    private String restrictedByUserTeamIds;

    @Column(TableTaskModel.restrictedByEmployeeIds)
    private String restrictedByEmployeeIds;

    @Column(TableTaskModel.restrictedByEmployeeSkills)
    private String restrictedByEmployeeSkills;

    /**
     * Declared from ASSIGNED to CLOSED, and ordinal() and compareTo follow this order, so
     * reordering the constants changes both.
     */
    public enum TaskStatus {
        ASSIGNED, READY_TO_START, INPROGRESS, PAUSED, COMPLETED, CLOSED
    }

    /**
     * A compact task view, not mapped to a table, where ItemInfo supplies id and audit fields
     * without deleted. ProjectTaskSummaryInfo keeps these views in a Set, whose equality includes
     * those inherited fields.
     */
    @Data
    @SuperBuilder
    @NoArgsConstructor
    @EqualsAndHashCode(callSuper = true)
    public static class TaskInfo extends BaseRepositoryModel.ItemInfo {

        private String name;

        private String serviceLine;

        private String taskCategory;

        private LocalDateTime estStartTime;

        private LocalDateTime estCompletionTime;

        private Long estDurationMins;

        private String status;

        private Set<Long> restrictedByEmployeeIds;

        private Set<Long> restrictedByUserTeamIds;

        private Set<String> restrictedByEmployeeSkills;
    }

    /**
     * A task view joined with project, purchase order and activity summary columns for queries; it
     * is not mapped to a table.
     */
    @Data
    @SuperBuilder
    @NoArgsConstructor
    @EqualsAndHashCode(callSuper = true)
    public static class TaskInfoProjectActivitySummaryInfo extends BaseRepositoryModel.ItemInfo {

        /**
         * Held as Strings, unlike the Long id fields.
         */
        private List<String> taskActivityEmployeeIds;

        private List<String> taskActCategories;

        private Long projectId;

        private String projectName;

        private String purchaseOrderNumber;

        private String projectType;

        private String projectSubType;

        private Long projectOwner;

        private String projectCategory;

        private String projectStatus;

        private String accountName;

        private String teamName;

        private List<String> clientNames;

        private List<String> clientEmails;

        private String proposalNumber;

        private String clientPartner;

        private String purchaseOrderLoi;

        private String projectComplexity;

        private String projectTools;

        private String purchaseOrderServiceCategory;

        private String purchaseOrderSurveyType;

        private String name;

        private String serviceLine;

        private LocalDateTime estStartTime;

        private LocalDateTime estCompletionTime;

        /**
         * Counts hours while estDurationMins stays in minutes: an estDurationMins of 600 matches
         * 10 hours.
         */
        private Long billableHours;

        private Long nonBillableHours;

        private Long actualHours;

        private Long estDurationMins;

        private Long completedTaskActivityCount;

        private Integer taskActivityTotalCount;

        private String status;

        /**
         * Boxed, so it is null when unset, and TaskModel itself has no such field.
         */
        private Boolean active;
    }
}
