/*
 * Reads projects, tasks and task activities through reactive R2DBC queries and returns the rows as
 * Flux streams of model objects. Each public method either picks SQL text from ReactiveQueries or
 * builds it inline, binds named parameters on a DatabaseClient taken from the shared
 * R2dbcEntityTemplate, and maps rows with one of the injected mappers. Several entry points are
 * thin wrappers: the project list variants all funnel into the eight-argument getProjectList, and
 * the activity variants share getTaskActivityInfoGenericExecuteSpec, which appends optional
 * filters and binds them. findProjectsWithTasks also merges per-task rows into one entry per
 * project before emitting. The class keeps no per-call state, so every call assembles and binds
 * its own spec.
 */
package com.fs.ps.app.domain.repository.reactive;

import com.fs.ps.app.domain.model.GenericRepositoryItemInfo;
import com.fs.ps.app.domain.model.project.ProjectModel;
import com.fs.ps.app.domain.model.project.TaskActivityModel;
import com.fs.ps.app.domain.model.project.TaskModel;
import com.fs.ps.app.domain.repository.mapper.ProjectTaskInfoMapper;
import com.fs.ps.app.domain.repository.mapper.TaskActivityTaskProjectGenericRepositoryItemInfoMapper;
import com.fs.ps.app.domain.repository.mapper.TaskActivityTaskProjectInfoMapper;
import com.fs.ps.app.domain.repository.mapper.TaskInfoActivityMapper;
import com.fs.ps.app.domain.repository.query.ReactiveQueries;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.r2dbc.core.R2dbcEntityTemplate;
import org.springframework.r2dbc.core.DatabaseClient;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;

/**
 * All collaborators arrive by field injection, so an instance created with new outside Spring has
 * null fields and every query method fails at its first field access.
 */
@Repository
public class ProjectTaskActivitiesRepository {

    /**
     * Used only by getProjectList, to print the SQL it selected.
     */
    private static final Logger log = LoggerFactory.getLogger(ProjectTaskActivitiesRepository.class);

    /**
     * Supplies the DatabaseClient for every query in this class; only getDatabaseClient() is used,
     * never the template's entity operations.
     */
    @Autowired
    private R2dbcEntityTemplate r2dbcEntityTemplate;

    /**
     * Row mapper applied by getTaskActivityInfo, so it serves findProjectTaskActivities,
     * findAllTaskActivities, findTaskBoardActivities and the two status-filtered variants.
     */
    @Autowired
    private TaskActivityTaskProjectInfoMapper<TaskActivityModel.TaskActivityTaskProjectInfo> taskActivityTaskProjectInfoMapper;

    /**
     * Row mapper used only by getTaskActivityTaskProjectGenericItems; it reads the same filtered
     * activity query shape but produces GenericRepositoryItemInfo.
     */
    @Autowired
    private TaskActivityTaskProjectGenericRepositoryItemInfoMapper<GenericRepositoryItemInfo> taskActivityTaskProjectItemMapper;

    /**
     * Row mapper for the project queries in getProjectList, searchProjectItems and
     * findProjectsWithTasks; the merge in findProjectsWithTasks reads the task list each mapped
     * row carries.
     */
    @Autowired
    private ProjectTaskInfoMapper projectTaskInfoMapper;

    /**
     * Row mapper for the task aggregate queries in getTaskList and getTaskListGroupById.
     */
    @Autowired
    private TaskInfoActivityMapper<TaskModel.TaskInfoProjectActivitySummaryInfo> taskInfoActivityMapper;

    /**
     * Passes no purchase-order number and turns off employee/service-line grouping, so the query
     * chosen depends only on whether userTeamIds is empty, isOnlyUserTeams and isGroupByUserTeam.
     */
    public Flux<ProjectModel.ProjectTaskSummaryInfo> getProjectList(String startDate, String endDate, List<Long> userTeamIds, List<Long> employeeIds, boolean isOnlyUserTeams, boolean isGroupByUserTeam) {
        return getProjectList(startDate, endDate, userTeamIds, employeeIds, null, isOnlyUserTeams, false, isGroupByUserTeam);
    }

    /**
     * With a non-empty userTeamIds this always reaches
     * findAllProjectListGroupByUserTeamsByEmployees, because isOnlyUserTeams and the
     * employee/service-line flag are both fixed to true. With an empty list it falls through to
     * the inline date-range query, and since no employee ids are passed the employee filters are
     * bound to the single id 0.
     */
    public Flux<ProjectModel.ProjectTaskSummaryInfo> getProjectListGroupByEmployeeIdServiceLine(String startDate, String endDate, List<Long> userTeamIds) {
        return getProjectList(startDate, endDate, userTeamIds, null, null,
                true, true, false);
    }

    /**
     * The search field and term are handed to ReactiveQueries to build the SQL text; only the team
     * list and the employee id are bound as parameters afterwards.
     */
    public Flux<ProjectModel.ProjectTaskSummaryInfo> searchProjectItems(List<Long> userTeamIds,Long employeeId, String searchField, String searchTerm, boolean isOnlyUserTeams) {
         String query = ReactiveQueries.ProjectQueries.searchProjectListByUserTeamsAndSearchTerms(userTeamIds, searchField, searchTerm);

        // The spec is reassigned after each bind because DatabaseClient specs return a new
        // instance from bind rather than changing the current one.
        DatabaseClient.GenericExecuteSpec spec = r2dbcEntityTemplate.getDatabaseClient().sql(query);
         spec = spec.bind("userTeamIds", userTeamIds);
        // List.of rejects null elements, so a null employeeId throws NullPointerException here
        // before any query is sent.
        spec = spec.bind("employeeIds", List.of(employeeId));

        // Each result row becomes one ProjectTaskSummaryInfo; like every Flux returned here,
        // nothing is executed until a subscriber requests data.
        return spec.map(projectTaskInfoMapper).all();

    }

    /**
     * Query choice follows a fixed precedence. A non-null purchaseOrderNumber wins over everything
     * else; next, a non-empty userTeamIds selects one of four ReactiveQueries variants; otherwise
     * the inline date-range query below is used. Among the team variants, isOnlyUserTeams=false
     * always gives findAllProjectListByUserTeams whatever the grouping flags are; with true, the
     * employee/service-line flag is checked before the team grouping flag. Example: teams [5],
     * isOnlyUserTeams=true, both grouping flags true gives
     * findAllProjectListGroupByUserTeamsByEmployees.
     */
    public Flux<ProjectModel.ProjectTaskSummaryInfo> getProjectList(String startDate, String endDate, List<Long> userTeamIds,
                                                                    List<Long> employeeIds, Long purchaseOrderNumber,
                                                                    boolean isOnlyUserTeams, boolean groupByEmployeeIdAndServiceLine, boolean isGroupByUserTeam) {
        // A null employee list becomes the single id 0, so the :employeeIds and :employeeIds1
        // placeholders always receive a non-empty list; callers that pass no employees therefore
        // match employee id 0 in the inline query's filters.
        employeeIds = Optional.ofNullable(employeeIds).orElse(List.of(0L));
        String query;
        // In the purchase-order branch the dates and all three flags have no effect on which SQL
        // is used.
        if (Objects.nonNull(purchaseOrderNumber)) {
            // The team-scoped purchase-order query is used only when the list has at least one id;
            // null and empty lists both take the unscoped overload.
            if (CollectionUtils.isNotEmpty(userTeamIds)) {
                query = ReactiveQueries.ProjectQueries.findProjectListByPurchaseOrderNumber(userTeamIds, purchaseOrderNumber);
            } else {
                query = ReactiveQueries.ProjectQueries.findProjectListByPurchaseOrderNumber(purchaseOrderNumber);
            }

        } else if (CollectionUtils.isNotEmpty(userTeamIds)) {
            // The flags are consulted only here, that is, only when there is no purchase-order
            // number and the team list is non-empty.
            if (isOnlyUserTeams) {
                if(groupByEmployeeIdAndServiceLine) {
                    query = ReactiveQueries.ProjectQueries.findAllProjectListGroupByUserTeamsByEmployees(userTeamIds);
                } else if (isGroupByUserTeam) {
                    query = ReactiveQueries.ProjectQueries.findProjectListByUserTeamsGroupByUserTeam(userTeamIds);
                } else {

                    query = ReactiveQueries.ProjectQueries.findProjectListByUserTeams(userTeamIds);
                }
            } else {
                query = ReactiveQueries.ProjectQueries.findAllProjectListByUserTeams(userTeamIds);
            }

        } else {
            // Joins each project to its undeleted tasks and their activities and groups per
            // project; only activities with a recorded end time add minutes. Example: a finished
            // billable activity of 90 minutes, a finished non-billable one of 60 and an open one
            // of 30 give billableMins 90, nonBillableMins 60, actualDurationInMins 150 and
            // actualHours ROUND(2.5, 0) = 3. Because the WHERE clause tests fstam.employee_id, a
            // project with no activity by the listed employees produces no row despite the left
            // joins.
            query = "SELECT " +
                    "fspm.id, " +
                    "fspm.name, " +
                    "fspm.code, " +
                    "fspm.order_book_ref_no as orderBookRefNo, " +
                    "fspm.proposal_no as proposalNo, " +
                    "fspm.sub_type as projectSubType, " +
                    "fspm.type, " +
                    "fspm.account_name as accountName, " +
                    "fspm.team_name as teamName, " +
                    "fspm.client_names as clientNames, " +
                    "fspm.client_emails as clientEmails, " +
                    "fspm.client_partner as clientPartner, " +
                    "fspm.category as category, " +
                    "fspm.project_location as projectLocation, " +
                    "fspm.created_date as createdDate, " +
                    "fspm.created_by as createdBy, " +
                    "fspm.modified_by as modifiedBy, " +
                    "fspm.completed_by as completedBy, " +
                    "fspm.closed_by as closedBy, " +
                    "fspm.last_modified_date as lastModifiedDate, " +
                    "fspm.est_start_time as estimatedStartTime, " +
                    "fspm.est_completion_time as estimatedCompletionTime, " +
                    "fspm.status, " +
                    "fspm.user_team_id as projectOwnerUserTeamId, " +
                    "fspm.owner as projectOwner, " +
                    "fspm.archived as archived, " +
                    "fspm.est_hours as estHours," +
                    "fspm.est_tool_hours as estToolHours," +
                    "fspm.est_cost as estCost," +
                    "fspm.est_hourly_rate as estHourlyRate," +
                    "fspm.service_line_estimate as serviceLineEstimate, " +
                    "fspm.product_name as productName," +
                    "fspm.capex_opex as capexOpex," +

                    "    CASE" +
                    "        WHEN  fspm.restricted_by_user_team_ids IS NULL THEN 0" +
                    "        ELSE 1" +
                    "    END AS shared," +

                    "    fspm.restricted_by_user_ids  AS restrictedByEmployeeIds," +
                    "    fspm.restricted_by_user_skills  AS restrictedByEmployeeSkills," +
                    "    fspm.restricted_by_user_team_ids  AS restrictedByUserTeamIds," +

                    "sum(case when (fstam.task_activity_type = 'BILLABLE' and fstam.recorded_end_time is not null) then fstam.duration_mins else 0 end) as " +
                    "billableMins, sum(case when (fstam.task_activity_type != 'BILLABLE' and fstam.recorded_end_time is not null) then fstam.duration_mins else 0 end) as " +
                    "nonBillableMins," +
                    "sum(case when fstam.recorded_end_time is not null then fstam.duration_mins else 0 end) as actualDurationInMins," +
                    "round(sum(case when fstam.recorded_end_time is not null then fstam.duration_mins else 0 end) / 60 ,0) as actualHours," +
                    "count(distinct case when (fstm.status = 'COMPLETED') then fstm.id end) as completedTaskCount," +
                    "count(distinct fstm.id) taskTotalCount," +
                    "(select max(favorite) from fs_project_employee_fav_model where (fspm.id = project_id AND employee_id IN (:employeeIds))) as favorite, " +
                    "GROUP_CONCAT(distinct fstm.id) as taskIds, " +
                    "GROUP_CONCAT(distinct fstm.user_team_id) as availableUserTeamsIds, " +
                    "GROUP_CONCAT(distinct fstam.employee_id) as contributors, " +
                    "GROUP_CONCAT(distinct fstm.service_line) as taskServiceLines " +
                    "from fs_project_model fspm " +
                    "left join fs_task_model fstm on fspm.id  = fstm.project_id and (fstm.deleted = 0) " +
                    "left join fs_task_activity_model fstam on fstm.id = fstam.task_id and (fstam.deleted = 0 or fstam.deleted is null) " +
                    " where fspm.deleted = 0 " +
                    " and ((fspm.est_start_time >=:startDate and fspm.est_start_time <=:endDate) or " +
                    "(fspm.est_start_time <=:startDate and fspm.est_completion_time >=:endDate) or " +
                    "(fspm.est_completion_time >=:startDate and fspm.est_completion_time <=:endDate)) " +
                    " and fstam.employee_id in (:employeeIds1) " +
                    " group by fspm.id";
        }


        // Parameters are bound only for the branch that was chosen, so each condition below
        // mirrors one of the branches above.
        DatabaseClient.GenericExecuteSpec spec = r2dbcEntityTemplate.getDatabaseClient().sql(query);
        // Dates are bound only outside the purchase-order branch; this is why
        // getProjectListByPurchaseOrderNumber can pass null dates without them ever reaching bind.
        if (Objects.isNull(purchaseOrderNumber)) {
            spec = spec.bind("startDate", startDate);
            spec = spec.bind("endDate", endDate);
            // A non-empty team list means a ReactiveQueries team query was chosen, which takes
            // :userTeamIds; otherwise the inline query is in use and needs :employeeIds1.
            if (CollectionUtils.isNotEmpty(userTeamIds)) {
                spec = spec.bind("userTeamIds", userTeamIds);
            } else {
                spec = spec.bind("employeeIds1", employeeIds);
            }
        } else {
            // In the purchase-order branch only the team-scoped variant gets the team list,
            // matching the overload chosen above.
            if (CollectionUtils.isNotEmpty(userTeamIds)) {
                spec = spec.bind("userTeamIds", userTeamIds);
            }
        }
        // Bound in every branch; the inline query needs it for the favorite subquery.
        spec = spec.bind("employeeIds", employeeIds);
        // Logs the chosen SQL text at info level on every call.
        log.info("Query : " + query);
        return spec.map(projectTaskInfoMapper).all();
    }

    /**
     * Sends all three flags as false and no employees, so getProjectList picks one of the two
     * purchase-order queries depending on whether userTeamIds has any ids.
     */
    public Flux<ProjectModel.ProjectTaskSummaryInfo> getProjectListByPurchaseOrderNumber(Long purchaseOrderNumber, List<Long> userTeamIds) {
        return getProjectList(null, null, userTeamIds, null, purchaseOrderNumber, false, false, false);
    }

    /**
     * Each SQL row is one in-progress, undeleted task of an in-progress, unarchived, undeleted
     * project, with both project and task overlapping the date window and neither restricted away
     * from employeeId. With isOnlyUserTeams the team test is stricter: the task or project must
     * list userTeamId in its team restrictions, or the task must belong to that team. Without it,
     * each of task and project passes when its team restriction list is null or contains
     * userTeamId. Example: an unrestricted task owned by team 8, asked for with team 5, appears
     * only when isOnlyUserTeams is false.
     */
    public Flux<ProjectModel.ProjectTaskSummaryInfo> findProjectsWithTasks(String startDate, String endDate, Long userTeamId, Long employeeId, boolean isOnlyUserTeams) {
        // A date range overlaps the window when it starts inside it, covers it entirely, or ends
        // inside it. With a window from day 10 to day 20, a range from day 5 to 25 passes the
        // second test and one from day 15 to 30 the first, while one from day 5 to 8 passes none.
        // Because the WHERE clause tests fspm.status, tasks whose project row is missing are
        // dropped even though the join is a left join.
        String query = isOnlyUserTeams ? "SELECT " +
                "fspm.id, " +
                "fspm.name, " +
                "fspm.code, " +
                "fspm.order_book_ref_no as orderBookRefNo, " +
                "fspm.proposal_no as proposalNo, " +
                "fspm.sub_type as projectSubType, " +
                "fspm.type, " +
                "fspm.account_name as accountName, " +
                "fspm.team_name as teamName, " +
                "fspm.client_names as clientNames, " +
                "fspm.client_emails as clientEmails, " +
                "fspm.client_partner as clientPartner, " +
                "fspm.category as category, " +
                "fspm.project_location as projectLocation, " +
                "fspm.created_date as createdDate, " +
                "fspm.created_by as createdBy, " +
                "fspm.modified_by as modifiedBy, " +
                "fspm.completed_by as completedBy, " +
                "fspm.closed_by as closedBy, " +
                "fspm.last_modified_date as lastModifiedDate, " +
                "fspm.est_start_time as estimatedStartTime, " +
                "fspm.est_completion_time as estimatedCompletionTime, " +
                "fspm.status, " +
                "fspm.user_team_id as projectOwnerUserTeamId, " +
                "fspm.owner as projectOwner, " +
                "fspm.archived as archived, " +
                "fspm.est_hours as estHours," +
                "fspm.est_tool_hours as estToolHours," +
                "fspm.est_cost as estCost," +
                "fspm.est_hourly_rate as estHourlyRate," +
                "fspm.service_line_estimate as serviceLineEstimate, " +
                "fspm.product_name as productName," +
                "fspm.capex_opex as capexOpex," +

                "    CASE" +
                "        WHEN  fspm.restricted_by_user_team_ids IS NULL THEN 0" +
                "        ELSE 1" +
                "    END AS shared," +

                "    fspm.restricted_by_user_ids  AS restrictedByEmployeeIds," +
                "    fspm.restricted_by_user_skills  AS restrictedByEmployeeSkills," +
                "    fspm.restricted_by_user_team_ids  AS restrictedByUserTeamIds, " +

                "    fstm.id AS taskId," +
                "    fstm.name AS taskName," +
                "    fstm.service_line AS taskServiceLine," +
                "    fstm.task_category AS taskCategory," +
                "    fstm.created_date AS taskCreatedDate," +
                "    fstm.est_start_time AS taskEstStartTime," +
                "    fstm.est_completion_time AS taskEstCompletionTime," +
                "    fstm.est_duration_mins AS taskEstDurationMins," +
                "    fstm.status AS taskStatus," +
                "    fstm.user_team_id AS taskOwnerUserTeamId," +
                "    fstm.restricted_by_user_ids AS taskRestrictedByEmployeeIds," +
                "    fstm.restricted_by_user_skills AS taskRestrictedByEmployeeSkills," +
                "    fstm.restricted_by_user_team_ids AS taskRestrictedByUserTeamIds" +
                "    FROM" +
                "    fs_task_model fstm" +
                "        LEFT JOIN" +
                "    fs_project_model fspm" +
                "    ON fspm.id = fstm.project_id" +
                " WHERE " +
                "     fspm.status in ('INPROGRESS') AND " +
                "      fstm.status in ('INPROGRESS')" +
                "      AND fspm.archived = 0" +
                "      AND fspm.deleted = 0" +
                "      AND fstm.deleted = 0 " +

                "             AND ((fspm.est_start_time >=:startDate and fspm.est_start_time <=:endDate) or" +
                " (fspm.est_start_time <=:startDate and fspm.est_completion_time >=:endDate) or" +
                " (fspm.est_completion_time >=:startDate and fspm.est_completion_time <=:endDate))" +
                "    AND ((fstm.est_start_time >=:startDate and fstm.est_start_time <=:endDate) or" +
                " (fstm.est_start_time <=:startDate and fstm.est_completion_time >=:endDate) or" +
                " (fstm.est_completion_time >=:startDate and fstm.est_completion_time <=:endDate))" +
                "        AND (FIND_IN_SET(:employeeId, fspm.restricted_by_user_ids) " +
                "        OR fspm.restricted_by_user_ids IS NULL) " +
                "        AND (FIND_IN_SET(:employeeId, fstm.restricted_by_user_ids) " +
                "        OR fstm.restricted_by_user_ids IS NULL) " +
                "        AND (FIND_IN_SET(:userTeamId, " +
                "            fstm.restricted_by_user_team_ids) " +
                "        OR FIND_IN_SET(:userTeamId, " +
                "            fspm.restricted_by_user_team_ids) " +
                "       OR fstm.user_team_id in (:userTeamId))" :
                "SELECT " +
                        "fspm.id, " +
                        "fspm.name, " +
                        "fspm.code, " +
                        "fspm.order_book_ref_no as orderBookRefNo, " +
                        "fspm.proposal_no as proposalNo, " +
                        "fspm.sub_type as projectSubType, " +
                        "fspm.type, " +
                        "fspm.account_name as accountName, " +
                        "fspm.team_name as teamName, " +
                        "fspm.client_names as clientNames, " +
                        "fspm.client_emails as clientEmails, " +
                        "fspm.client_partner as clientPartner, " +
                        "fspm.category as category, " +
                        "fspm.project_location as projectLocation, " +
                        "fspm.created_date as createdDate, " +
                        "fspm.created_by as createdBy, " +
                        "fspm.modified_by as modifiedBy, " +
                        "fspm.completed_by as completedBy, " +
                        "fspm.closed_by as closedBy, " +
                        "fspm.last_modified_date as lastModifiedDate, " +
                        "fspm.est_start_time as estimatedStartTime, " +
                        "fspm.est_completion_time as estimatedCompletionTime, " +
                        "fspm.status, " +
                        "fspm.user_team_id as projectOwnerUserTeamId, " +
                        "fspm.owner as projectOwner, " +
                        "fspm.archived as archived, " +
                        "fspm.est_hours as estHours," +
                        "fspm.est_tool_hours as estToolHours," +
                        "fspm.est_cost as estCost," +
                        "fspm.est_hourly_rate as estHourlyRate," +
                        "fspm.service_line_estimate as serviceLineEstimate, " +
                        "fspm.product_name as productName," +
                        "fspm.capex_opex as capexOpex," +

                        "    CASE" +
                        "        WHEN  fspm.restricted_by_user_team_ids IS NULL THEN 0" +
                        "        ELSE 1" +
                        "    END AS shared," +

                        "    fspm.restricted_by_user_ids  AS restrictedByEmployeeIds," +
                        "    fspm.restricted_by_user_skills  AS restrictedByEmployeeSkills," +
                        "    fspm.restricted_by_user_team_ids  AS restrictedByUserTeamIds, " +

                        "    fstm.id AS taskId," +
                        "    fstm.name AS taskName," +
                        "    fstm.service_line AS taskServiceLine," +
                        "    fstm.task_category AS taskCategory," +
                        "    fstm.created_date AS taskCreatedDate," +
                        "    fstm.est_start_time AS taskEstStartTime," +
                        "    fstm.est_completion_time AS taskEstCompletionTime," +
                        "    fstm.est_duration_mins AS taskEstDurationMins," +
                        "    fstm.status AS taskStatus," +
                        "    fstm.user_team_id AS taskOwnerUserTeamId," +
                        "    fstm.restricted_by_user_ids AS taskRestrictedByEmployeeIds," +
                        "    fstm.restricted_by_user_skills AS taskRestrictedByEmployeeSkills," +
                        "    fstm.restricted_by_user_team_ids AS taskRestrictedByUserTeamIds" +
                        "    FROM" +
                        "    fs_task_model fstm" +
                        "        LEFT JOIN" +
                        "    fs_project_model fspm" +
                        "    ON fspm.id = fstm.project_id" +
                        " WHERE " +
                        "     fspm.status in ('INPROGRESS') AND " +
                        "      fstm.status in ('INPROGRESS')" +
                        "      AND fspm.archived = 0" +
                        "      AND fspm.deleted = 0" +
                        "      AND fstm.deleted = 0 " +

                        "             AND ((fspm.est_start_time >=:startDate and fspm.est_start_time <=:endDate) or" +
                        " (fspm.est_start_time <=:startDate and fspm.est_completion_time >=:endDate) or" +
                        " (fspm.est_completion_time >=:startDate and fspm.est_completion_time <=:endDate))" +
                        "    AND ((fstm.est_start_time >=:startDate and fstm.est_start_time <=:endDate) or" +
                        " (fstm.est_start_time <=:startDate and fstm.est_completion_time >=:endDate) or" +
                        " (fstm.est_completion_time >=:startDate and fstm.est_completion_time <=:endDate))" +
                        "        AND (FIND_IN_SET(:employeeId, fspm.restricted_by_user_ids) " +
                        "        OR fspm.restricted_by_user_ids IS NULL) " +
                        "        AND (FIND_IN_SET(:employeeId, fstm.restricted_by_user_ids) " +
                        "        OR fstm.restricted_by_user_ids IS NULL) " +

                        "          AND (FIND_IN_SET(:userTeamId, " +
                        "            fstm.restricted_by_user_team_ids) " +
                        "        OR fstm.restricted_by_user_team_ids IS NULL) " +
                        "        AND (FIND_IN_SET(:userTeamId, " +
                        "            fspm.restricted_by_user_team_ids) " +
                        "        OR fspm.restricted_by_user_team_ids IS NULL) ";


        // Both variants use the same four placeholders, so the bindings below fit whichever text
        // was chosen.
        DatabaseClient.GenericExecuteSpec spec = r2dbcEntityTemplate.getDatabaseClient().sql(query);

        // The dates are bound as strings and compared by the database against the estimated start
        // and completion columns.
        spec = spec.bind("startDate", startDate);
        spec = spec.bind("endDate", endDate);

        // The same employee id is checked with FIND_IN_SET against both the project's and the
        // task's comma-separated restriction lists; a NULL list lets the row through.
        spec = spec.bind("employeeId", employeeId);
        // A single team id is bound even though the strict variant uses it with IN, which is valid
        // for a one-value list.
        spec = spec.bind("userTeamId", userTeamId);
        // collectList holds every row in memory before merging, so the returned Flux emits nothing
        // until the last row has arrived.
        return spec.map(projectTaskInfoMapper).all().switchIfEmpty(Flux.empty()).
                collectList().map(projectTaskInfos -> {

                    // one row per task: merge the task lists of rows that belong to the same project
                    Map<Long, ProjectModel.ProjectTaskSummaryInfo> projectInfoMap = new HashMap<>();
                    for (ProjectModel.ProjectTaskSummaryInfo projectTaskSummaryInfo : projectTaskInfos) {
                        // Rows are keyed by project id; the first row seen for a project becomes
                        // the emitted object and later rows for it contribute only their tasks.
                        ProjectModel.ProjectTaskSummaryInfo tmpProjectTaskSummaryInfo = projectInfoMap.get(projectTaskSummaryInfo.getId());
                        if (Objects.isNull(tmpProjectTaskSummaryInfo)) {
                            tmpProjectTaskSummaryInfo = projectTaskSummaryInfo;
                            projectInfoMap.put(projectTaskSummaryInfo.getId(), projectTaskSummaryInfo);
                        }

                        // Rows without a task list are skipped here, leaving the stored project's
                        // list as it is.
                        if (Objects.nonNull(projectTaskSummaryInfo.getTaskInfoList())) {
                            // The stored project gets a HashSet when it has no list yet, so tasks
                            // from later rows are collected with set semantics that depend on the
                            // task type's equals and hashCode.
                            if (Objects.isNull(tmpProjectTaskSummaryInfo.getTaskInfoList()))
                                tmpProjectTaskSummaryInfo.setTaskInfoList(new HashSet<>());
                            // For the first row of a project the stored object and the current row
                            // are the same, so its own tasks are added to its own list.
                            tmpProjectTaskSummaryInfo.getTaskInfoList().addAll(projectTaskSummaryInfo.getTaskInfoList());
                        }
                    }

                    // HashMap values come out in no defined order, so the projects are not emitted
                    // in SQL row order.
                    return projectInfoMap.values();
                }).flatMapMany(Flux::fromIterable);


    }

    /**
     * Same base activity query as findAllTaskActivities, narrowed to one project by the helper's
     * project-id condition.
     */
    public Flux<TaskActivityModel.TaskActivityTaskProjectInfo> findProjectTaskActivities(Long projectId, List<Long> userTeamIds, List<Long> employeeIds, String startDate, String endDate) {
        // The helper appends conditions starting with " and", so this base query must end in a
        // WHERE condition that can be extended that way.
        String query = ReactiveQueries.TaskActivityQueries.findAllTaskActivities;
        return getTaskActivityInfo(projectId, userTeamIds, employeeIds, startDate, endDate, query);
    }

    /**
     * Passing null for the project id leaves out the project condition, so activities from every
     * project in the window are returned.
     */
    public Flux<TaskActivityModel.TaskActivityTaskProjectInfo> findAllTaskActivities(List<Long> userTeamIds, List<Long> employeeIds, String startDate, String endDate) {
        String query = ReactiveQueries.TaskActivityQueries.findAllTaskActivities;
        return getTaskActivityInfo(null, userTeamIds, employeeIds, startDate, endDate, query);
    }

    /**
     * The status filter runs in memory after the full activity query, comparing each row's status
     * string with the enum names of COMPLETED and CLOSED; any other status counts as pending.
     */
    public Flux<TaskActivityModel.TaskActivityTaskProjectInfo> findTaskPendingActivities(List<Long> userTeamIds, List<Long> employeeIds, String startDate, String endDate) {
        return findAllTaskActivities(userTeamIds, employeeIds, startDate, endDate).
                filter(taskActivityTaskProjectInfo -> !List.of(TaskModel.TaskStatus.COMPLETED.toString(),
                        TaskModel.TaskStatus.CLOSED.toString()).contains(taskActivityTaskProjectInfo.getStatus()));
    }

    /**
     * The exact complement of findTaskPendingActivities: the same query, keeping only rows whose
     * status is COMPLETED or CLOSED.
     */
    public Flux<TaskActivityModel.TaskActivityTaskProjectInfo> findTaskCompletedActivities(List<Long> userTeamIds, List<Long> employeeIds, String startDate, String endDate) {
        return findAllTaskActivities(userTeamIds, employeeIds, startDate, endDate).
                filter(taskActivityTaskProjectInfo -> List.of(TaskModel.TaskStatus.COMPLETED.toString(),
                        TaskModel.TaskStatus.CLOSED.toString()).contains(taskActivityTaskProjectInfo.getStatus()));
    }

    /**
     * Uses a separate base query but the same optional employee and team filters and date bindings
     * as the other activity methods.
     */
    public Flux<TaskActivityModel.TaskActivityTaskProjectInfo> findTaskBoardActivities(List<Long> userTeamIds, List<Long> employeeIds, String startDate, String endDate) {
        String query = ReactiveQueries.TaskActivityQueries.findTaskBoardActivities;
        return getTaskActivityInfo(null, userTeamIds, employeeIds, startDate, endDate, query);
    }


    /**
     * Pairs the shared filtered spec with the task-activity mapper;
     * getTaskActivityTaskProjectGenericItems pairs the same spec with a different mapper.
     */
    private Flux<TaskActivityModel.TaskActivityTaskProjectInfo> getTaskActivityInfo(Long projectId, List<Long> userTeamIds,
                                                                                    List<Long> employeeIds, String startDate,
                                                                                    String endDate, String query) {
        return getTaskActivityInfoGenericExecuteSpec(projectId, userTeamIds, employeeIds, startDate, endDate, query)
                .map(taskActivityTaskProjectInfoMapper)
                .all();
    }

    /**
     * Applies the same project, employee, team and date filters as the activity listings but maps
     * each row to GenericRepositoryItemInfo.
     */
    public Flux<GenericRepositoryItemInfo> getTaskActivityTaskProjectGenericItems(Long projectId, List<Long> userTeamIds,
                                                                                  List<Long> employeeIds, String startDate, String endDate) {

        String query = ReactiveQueries.TaskActivityQueries.findTaskActivityTaskProjectGenericItems;

        return getTaskActivityInfoGenericExecuteSpec(projectId, userTeamIds, employeeIds, startDate, endDate, query)
                .map(taskActivityTaskProjectItemMapper)
                .all();
    }


    /**
     * Appends optional filters in a fixed order and binds only what it appended, while :startDate
     * and :endDate are always bound. Example: projectId 7, employees [3, 4] and an empty team list
     * give the base text plus " and fstm.project_id in (:projectId) and fstam.employee_id in
     * (:employeeIds)", and binds startDate, endDate, projectId and employeeIds. Null or empty
     * arguments add no condition, so they widen the result instead of narrowing it.
     */
    private DatabaseClient.GenericExecuteSpec getTaskActivityInfoGenericExecuteSpec(Long projectId,
                                                                                    List<Long> userTeamIds,
                                                                                    List<Long> employeeIds,
                                                                                    String startDate,
                                                                                    String endDate, String query) {
        // Each appended condition and its bind below use the same test; changing one test without
        // the other would leave a placeholder unbound or bind a name the SQL does not contain.
        if (Objects.nonNull(projectId)) {
            query = query.concat(" and fstm.project_id in (:projectId)");
        }
        if (CollectionUtils.isNotEmpty(employeeIds)) {
            query = query.concat(" and fstam.employee_id in (:employeeIds)");
        }
        // The team filter applies to the activity's team, not the task's.
        if (CollectionUtils.isNotEmpty(userTeamIds)) {
            query = query.concat(" and fstam.user_team_id in (:userTeamIds) ");
        }

        // Built only after all appends, because the SQL text cannot be changed once the spec
        // exists.
        DatabaseClient.GenericExecuteSpec spec = r2dbcEntityTemplate.getDatabaseClient().sql(query);
        spec = spec.bind("startDate", startDate);
        spec = spec.bind("endDate", endDate);

        if (CollectionUtils.isNotEmpty(userTeamIds)) {
            spec = spec.bind("userTeamIds", userTeamIds);
        }

        if (Objects.nonNull(projectId)) {
            spec = spec.bind("projectId", projectId);
        }

        if (CollectionUtils.isNotEmpty(employeeIds)) {
            spec = spec.bind("employeeIds", employeeIds);
        }
        // Returned unexecuted, so callers choose the row mapper and execution happens at
        // subscription.
        return spec;
    }

    /**
     * Returns one aggregate row per undeleted task of the given project. If employeeIds is
     * non-empty, tasks are kept when one of those employees owns the task or has an activity on
     * it, and userTeamIds is then ignored; otherwise a non-empty userTeamIds keeps tasks whose own
     * team or any activity's team is listed; with both empty, every task of the project is
     * returned.
     */
    public Flux<TaskModel.TaskInfoProjectActivitySummaryInfo> getTaskList(Long projectId, List<Long> userTeamIds, List<Long> employeeIds) {
        // Baseline query with only the project filter; the two branches below replace it rather
        // than add to it. actualHours rounds summed finished, undeleted minutes divided by 60, so
        // 150 minutes gives ROUND(2.5, 0) = 3.
        String query = "SELECT " +
                "    fstm.id," +
                "    fstm.name," +
                "    fstm.service_line as serviceLine," +
                "    fstm.created_date as createdDate," +
                "    fstm.est_start_time as estStartTime," +
                "    fstm.est_duration_mins AS estDurationMins," +
                "    fstm.est_completion_time as estCompletionTime," +
                "    fstm.status," +
                "    fstm.active, " +
                "    fstm.deleted," +
                "    fstm.user_team_id as userTeamId," +
                "    SUM(CASE" +
                "        WHEN" +
                "            (fstam.task_activity_type = 'BILLABLE' and (fstam.deleted=0) " +
                "                AND fstam.recorded_end_time IS NOT NULL)" +
                "        THEN" +
                "            fstam.duration_mins" +
                "        ELSE 0" +
                "    END) AS billableHours," +
                "    SUM(CASE" +
                "        WHEN" +
                "            (fstam.task_activity_type != 'BILLABLE' and (fstam.deleted=0) " +
                "                AND fstam.recorded_end_time IS NOT NULL)" +
                "        THEN" +
                "            fstam.duration_mins" +
                "        ELSE 0" +
                "    END) AS nonBillableHours," +
                "    ROUND(SUM(CASE" +
                "                WHEN fstam.recorded_end_time IS NOT NULL and (fstam.deleted=0)       THEN fstam.duration_mins" +
                "                ELSE 0" +
                "            END) / 60," +
                "            0) AS actualHours," +
                "    SUM(CASE" +
                "        WHEN (fstam.status = 'COMPLETED' and fstam.deleted=0) THEN 1" +
                "        ELSE 0" +
                "    END) AS completedTaskActivityCount," +
                "    COUNT(CASE WHEN fstam.deleted=0 THEN fstam.id END) taskActivityTotalCount," +
                "    GROUP_CONCAT(DISTINCT fstam.employee_id) AS taskActivityEmployeeIds, " +
                "    GROUP_CONCAT(DISTINCT fstam.task_act_category) AS taskActCategories" +
                "    FROM" +
                "    fs_task_model fstm" +
                "        LEFT JOIN" +
                "    fs_task_activity_model fstam ON fstm.id = fstam.task_id  " +
                " WHERE fstm.deleted=0 and fstm.project_id=:projectId " +
                " GROUP BY fstm.id";

        // Takes precedence over the team filter: when both lists are non-empty, only the employee
        // condition is used.
        if (CollectionUtils.isNotEmpty(employeeIds)) {
            // Because the employee test is on joined activity rows, a task owned by another
            // employee stays in only through activities of the listed employees, and only those
            // activities feed its aggregates.
            query = "SELECT " +
                    "    fstm.id," +
                    "    fstm.name," +
                    "    fstm.service_line as serviceLine," +
                    "    fstm.created_date as createdDate," +
                    "    fstm.est_start_time as estStartTime," +
                    "    fstm.est_duration_mins AS estDurationMins," +
                    "    fstm.est_completion_time as estCompletionTime," +
                    "    fstm.status," +
                    "    fstm.active, " +
                    "    fstm.deleted," +
                    "    fstm.user_team_id as userTeamId," +
                    "    SUM(CASE" +
                    "        WHEN" +
                    "            (fstam.task_activity_type = 'BILLABLE' and (fstam.deleted=0) " +
                    "                AND fstam.recorded_end_time IS NOT NULL)" +
                    "        THEN" +
                    "            fstam.duration_mins" +
                    "        ELSE 0" +
                    "    END) AS billableHours," +
                    "    SUM(CASE" +
                    "        WHEN" +
                    "            (fstam.task_activity_type != 'BILLABLE' and (fstam.deleted=0) " +
                    "                AND fstam.recorded_end_time IS NOT NULL)" +
                    "        THEN" +
                    "            fstam.duration_mins" +
                    "        ELSE 0" +
                    "    END) AS nonBillableHours," +
                    "    ROUND(SUM(CASE" +
                    "                WHEN fstam.recorded_end_time IS NOT NULL and (fstam.deleted=0)       THEN fstam.duration_mins" +
                    "                ELSE 0" +
                    "            END) / 60," +
                    "            0) AS actualHours," +
                    "    SUM(CASE" +
                    "        WHEN (fstam.status = 'COMPLETED' and fstam.deleted=0) THEN 1" +
                    "        ELSE 0" +
                    "    END) AS completedTaskActivityCount," +
                    "    COUNT(CASE WHEN fstam.deleted=0 THEN fstam.id END) taskActivityTotalCount," +
                    "    GROUP_CONCAT(DISTINCT fstam.employee_id) AS taskActivityEmployeeIds, " +
                    "    GROUP_CONCAT(DISTINCT fstam.task_act_category) AS taskActCategories" +
                    "    FROM" +
                    "    fs_task_model fstm" +
                    "        LEFT JOIN" +
                    "    fs_task_activity_model fstam ON fstm.id = fstam.task_id  " +
                    " WHERE fstm.deleted=0 and fstm.project_id=:projectId " +
                    " and (fstm.task_owner in (:taskOwners) or  fstam.employee_id in (:employeeIds)) GROUP BY fstm.id";


        } else if (CollectionUtils.isNotEmpty(userTeamIds)) {
            // The team list appears under two placeholder names, one for the activity's team and
            // one for the task's team.
            query = "SELECT " +
                    "    fstm.id," +
                    "    fstm.name," +
                    "    fstm.service_line as serviceLine," +
                    "    fstm.created_date as createdDate," +
                    "    fstm.est_start_time as estStartTime," +
                    "    fstm.est_duration_mins AS estDurationMins," +
                    "    fstm.est_completion_time as estCompletionTime," +
                    "    fstm.status," +
                    "    fstm.active, " +
                    "    fstm.deleted," +
                    "    fstm.user_team_id as userTeamId," +
                    "    SUM(CASE" +
                    "        WHEN" +
                    "            (fstam.task_activity_type = 'BILLABLE' and (fstam.deleted=0) " +
                    "                AND fstam.recorded_end_time IS NOT NULL)" +
                    "        THEN" +
                    "            fstam.duration_mins" +
                    "        ELSE 0" +
                    "    END) AS billableHours," +
                    "    SUM(CASE" +
                    "        WHEN" +
                    "            (fstam.task_activity_type != 'BILLABLE' and (fstam.deleted=0) " +
                    "                AND fstam.recorded_end_time IS NOT NULL)" +
                    "        THEN" +
                    "            fstam.duration_mins" +
                    "        ELSE 0" +
                    "    END) AS nonBillableHours," +
                    "    ROUND(SUM(CASE" +
                    "                WHEN fstam.recorded_end_time IS NOT NULL and (fstam.deleted=0)       THEN fstam.duration_mins" +
                    "                ELSE 0" +
                    "            END) / 60," +
                    "            0) AS actualHours," +
                    "    SUM(CASE" +
                    "        WHEN (fstam.status = 'COMPLETED' and fstam.deleted=0) THEN 1" +
                    "        ELSE 0" +
                    "    END) AS completedTaskActivityCount," +
                    "    COUNT(CASE WHEN fstam.deleted=0 THEN fstam.id END) taskActivityTotalCount," +
                    "    GROUP_CONCAT(DISTINCT fstam.employee_id) AS taskActivityEmployeeIds, " +
                    "    GROUP_CONCAT(DISTINCT fstam.task_act_category) AS taskActCategories" +
                    "    FROM" +
                    "    fs_task_model fstm" +
                    "        LEFT JOIN" +
                    "    fs_task_activity_model fstam ON fstm.id = fstam.task_id  " +
                    " WHERE fstm.deleted=0 and fstm.project_id=:projectId " +
                    " and (fstam.user_team_id in (:userTeamIds1) or  fstm.user_team_id in (:userTeamIds2)) GROUP BY fstm.id";
        }


        // Bindings repeat the branch tests above so that each query gets exactly the placeholders
        // it contains.
        DatabaseClient.GenericExecuteSpec spec = r2dbcEntityTemplate.getDatabaseClient().sql(query);
        // Bound for every variant because each one filters on fstm.project_id.
        spec = spec.bind("projectId", projectId);
        if (CollectionUtils.isNotEmpty(employeeIds)) {
            spec = spec.bind("taskOwners", employeeIds);
            spec = spec.bind("employeeIds", employeeIds);
        } else if (CollectionUtils.isNotEmpty(userTeamIds)) {
            // The same list is bound under both names used by the team query.
            spec = spec.bind("userTeamIds1", userTeamIds);
            spec = spec.bind("userTeamIds2", userTeamIds);
        }

        // Each aggregate row is turned into a TaskInfoProjectActivitySummaryInfo by the task
        // mapper.
        return spec.map(taskInfoActivityMapper).all();
    }

    /**
     * Groups by task and activity category, so a task with activities in two categories yields two
     * rows, each with its own sums. Both variants keep only undeleted activities of the given
     * teams; the WHERE clause on fstam.deleted also drops tasks with no activity at all.
     * byTaskDate chooses the window test: true filters on project span and activity end time,
     * false on when each activity started.
     */
    public Flux<TaskModel.TaskInfoProjectActivitySummaryInfo> getTaskListGroupById(LocalDateTime startDate, LocalDateTime endDate, List<Long> userTeamIds, boolean byTaskDate) {

        // The byTaskDate variant keeps activities whose actual end time is at or before :endDate,
        // in projects whose estimated range covers the whole :startDate to :endDate span. The
        // other variant uses an activity's actual start time when it has one and its estimated
        // start otherwise, and requires that time to lie within the window, both ends included.
        String query = byTaskDate ? "SELECT " +
                "    fstm.id," +
                "    fstm.name," +
                "    fstm.service_line as serviceLine," +
                "    fstm.created_date as createdDate," +
                "    fstm.est_start_time as estStartTime," +
                "    fstm.est_duration_mins AS estDurationMins," +
                "    fstm.est_completion_time as estCompletionTime," +
                "    fstm.status," +
                "    fstm.active, " +
                "    fstm.deleted," +
                "    fstm.user_team_id as userTeamId," +
                "    SUM(CASE" +
                "        WHEN" +
                "            (fstam.task_activity_type = 'BILLABLE' and (fstam.deleted=0) " +
                "                AND fstam.recorded_end_time IS NOT NULL)" +
                "        THEN" +
                "            fstam.duration_mins" +
                "        ELSE 0" +
                "    END) AS billableHours," +
                "    SUM(CASE" +
                "        WHEN" +
                "            (fstam.task_activity_type != 'BILLABLE' and (fstam.deleted=0) " +
                "                AND fstam.recorded_end_time IS NOT NULL)" +
                "        THEN" +
                "            fstam.duration_mins" +
                "        ELSE 0" +
                "    END) AS nonBillableHours," +
                "    ROUND(SUM(CASE" +
                "                WHEN fstam.recorded_end_time IS NOT NULL and (fstam.deleted=0)       THEN fstam.duration_mins" +
                "                ELSE 0" +
                "            END) / 60," +
                "            0) AS actualHours," +
                "    SUM(CASE" +
                "        WHEN (fstam.status = 'COMPLETED' and fstam.deleted=0) THEN 1" +
                "        ELSE 0" +
                "    END) AS completedTaskActivityCount," +
                "    COUNT(CASE WHEN fstam.deleted=0 THEN fstam.id END) taskActivityTotalCount," +
                "    GROUP_CONCAT(DISTINCT fstam.employee_id) AS taskActivityEmployeeIds, " +
                "    GROUP_CONCAT(DISTINCT fstam.task_act_category) AS taskActCategories, " +
                "fspm.id as projectId, " +
                "fspm.name as projectName, " +
                "fspm.code as projectCode, " +
                "fspm.proposal_no as proposalNumber, " +
                "fspm.po_number as purchaseOrderNumber, " +
                "fspm.sub_type as projectSubType, " +
                "fspm.type as projectType, " +
                "fspm.status as projectStatus, " +
                "fspm.account_name as accountName, " +
                "fspm.team_name as teamName, " +
                "fspm.client_names as clientNames, " +
                "fspm.client_emails as clientEmails, " +
                "fspm.client_partner as clientPartner, " +
                "fspm.category as projectCategory, " +
                "fspm.complexity as projectComplexity, " +
                "fspm.tool_names as projectTools, " +
                "fspm.project_location as projectLocation," +
                "fspom.loi as purchaseOrderLoi, " +
                "fspom.service_category as purchaseOrderServiceCategory," +
                "fspom.survey_type as purchaseOrderSurveyType" +

                "    FROM" +
                "    fs_task_model fstm" +
                "        LEFT JOIN" +
                "    fs_task_activity_model fstam ON fstm.id = fstam.task_id " +
                "LEFT JOIN " +
                "  fs_project_model fspm ON fspm.id = fstm.project_id  " +
                "LEFT JOIN  " +
                " fs_purchase_order_model fspom ON fspom.id = fspm.purchase_order_id" +
                " WHERE fstm.deleted=0 and fstam.deleted=0 " +
                "and (fspm.est_start_time <=:startDate and fspm.est_completion_time >=:endDate) " +
                "and fstam.actual_end_time <=:endDate " +
                "and fstam.user_team_id in (:userTeamIds) GROUP BY fstm.id, fstam.task_act_category" :
                "SELECT " +
                        "    fstm.id," +
                        "    fstm.name," +
                        "    fstm.service_line as serviceLine," +
                        "    fstm.created_date as createdDate," +
                        "    fstm.est_start_time as estStartTime," +
                        "    fstm.est_duration_mins AS estDurationMins," +
                        "    fstm.est_completion_time as estCompletionTime," +
                        "    fstm.status," +
                        "    fstm.active, " +
                        "    fstm.deleted," +
                        "    fstm.user_team_id as userTeamId," +
                        "    SUM(CASE" +
                        "        WHEN" +
                        "            (fstam.task_activity_type = 'BILLABLE' and (fstam.deleted=0) " +
                        "                AND fstam.recorded_end_time IS NOT NULL)" +
                        "        THEN" +
                        "            fstam.duration_mins" +
                        "        ELSE 0" +
                        "    END) AS billableHours," +
                        "    SUM(CASE" +
                        "        WHEN" +
                        "            (fstam.task_activity_type != 'BILLABLE' and (fstam.deleted=0) " +
                        "                AND fstam.recorded_end_time IS NOT NULL)" +
                        "        THEN" +
                        "            fstam.duration_mins" +
                        "        ELSE 0" +
                        "    END) AS nonBillableHours," +
                        "    ROUND(SUM(CASE" +
                        "                WHEN fstam.recorded_end_time IS NOT NULL and (fstam.deleted=0)       THEN fstam.duration_mins" +
                        "                ELSE 0" +
                        "            END) / 60," +
                        "            0) AS actualHours," +
                        "    SUM(CASE" +
                        "        WHEN (fstam.status = 'COMPLETED' and fstam.deleted=0) THEN 1" +
                        "        ELSE 0" +
                        "    END) AS completedTaskActivityCount," +
                        "    COUNT(CASE WHEN fstam.deleted=0 THEN fstam.id END) taskActivityTotalCount," +
                        "    GROUP_CONCAT(DISTINCT fstam.employee_id) AS taskActivityEmployeeIds, " +
                        "    GROUP_CONCAT(DISTINCT fstam.task_act_category) AS taskActCategories, " +
                        "fspm.id as projectId, " +
                        "fspm.name as projectName, " +
                        "fspm.code as projectCode, " +
                        "fspm.proposal_no as proposalNumber, " +
                        "fspm.po_number as purchaseOrderNumber, " +
                        "fspm.sub_type as projectSubType, " +
                        "fspm.type as projectType, " +
                        "fspm.status as projectStatus, " +
                        "fspm.account_name as accountName, " +
                        "fspm.team_name as teamName, " +
                        "fspm.client_names as clientNames, " +
                        "fspm.client_emails as clientEmails, " +
                        "fspm.client_partner as clientPartner, " +
                        "fspm.category as projectCategory, " +
                        "fspm.complexity as projectComplexity, " +
                        "fspm.tool_names as projectTools, " +
                        "fspm.project_location as projectLocation," +
                        "fspom.loi as purchaseOrderLoi, " +
                        "fspom.service_category as purchaseOrderServiceCategory," +
                        "fspom.survey_type as purchaseOrderSurveyType" +

                        "    FROM" +
                        "    fs_task_model fstm" +
                        "        LEFT JOIN" +
                        "    fs_task_activity_model fstam ON fstm.id = fstam.task_id " +
                        "LEFT JOIN " +
                        "  fs_project_model fspm ON fspm.id = fstm.project_id  " +
                        "LEFT JOIN  " +
                        " fs_purchase_order_model fspom ON fspom.id = fspm.purchase_order_id" +
                        " WHERE fstm.deleted=0 and fstam.deleted=0 " +
                        "and ((fstam.actual_start_time is null  " +
                        " and (fstam.est_start_time BETWEEN :startDate AND :endDate)) or " +
                        " (not fstam.actual_start_time is null " +
                        " and fstam.actual_start_time BETWEEN :startDate AND :endDate)) " +
                        "and fstam.user_team_id in (:userTeamIds) GROUP BY fstm.id, fstam.task_act_category";

        // Both texts reference :startDate, :endDate and :userTeamIds.
        DatabaseClient.GenericExecuteSpec spec = r2dbcEntityTemplate.getDatabaseClient().sql(query);
        // For byTaskDate the project must have estimated start on or before startDate and
        // estimated completion on or after endDate.
        spec = spec.bind("startDate", startDate);
        spec = spec.bind("endDate", endDate);
        // Both query texts contain :userTeamIds and keep only activities of those teams, so a null
        // or empty list matches nothing.
        if (CollectionUtils.isEmpty(userTeamIds)) {
            return Flux.empty();
        }
        spec = spec.bind("userTeamIds", userTeamIds);

        // Mapped with the same task mapper as getTaskList, although these rows also carry project
        // and purchase-order columns.
        return spec.map(taskInfoActivityMapper).all();
    }

}
