/*
 * Maps one R2DBC row of the task-activity listing queries (findAllTaskActivities and
 * findTaskBoardActivities of ReactiveQueries.TaskActivityQueries, both built on
 * _findTaskActivitiesSelect) into a TaskActivityTaskProjectInfo: the activity's own columns, the
 * task and project columns of the LEFT JOINs, and the computed board stage. The single apply method
 * builds the result in one builder chain and keeps no state between rows.
 */
package com.fs.ps.app.domain.repository.mapper;

import com.fs.ps.app.domain.model.project.TaskActivityModel;

import io.r2dbc.spi.Row;
import io.r2dbc.spi.RowMetadata;

import java.time.LocalDateTime;
import java.util.function.BiFunction;

import org.springframework.stereotype.Component;

/**
 * Spring bean that extends BaseModelMapper for its mapIfExist helper and, as a BiFunction over Row
 * and RowMetadata, is handed to DatabaseClient's map step by ProjectTaskActivitiesRepository.
 */
@Component
public class TaskActivityTaskProjectInfoMapper<T> extends BaseModelMapper
        implements BiFunction<Row, RowMetadata, TaskActivityModel.TaskActivityTaskProjectInfo> {

    /**
     * Every column read with row.get is selected by both queries under exactly this alias; name,
     * type, status, division, account, description, quantity, skill, code and category carry no
     * AS and so keep their column name. modifiedBy is the one field neither query selects, so it
     * goes through mapIfExist and is null for now. Task and project columns come from LEFT JOINs
     * and are null for activities without a (live) task or project, e.g. LEAVE or HOLIDAY.
     */
    @Override
    public TaskActivityModel.TaskActivityTaskProjectInfo apply(Row row, RowMetadata rowMetadata) {
        // Ids, durations and employee references are read as Long and quantity, projectEstHours
        // and stage as Integer; the MariaDB driver converts any integer or DECIMAL column to
        // either, so stage (a CASE over integer literals) and est_hours need no cast in SQL.
        // clonedByIds stays the raw comma-separated text because the model keeps it as a String.
        return TaskActivityModel.TaskActivityTaskProjectInfo.builder()
                                                            .id(row.get("id", Long.class))
                                                            .createdBy(row.get("createdBy", Long.class))
                                                            .createdDate(row.get("createdDate", LocalDateTime.class))
                                                            .modifiedBy(this.mapIfExist(row, rowMetadata, "modifiedBy", Long.class))
                                                            .lastModifiedDate(row.get("lastModifiedDate", LocalDateTime.class))
                                                            .userTeamId(row.get("userTeamId", Long.class))
                                                            .name(row.get("name", String.class))
                                                            .type(row.get("type", String.class))
                                                            .activityType(row.get("activityType", String.class))
                                                            .taskActCategory(row.get("taskActCategory", String.class))
                                                            .status(row.get("status", String.class))
                                                            .clientName(row.get("clientName", String.class))
                                                            .teamName(row.get("teamName", String.class))
                                                            .clientPartner(row.get("clientPartner", String.class))
                                                            .division(row.get("division", String.class))
                                                            .account(row.get("account", String.class))
                                                            .description(row.get("description", String.class))
                                                            .quantity(row.get("quantity", Integer.class))
                                                            .skill(row.get("skill", String.class))
                                                            .clonedFromId(row.get("clonedFromId", Long.class))
                                                            .clonedByIds(row.get("clonedByIds", String.class))
                                                            .timeSheetId(row.get("timeSheetId", Long.class))
                                                            .actualStartTime(row.get("actualStartTime", LocalDateTime.class))
                                                            .actualEndTime(row.get("actualEndTime", LocalDateTime.class))
                                                            .estimatedStartTime(row.get("estimatedStartTime", LocalDateTime.class))
                                                            .estDurationInMins(row.get("estDurationInMins", Long.class))
                                                            .durationInMins(row.get("durationInMins", Long.class))
                                                            .employeeId(row.get("employeeId", Long.class))
                                                            .completedBy(row.get("completedBy", Long.class))
                                                            .taskActivityPausedTime(row.get("taskActivityPausedTime", LocalDateTime.class))
                                                            .recordedStartTime(row.get("recordedStartTime", LocalDateTime.class))
                                                            .recordedEndTime(row.get("recordedEndTime", LocalDateTime.class))
                                                            .checklistStatus(row.get("checklistStatus", String.class))
                                                            .taskName(row.get("taskName", String.class))
                                                            .taskId(row.get("taskId", Long.class))
                                                            .taskCategory(row.get("taskCategory", String.class))
                                                            .taskServiceLine(row.get("taskServiceLine", String.class))
                                                            .taskEstStartTime(row.get("taskEstStartTime", LocalDateTime.class))
                                                            .taskEstCompletionTime(row.get("taskEstCompletionTime", LocalDateTime.class))
                                                            .taskEstDurationMins(row.get("taskEstDurationMins", Long.class))
                                                            .taskPausedTime(row.get("taskPausedTime", LocalDateTime.class))
                                                            .taskPriority(row.get("taskPriority", String.class))
                                                            .projectId(row.get("projectId", Long.class))
                                                            .projectName(row.get("projectName", String.class))
                                                            .projectEstStartTime(row.get("projectEstStartTime", LocalDateTime.class))
                                                            .projectEstCompletionTime(row.get("projectEstCompletionTime", LocalDateTime.class))
                                                            .projectEstHours(row.get("projectEstHours", Integer.class))
                                                            .code(row.get("code", String.class))
                                                            .category(row.get("category", String.class))
                                                            .stage(row.get("stage", Integer.class))
                                                            .build();
    }
}
