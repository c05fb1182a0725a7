/*
 * Maps one R2DBC row of a task summary query into a TaskInfoProjectActivitySummaryInfo, carrying
 * the task's project, purchase-order and task-activity aggregates. The single apply method builds
 * the result in one builder chain. Task columns and activity totals are read with row.get. Project
 * and purchase-order columns go through the inherited mapIfExist helper with the row metadata.
 * Comma-separated columns are split into string lists by ModelItemMapper. The class holds no
 * fields, so nothing carries over between rows and one instance can serve every row of a query.
 */
package com.fs.ps.app.domain.repository.mapper;

import com.fs.ps.app.common.mapper.Mapper;
import com.fs.ps.app.domain.model.project.TaskModel;
import com.fs.ps.app.domain.repository.utils.ModelItemMapper;

import io.r2dbc.spi.Row;
import io.r2dbc.spi.RowMetadata;

import java.time.LocalDateTime;
import java.util.function.BiFunction;

import org.springframework.stereotype.Component;

/**
 * Spring bean with no state of its own. BaseModelMapper supplies mapIfExist, and implementing
 * BiFunction over Row and RowMetadata lets the bean be handed to row-mapping code as a plain
 * function.
 */
@Component
public class TaskInfoActivityMapper<T> extends BaseModelMapper
        implements BiFunction<Row, RowMetadata, TaskModel.TaskInfoProjectActivitySummaryInfo> {

    /**
     * The columns read with row.get must be selected by every query that uses this mapper: id,
     * taskActivityEmployeeIds, name, serviceLine, the three dates, the hour and count totals,
     * status, active and userTeamId. taskActCategories and all project and purchase-order columns
     * are read through mapIfExist with the metadata instead.
     */
    @Override
    public TaskModel.TaskInfoProjectActivitySummaryInfo apply(Row row, RowMetadata rowMetadata) {
        // taskActivityEmployeeIds becomes a list of strings, not longs, because it is split with
        // commaSeparatedToStringList; callers comparing it with numeric ids must convert.
        // projectOwner is the only project column read as Long, and every purchase-order field
        // stays a raw string. active is an integer column turned into a Boolean by
        // Mapper.toBoolean. Hour, duration and completedTaskActivityCount totals are read as Long,
        // but taskActivityTotalCount is read as Integer. The query's column types must therefore
        // convert to those classes, or the driver fails on that row.
        return TaskModel.TaskInfoProjectActivitySummaryInfo.builder()
                                                           .id(row.get("id", Long.class))
                                                           .taskActivityEmployeeIds(ModelItemMapper.commaSeparatedToStringList(
                                                                   row.get("taskActivityEmployeeIds", String.class)))
                                                           .taskActCategories(ModelItemMapper.commaSeparatedToStringList(
                                                                   this.mapIfExist(
                                                                           row, rowMetadata, "taskActCategories",
                                                                           String.class)))
                                                           .projectId(
                                                                   this.mapIfExist(row, rowMetadata, "projectId", Long.class))
                                                           .projectName(
                                                                   this.mapIfExist(row, rowMetadata, "projectName", String.class))
                                                           .purchaseOrderNumber(this.mapIfExist(row, rowMetadata, "purchaseOrderNumber", String.class))
                                                           .projectType(
                                                                   this.mapIfExist(row, rowMetadata, "projectType", String.class))
                                                           .projectSubType(this.mapIfExist(row, rowMetadata, "projectSubType", String.class))
                                                           .projectOwner(
                                                                   this.mapIfExist(row, rowMetadata, "projectOwner", Long.class))
                                                           .projectCategory(this.mapIfExist(row, rowMetadata, "projectCategory", String.class))
                                                           .projectStatus(this.mapIfExist(row, rowMetadata, "projectStatus", String.class))
                                                           .accountName(
                                                                   this.mapIfExist(row, rowMetadata, "accountName", String.class))
                                                           .teamName(
                                                                   this.mapIfExist(row, rowMetadata, "teamName", String.class))
                                                           .clientNames(ModelItemMapper.commaSeparatedToStringList(
                                                                   this.mapIfExist(row, rowMetadata, "clientNames", String.class)))
                                                           .clientEmails(ModelItemMapper.commaSeparatedToStringList(
                                                                   this.mapIfExist(row, rowMetadata, "clientEmails", String.class)))
                                                           .proposalNumber(
                                                                   this.mapIfExist(row, rowMetadata, "proposalNumber", String.class))
                                                           .clientPartner(
                                                                   this.mapIfExist(row, rowMetadata, "clientPartner", String.class))
                                                           .purchaseOrderLoi(
                                                                   this.mapIfExist(row, rowMetadata, "purchaseOrderLoi", String.class))
                                                           .projectComplexity(
                                                                   this.mapIfExist(row, rowMetadata, "projectComplexity", String.class))
                                                           .projectTools(
                                                                   this.mapIfExist(row, rowMetadata, "projectTools", String.class))
                                                           .purchaseOrderServiceCategory(
                                                                   this.mapIfExist(row, rowMetadata, "purchaseOrderServiceCategory", String.class))
                                                           .purchaseOrderSurveyType(
                                                                   this.mapIfExist(row, rowMetadata, "purchaseOrderSurveyType", String.class))
                                                           .name(row.get("name", String.class))
                                                           .serviceLine(row.get("serviceLine", String.class))
                                                           .createdDate(row.get("createdDate", LocalDateTime.class))
                                                           .estStartTime(row.get("estStartTime", LocalDateTime.class))
                                                           .estCompletionTime(row.get("estCompletionTime", LocalDateTime.class))
                                                           .billableHours(row.get("billableHours", Long.class))
                                                           .nonBillableHours(row.get("nonBillableHours", Long.class))
                                                           .actualHours(row.get("actualHours", Long.class))
                                                           .estDurationMins(row.get("estDurationMins", Long.class))
                                                           .completedTaskActivityCount(
                                                                   row.get("completedTaskActivityCount", Long.class))
                                                           .taskActivityTotalCount(row.get("taskActivityTotalCount", Integer.class))
                                                           .status(row.get("status", String.class))
                                                           .active(Mapper.toBoolean(row.get("active", Integer.class)))
                                                           .userTeamId(row.get("userTeamId", Long.class))
                                                           .build();
    }
}
