/*
 * A project (TableNameMapping.TableProjectModel with the TableBaseProjectModel columns), and the
 * project summary with its tasks and aggregates that the project queries return.
 */
package com.fs.ps.app.domain.model.project;

import com.fs.ps.app.domain.model.BaseRepositoryModel;
import com.fs.ps.app.domain.model.table.mapping.TableNameMapping.TableBaseProjectModel;
import com.fs.ps.app.domain.model.table.mapping.TableNameMapping.TableProjectModel;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

/**
 * Extends BaseRepositoryModel; the SuperBuilder covers inherited fields and equality includes
 * them. projectType and purchaseOrderNumber take their column names from TableBaseProjectModel
 * constants, and the three restrictedBy fields from TableProjectModel ones. Every other field
 * takes a default name derived from its field name.
 */
@Data
@SuperBuilder
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Table(TableProjectModel.TABLE_NAME)
public class ProjectModel extends BaseRepositoryModel {

    private String name;

    private String code;

    private String type;

    @Column(TableBaseProjectModel.projectType)
    private String projectType;

    private String status;

    private String category;

    private Long owner;

    private Long purchaseOrderId;

    @Column(TableBaseProjectModel.purchaseOrderNumber)
    private String purchaseOrderNumber;

    private LocalDateTime estStartTime;

    private LocalDateTime estCompletionTime;

    /**
     * Whole hours as an Integer, while the summary view reports actual time as Long minutes and
     * hours.
     */
    private Integer estHours;

    private String accountName;

    private String teamName;

    /**
     * clientNames and clientEmails are single Strings here but List<String> in the summary view,
     * so any mapping between them must convert.
     */
    private String clientNames;

    private String clientEmails;

    private Boolean archived;

    /**
     * The three restriction columns are Strings on the row, but the summary view holds them as
     * Sets, so duplicates collapse on conversion.
     */
    @Column(TableProjectModel.restrictedByUserTeamIds)
    private String restrictedByUserTeamIds;

    @Column(TableProjectModel.restrictedByEmployeeIds)
    private String restrictedByEmployeeIds;

    @Column(TableProjectModel.restrictedByEmployeeSkills)
    private String restrictedByEmployeeSkills;

    /**
     * A projection for project queries, not mapped to a table. As an ItemInfo it carries id and
     * audit fields but no deleted flag, and it adds task aggregates and the project's tasks.
     */
    @Data
    @SuperBuilder
    @NoArgsConstructor
    @EqualsAndHashCode(callSuper = true)
    public static class ProjectTaskSummaryInfo extends BaseRepositoryModel.ItemInfo {

        private String name;

        private String code;

        private Long completedBy;

        private Long closedBy;

        private LocalDateTime estStartTime;

        private LocalDateTime estCompletionTime;

        private String orderBookRef;

        private String proposalNumber;

        private String location;

        private String type;

        private String projectType;

        private String clientPartner;

        private String category;

        private Integer estHours;

        private Integer estToolHours;

        private Integer estCost;

        private Integer estHourlyRate;

        /**
         * Nested maps keyed by String whose inner values are untyped Objects, so readers must
         * cast.
         */
        private Map<String, Map<String, Object>> serviceLineEstimate;

        private String status;

        private Long owner;

        private String accountName;

        private String teamName;

        private List<String> clientNames;

        private List<String> clientEmails;

        private Boolean shared;

        private Boolean archived;

        private Boolean favorite;

        private String productName;

        private String capexOpex;

        /**
         * billableMins, nonBillableMins and actualDurationInMins count minutes, while actualHours
         * counts hours. All four are boxed Longs, so any of them may be null.
         */
        private Long billableMins;

        private Long nonBillableMins;

        private Long actualHours;

        private Long actualDurationInMins;

        private Long completedTaskCount;

        private Integer taskTotalCount;

        /**
         * Task ids held as Strings, unlike the Long ids elsewhere, while taskInfoList holds full
         * task views.
         */
        private List<String> taskIds;

        private List<Long> contributors;

        private List<String> taskServiceLines;

        private Set<Long> restrictedByEmployeeIds;

        private Set<String> restrictedByEmployeeSkills;

        private Set<Long> restrictedByUserTeamIds;

        /**
         * A Set, so TaskInfo equality, which includes the inherited ItemInfo fields, decides what
         * counts as a duplicate.
         */
        private Set<TaskModel.TaskInfo> taskInfoList;
    }
}
