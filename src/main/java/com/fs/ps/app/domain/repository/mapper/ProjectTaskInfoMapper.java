/*
 * Builds a ProjectTaskSummaryInfo from one R2DBC row of a project query and attaches the single
 * task whose columns appear in the same row, if any. apply reads the project columns and parses
 * the serviceLineEstimate text through the injected JsonUtils. It turns integer flags into
 * booleans with Mapper.toBoolean and splits comma-separated columns with ModelItemMapper. It then
 * calls getTaskInfoList for the task-prefixed columns. The project-level restriction columns feed
 * both the summary and the task, because the task's restriction sets are derived from its own
 * columns together with the project's.
 */
package com.fs.ps.app.domain.repository.mapper;

import com.fs.ps.app.common.mapper.Mapper;
import com.fs.ps.app.domain.model.project.ProjectModel;
import com.fs.ps.app.domain.model.project.TaskModel;
import com.fs.ps.app.domain.repository.utils.JsonUtils;
import com.fs.ps.app.domain.repository.utils.ModelItemMapper;

import io.r2dbc.spi.Row;
import io.r2dbc.spi.RowMetadata;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose apply fits the BiFunction<Row, RowMetadata, T> shape used for R2DBC row
 * mapping. The mapIfExist helper comes from BaseModelMapper.
 */
@Component
public class ProjectTaskInfoMapper extends BaseModelMapper
        implements BiFunction<Row, RowMetadata, ProjectModel.ProjectTaskSummaryInfo> {

    /**
     * Field-injected by Spring. apply uses it to turn the serviceLineEstimate text column into a
     * nested map, so it must be wired before the first row is mapped.
     */
    @Autowired
    private JsonUtils jsonUtils;

    /**
     * Project columns are fetched with row.get. The aggregates are read through mapIfExist with
     * the metadata: minute and hour totals, task counts, favorite, taskIds, contributors, client
     * lists and restriction lists. Several builder properties take a differently named column:
     * estStartTime from estimatedStartTime, orderBookRef from orderBookRefNo, proposalNumber from
     * proposalNo, location from projectLocation, userTeamId from projectOwnerUserTeamId and owner
     * from projectOwner. Renaming a column in a query means updating the matching string here.
     */
    @Override
    public ProjectModel.ProjectTaskSummaryInfo apply(Row row, RowMetadata rowMetadata) {
        // The type columns cross over: the builder's type takes projectSubType and projectType
        // takes type, so renaming either column means checking both lines. shared, archived and
        // favorite are integer columns passed to Mapper.toBoolean, and only favorite goes through
        // mapIfExist. Element types differ: contributors and the restriction id columns become
        // Long lists or sets, while taskIds and service lines stay strings and skills become a
        // string set. completedTaskCount is read as Long but taskTotalCount as Integer, so the
        // query's column types must convert to those classes.
        return ProjectModel.ProjectTaskSummaryInfo.builder()
                                                  .id(row.get("id", Long.class))
                                                  .name(row.get("name", String.class))
                                                  .code(row.get("code", String.class))
                                                  .createdDate(row.get("createdDate", LocalDateTime.class))
                                                  .createdBy(row.get("createdBy", Long.class))
                                                  .completedBy(row.get("completedBy", Long.class))
                                                  .closedBy(row.get("closedBy", Long.class))
                                                  .modifiedBy(row.get("modifiedBy", Long.class))
                                                  .lastModifiedDate(row.get("lastModifiedDate", LocalDateTime.class))
                                                  .estStartTime(row.get("estimatedStartTime", LocalDateTime.class))
                                                  .orderBookRef(row.get("orderBookRefNo", String.class))
                                                  .proposalNumber(row.get("proposalNo", String.class))
                                                  .location(row.get("projectLocation", String.class))
                                                  .type(row.get("projectSubType", String.class))
                                                  .projectType(row.get("type", String.class))
                                                  .clientPartner(row.get("clientPartner", String.class))
                                                  .category(row.get("category", String.class))
                                                  .estHours(row.get("estHours", Integer.class))
                                                  .estToolHours(row.get("estToolHours", Integer.class))
                                                  .estCost(row.get("estCost", Integer.class))
                                                  .estHourlyRate(row.get("estHourlyRate", Integer.class))
                                                  .estCompletionTime(row.get("estimatedCompletionTime", LocalDateTime.class))
                                                  .serviceLineEstimate(jsonUtils.convertStringToMapOfMap(row.get(
                                                          "serviceLineEstimate", String.class)))
                                                  .status(row.get("status", String.class))
                                                  .userTeamId(row.get("projectOwnerUserTeamId", Long.class))
                                                  .owner(row.get("projectOwner", Long.class))
                                                  .accountName(row.get("accountName", String.class))
                                                  .teamName(row.get("teamName", String.class))
                                                  .clientNames(ModelItemMapper.commaSeparatedToStringList(
                                                          this.mapIfExist(row, rowMetadata, "clientNames", String.class)))
                                                  .clientEmails(ModelItemMapper.commaSeparatedToStringList(
                                                          this.mapIfExist(row, rowMetadata, "clientEmails", String.class)))
                                                  .shared(Mapper.toBoolean(
                                                          row.get("shared", Integer.class)))
                                                  .archived(Mapper.toBoolean(
                                                          row.get("archived", Integer.class)))
                                                  .favorite(Mapper.toBoolean(
                                                          this.mapIfExist(row, rowMetadata, "favorite",
                                                                  Integer.class)))
                                                  .productName(row.get("productName", String.class))
                                                  .capexOpex(row.get("capexOpex", String.class))
                                                  .billableMins(this.mapIfExist(row, rowMetadata, "billableMins", Long.class))
                                                  .nonBillableMins(this.mapIfExist(row, rowMetadata, "nonBillableMins", Long.class))
                                                  .actualHours(this.mapIfExist(row, rowMetadata, "actualHours", Long.class))
                                                  .actualDurationInMins(this.mapIfExist(row, rowMetadata, "actualDurationInMins", Long.class))
                                                  .completedTaskCount(this.mapIfExist(row, rowMetadata, "completedTaskCount", Long.class))
                                                  .taskTotalCount(this.mapIfExist(row, rowMetadata, "taskTotalCount", Integer.class))
                                                  .taskIds(ModelItemMapper.commaSeparatedToStringList(this.mapIfExist(row, rowMetadata, "taskIds", String.class)))
                                                  .contributors(ModelItemMapper.commaSeparatedToLongList(this.mapIfExist(row, rowMetadata, "contributors", String.class)))
                                                  .taskServiceLines(ModelItemMapper.commaSeparatedToStringList(
                                                          this.mapIfExist(row, rowMetadata, "taskServiceLines", String.class)))
                                                  .restrictedByEmployeeIds(ModelItemMapper.commaSeparatedToLongSet(
                                                          this.mapIfExist(row, rowMetadata, "restrictedByEmployeeIds", String.class)))
                                                  .restrictedByEmployeeSkills(ModelItemMapper.commaSeparatedToStringSet(
                                                          this.mapIfExist(row, rowMetadata, "restrictedByEmployeeSkills", String.class)))
                                                  .restrictedByUserTeamIds(ModelItemMapper.commaSeparatedToLongSet(
                                                          this.mapIfExist(row, rowMetadata, "restrictedByUserTeamIds", String.class)))
                                                  .taskInfoList(getTaskInfoList(row, rowMetadata))
                                                  .build();
    }

    /**
     * Produces the task side of a project row. A row carries at most one task's columns, prefixed
     * with task, so the result holds exactly one TaskInfo or is null. The value is copied into a
     * HashSet because Set.of returns an unmodifiable set, and the copy can be added to afterwards.
     */
    private Set<TaskModel.TaskInfo> getTaskInfoList(Row row, RowMetadata rowMetadata) {
        // taskId alone decides whether a task is built. The other task columns are read only when
        // it is non-null.
        Long taskId = this.mapIfExist(row, rowMetadata, "taskId", Long.class);
        // Objects.nonNull is a plain null check, so a taskId of 0 still counts as present and
        // produces a task.
        if (Objects.nonNull(taskId)) {
            // The task's restriction fields are not copied straight from its own columns. Each
            // task set (taskRestrictedByEmployeeIds, taskRestrictedByUserTeamIds,
            // taskRestrictedByEmployeeSkills) is passed to Mapper.removeUnwantedFromList or
            // removeUnwantedFromStringSet together with the matching project-level set. Ids are
            // parsed as Long sets and skills as String sets. This means the project's restrictedBy
            // columns are parsed twice, here and in apply. Other fields map from task-prefixed
            // aliases, for example taskOwnerUserTeamId to userTeamId and taskEstDurationMins to
            // estDurationMins.
            return new HashSet<>(Set.of(TaskModel.TaskInfo.builder()
                                                          .id(taskId)
                                                          .name(this.mapIfExist(row, rowMetadata, "taskName", String.class))
                                                          .serviceLine(
                                                                  this.mapIfExist(row, rowMetadata, "taskServiceLine",
                                                                          String.class))
                                                          .taskCategory(
                                                                  this.mapIfExist(row, rowMetadata, "taskCategory",
                                                                          String.class))
                                                          .createdDate(this.mapIfExist(row, rowMetadata, "taskCreatedDate",
                                                                  LocalDateTime.class))
                                                          .estStartTime(this.mapIfExist(row, rowMetadata,
                                                                  "taskEstStartTime", LocalDateTime.class))
                                                          .estCompletionTime(this.mapIfExist(row, rowMetadata,
                                                                  "taskEstCompletionTime", LocalDateTime.class))
                                                          .estDurationMins(
                                                                  this.mapIfExist(row, rowMetadata, "taskEstDurationMins",
                                                                          Long.class))
                                                          .status(this.mapIfExist(row, rowMetadata, "taskStatus",
                                                                  String.class))
                                                          .userTeamId(
                                                                  this.mapIfExist(row, rowMetadata, "taskOwnerUserTeamId",
                                                                          Long.class))
                                                          .restrictedByEmployeeIds(
                                                                  Mapper.removeUnwantedFromList(
                                                                          ModelItemMapper.commaSeparatedToLongSet(this.mapIfExist(row,
                                                                                  rowMetadata, "taskRestrictedByEmployeeIds",
                                                                                  String.class)),
                                                                          ModelItemMapper.commaSeparatedToLongSet(this.mapIfExist(row,
                                                                                  rowMetadata, "restrictedByEmployeeIds",
                                                                                  String.class))))
                                                          .restrictedByUserTeamIds(
                                                                  Mapper.removeUnwantedFromList(
                                                                          ModelItemMapper.commaSeparatedToLongSet(this.mapIfExist(row,
                                                                                  rowMetadata,
                                                                                  "taskRestrictedByUserTeamIds",
                                                                                  String.class)),
                                                                          ModelItemMapper.commaSeparatedToLongSet(this.mapIfExist(row,
                                                                                  rowMetadata, "restrictedByUserTeamIds",
                                                                                  String.class))))
                                                          .restrictedByEmployeeSkills(
                                                                  Mapper.removeUnwantedFromStringSet(
                                                                          ModelItemMapper.commaSeparatedToStringSet(this.mapIfExist(row,
                                                                                  rowMetadata,
                                                                                  "taskRestrictedByEmployeeSkills",
                                                                                  String.class)),
                                                                          ModelItemMapper.commaSeparatedToStringSet(this.mapIfExist(row,
                                                                                  rowMetadata,
                                                                                  "restrictedByEmployeeSkills",
                                                                                  String.class))))
                                                          .build()));
        }
        // Reached only when taskId is null. taskInfoList is then null rather than an empty set, so
        // consumers must check for null before iterating or adding to it.
        return null;
    }

}
