/*
 * Holds the SQL text for a relational store, grouped into one static nested holder per table
 * family. Placeholders such as :itemId, :userTeamIds and :startDate are named parameters that the
 * caller binds before running a statement. Most members are string constants built by joining
 * shared prefixes (a select list, the joins and a base WHERE) with extra filters, so how each
 * prefix ends decides what may be appended to it. A few static methods in ProjectQueries build
 * statements at call time. They inline one FIND_IN_SET test per team id through
 * getFindInSetWithAList, and pass a caller-chosen column and search term through toSafeColumnName
 * and escapeSqlLiteral. Many finders keep only rows with deleted = 0, while the removeQuery
 * statements delete rows outright.
 */
package com.fs.ps.app.domain.repository.query;

import com.fs.ps.app.domain.utils.RepositoryUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Top-level holder. Its content sits in static nested classes and in three private static string
 * helpers, which the statement builders in ProjectQueries use; the nested classes can reach these
 * helpers even though they are private.
 */
public final class ReactiveQueries {

    // Builds one FIND_IN_SET condition per id against the given column, joined with OR
    @NotNull
    private static String getFindInSetWithAList(List<Long> listOfIds, String columnName) {
        // Each Long is turned into text by string concatenation, and the column text is inserted
        // without being filtered. For ids [3, 7] and column fspm.restricted_by_user_team_ids the
        // result is "FIND_IN_SET(3, fspm.restricted_by_user_team_ids) OR FIND_IN_SET(7,
        // fspm.restricted_by_user_team_ids)". An empty list gives an empty string. The builders
        // below place this text straight before an OR, so they need at least one id.
        return listOfIds.stream()
                .map(id -> "FIND_IN_SET(" + id + ", " + columnName + ")")
                .collect(Collectors.joining(" OR "));
    }

    // Keeps only identifier characters so a column name cannot alter the statement
    private static String toSafeColumnName(String columnName) {
        // Every character outside A-Z, a-z, 0-9 and underscore is removed, dots included.
        // "est_start_time" stays as it is, "name; drop" becomes "namedrop", and "fspm.name"
        // becomes "fspmname". The caller therefore passes a bare column name, and the table alias
        // is added outside this method. Null passes through as null.
        return columnName == null ? null : columnName.replaceAll("[^A-Za-z0-9_]", "");
    }

    // Escapes backslashes and quotes for use inside a single-quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // Each backslash is doubled and each single quote is doubled. "it's" becomes "it''s" and
        // "a\b" becomes "a\\b", which matters because MySQL treats a backslash inside a string
        // literal as an escape character by default. Percent and underscore are left unchanged, so
        // they still act as LIKE wildcards. Null passes through as null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    public static class ChecklistQueries {
        /**
         * Hard delete by primary key. Unlike the finders, it does not touch the deleted flag; the
         * same pattern recurs in each holder's removeQuery.
         */
        public static final String removeQuery = "delete " +
                " from fs_checklist_model where id = :itemId ";
    }

    public static class ItemAdditionalQueries {
        public static final String removeQuery = "delete " +
                " from fs_item_additional_model where id = :itemId ";
    }

    public static final class EmployeeLeaveTransactionQueries {
        public static final String removeQuery = "delete " +
                " from fs_emp_leave_master_model where id = :itemId ";

        /**
         * Bulk update that sets one sync status on every leave row whose leave_transaction_id is
         * in the bound list.
         */
        public static final String updateSyncStatus = "UPDATE fs_emp_leave_master_model " +
                " SET is_sync = :syncStatus" +
                " WHERE leave_transaction_id in (:leaveTransactionIds)";
    }

    public static final class EmployeeQueries {
        public static final String removeQuery = "delete " +
                " from fs_employee_model where id = :itemId ";

        /**
         * Returns employees of any of the given teams, leaving out soft-deleted rows. Inactive
         * employees are still returned.
         */
        public static final String findByUserTeamIds = "select * " +
                " from fs_employee_model where user_team_id in (:userTeamIds) " +
                " and deleted = 0 ";

        /**
         * Three groups qualify. The first is active, undeleted employees with no created_date. The
         * second is active, undeleted employees created before the cutoff. The third is employees
         * that are inactive or deleted but were modified after the cutoff, so people removed after
         * the cutoff are still returned.
         */
        public static final String findEmployeesForInvoice = "select * " +
                " from fs_employee_model" +
                " where (created_date is null and active = 1 and deleted = 0)" +
                " or (created_date < :invoiceCutOffDate and active = 1  and deleted = 0)" +
                " or (last_modified_date > :invoiceCutOffDate and (active = 0 or deleted = 1))";

        /**
         * Explicit column list instead of select *, filtered on the bound active flag and leaving
         * out soft-deleted rows.
         */
        public static final String findByActive = "select id,name,active,deleted,user_team_id,user_access_id,email,designation,old_primary_skill,old_skills,skills,primary_client " +
                " from fs_employee_model where active=:isActive and deleted = 0 ";
    }

    public static final class AttendanceQueries {
        public static final String removeQuery = "delete" +
                " from fs_user_attendance_model where id = :itemId ";

        /**
         * BETWEEN includes both bounds, so marks exactly at :startDate or :endDate are returned.
         */
        public static final String findByTeam = "select * " +
                " from fs_user_attendance_model where user_team_id in (:teamIds)" +
                " AND (mark_time BETWEEN :startDate AND :endDate)";

        /**
         * Same inclusive time window as findByTeam, but keyed on a single employee instead of a
         * team list.
         */
        public static final String findByEmpIdAndDate = "select * " +
                " from fs_user_attendance_model where employee_id =:employeeId" +
                " AND (mark_time BETWEEN :startDate AND :endDate)";

    }

    public static final class BidRequestQueries {
        public static final String removeQuery = "delete " +
                " from fs_bid_request_model where id = :itemId ";

        /**
         * Ends with "where ", so any text appended after it must begin with a bare condition, not
         * with AND.
         */
        public static final String _select = "select *  " +
                "from fs_bid_request_model as fspom where ";

        public static final String findAllByUserTeamId = _select +
                "user_team_id in (:userTeamIds)";

        /**
         * Matches bids whose owner or creator is among the ids. The two placeholders have
         * different names, so each one needs its own binding.
         */
        public static final String findAllByEmployeeId = _select +
                "owner in (:employeeIds) or " +
                "created_by in (:employeeIds1)";


    }

    public static final class PurchaseOrderQueries {
        public static final String removeQuery = "delete " +
                " from fs_purchase_order_model where id = :itemId ";

        /**
         * Ends after the deleted = 0 test, so every fragment appended after it starts with "and".
         */
        public static final String _select = "select *  " +
                "from fs_purchase_order_model as fspom where (fspom.deleted = 0) ";

        /**
         * Keeps only purchase orders that are not archived (0 or null) and are INPROGRESS. The
         * team must either own the order or appear in the comma-separated included_user_team_ids.
         * The bound list expands to one argument per id, so the ids are joined with '|' and any
         * of them must stand as a whole element of that list: teams [9, 8] match "5,9" but not
         * "19".
         */
        public static final String findAllActiveByUserTeamId =
                _select +

                        " and (fspom.archived = 0 or fspom.archived is null ) " +
                        " and fspom.status in ('INPROGRESS') " +
                        "and (user_team_id in (:userTeamIds) or " +
                        "CONCAT(',', included_user_team_ids, ',') REGEXP CONCAT(',(', CONCAT_WS('|', :userTeamIds), '),'))";

        public static final String findAllBySalesForceIds = _select + " and sales_force_id in (:salesForceIds)";


        /**
         * The term is a bound parameter wrapped in % on both sides, so it matches anywhere within
         * name, po_number or proposal_no. Any % or _ inside the term still acts as a wildcard.
         */
        public static final String searchAllByUserTeamIdAndSearchTerm =
                _select +

                        " and user_team_id in (:userTeamIds) and  (name like CONCAT('%', :searchTerm, '%') or po_number like  CONCAT('%', :searchTerm, '%') or proposal_no like  CONCAT('%', :searchTerm, '%'))";

        /**
         * Overlap test with three branches: the start falls in the range, the item spans the whole
         * range, or the completion falls in the range. For range days 10–20, an order running
         * 12–30 matches the first branch, 5–25 the second, 5–15 the third, and 1–8 matches none.
         */
        public static final String findByUserTeamIdAndBetweenDates = _select +
                " and ((fspom.est_start_time >=:startDate and fspom.est_start_time <=:endDate) or (fspom.est_start_time <=:startDate and fspom.est_completion_time >=:endDate) or (fspom.est_completion_time >=:startDate and fspom.est_completion_time <=:endDate)) " +
                "and user_team_id in (:userTeamIds)";
    }

    public static final class ProjectQueries {
        public static final String removeQuery = "delete " +
                " from fs_project_model where id = :itemId ";

        /**
         * Project columns aliased to the names the result mapping reads. shared is 0 when
         * restricted_by_user_team_ids is null and 1 otherwise. The text ends with a comma, so it
         * must be followed by more select columns before the FROM.
         */
        public static final String _selectProjectProperties = "SELECT " +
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
                "fspm.capex_opex as capexOpex, " +
                "   CASE \n" +
                "       WHEN  fspm.restricted_by_user_team_ids IS NULL THEN 0\n" +
                "       ELSE 1 \n" +
                "   END AS shared, \n" +
                "   fspm.restricted_by_user_ids  AS restrictedByEmployeeIds, \n" +
                "   fspm.restricted_by_user_skills  AS restrictedByEmployeeSkills, \n" +
                "   fspm.restricted_by_user_team_ids  AS restrictedByUserTeamIds,";

        /**
         * Adds the task columns and selects from tasks joined to their projects. A row survives
         * only if project and task are both INPROGRESS, the project is not archived, neither is
         * deleted, and both overlap the date range through the three-branch test. For each of the
         * two, the employee must be in its restricted_by_user_ids, or that list must be null.
         */
        public static final String _findProjectsWithTasksList = _selectProjectProperties +

                "    fstm.id AS taskId,\n" +
                "    fstm.name AS taskName,\n" +
                "    fstm.service_line AS taskServiceLine,\n" +
                "    fstm.task_category AS taskCategory,\n" +
                "    fstm.created_date AS taskCreatedDate,\n" +
                "    fstm.est_start_time AS taskEstStartTime,\n" +
                "    fstm.est_completion_time AS taskEstCompletionTime,\n" +
                "    fstm.est_duration_mins AS taskEstDurationMins,\n" +
                "    fstm.status AS taskStatus,\n" +
                "    fstm.user_team_id AS taskOwnerUserTeamId,\n" +
                "    fstm.restricted_by_user_ids AS taskRestrictedByEmployeeIds,\n" +
                "    fstm.restricted_by_user_skills AS taskRestrictedByEmployeeSkills,\n" +
                "    fstm.restricted_by_user_team_ids AS taskRestrictedByUserTeamIds\n" +

                "    FROM\n" +
                "    fs_task_model fstm\n" +
                "        LEFT JOIN\n" +
                "    fs_project_model fspm\n" +
                "    ON fspm.id = fstm.project_id WHERE " +

                "      fspm.status in ('INPROGRESS') AND " +
                "       fstm.status in ('INPROGRESS')" +

                "      AND fspm.archived = 0" +
                "      AND fspm.deleted = 0" +
                "      AND fstm.deleted = 0" +


                "              AND ((fspm.est_start_time >=:startDate and fspm.est_start_time <=:endDate) or (fspm.est_start_time <=:startDate and fspm.est_completion_time >=:endDate) or (fspm.est_completion_time >=:startDate and fspm.est_completion_time <=:endDate))" +
                "    AND ((fstm.est_start_time >=:startDate and fstm.est_start_time <=:endDate) or (fstm.est_start_time <=:startDate and fstm.est_completion_time >=:endDate) or (fstm.est_completion_time >=:startDate and fstm.est_completion_time <=:endDate))" +

                "        AND (FIND_IN_SET(:employeeId, fspm.restricted_by_user_ids) " +
                "        OR fspm.restricted_by_user_ids IS NULL) " +
                "        AND (FIND_IN_SET(:employeeId, fstm.restricted_by_user_ids) " +
                "        OR fstm.restricted_by_user_ids IS NULL) ";

        /**
         * Adds the team restriction to both task and project. Each passes only if :userTeamId is
         * in its restricted_by_user_team_ids list, or that list is null.
         */
        public static final String findAllProjectsWithTasksList = _findProjectsWithTasksList +
                "          AND (FIND_IN_SET(:userTeamId,  " +
                "           fstm.restricted_by_user_team_ids) " +
                "        OR fstm.restricted_by_user_team_ids IS NULL) " +
                "        AND (FIND_IN_SET(:userTeamId,  " +
                "           fspm.restricted_by_user_team_ids) " +
                "        OR fspm.restricted_by_user_team_ids IS NULL) ";

        /**
         * Same columns and filters as _findProjectsWithTasksList, written out in full. Its team
         * condition is an OR of three tests: the team is in the task's restriction list, the team
         * is in the project's restriction list, or the task belongs to the team. Because
         * FIND_IN_SET over a null list yields NULL, an unrestricted item passes only through the
         * task-owner branch.
         */
        public static final String findUserTeamProjectsWithTasksList = "SELECT fspm.id, fspm.name, fspm.code, fspm.order_book_ref_no as orderBookRefNo, fspm.proposal_no as proposalNo, fspm.sub_type as projectSubType, fspm.type, fspm.account_name as accountName, fspm.team_name as teamName, fspm.client_names as clientNames, fspm.client_emails as clientEmails, fspm.client_partner as clientPartner, fspm.category as category, fspm.project_location as projectLocation, fspm.created_date as createdDate, fspm.created_by as createdBy, fspm.modified_by as modifiedBy, fspm.completed_by as completedBy, fspm.closed_by as closedBy, fspm.last_modified_date as lastModifiedDate, fspm.est_start_time as estimatedStartTime, fspm.est_completion_time as estimatedCompletionTime, fspm.status, fspm.user_team_id as projectOwnerUserTeamId, fspm.owner as projectOwner, fspm.archived as archived, fspm.est_hours as estHours,fspm.est_tool_hours as estToolHours,fspm.est_cost as estCost,fspm.est_hourly_rate as estHourlyRate,fspm.service_line_estimate as serviceLineEstimate, fspm.product_name as productName,fspm.capex_opex as capexOpex, " +
                "   CASE " +
                "       WHEN  fspm.restricted_by_user_team_ids IS NULL THEN 0 " +
                "       ELSE 1 " +
                "   END AS shared, " +
                "   fspm.restricted_by_user_ids  AS restrictedByEmployeeIds, " +
                "   fspm.restricted_by_user_skills  AS restrictedByEmployeeSkills, " +
                "   fspm.restricted_by_user_team_ids  AS restrictedByUserTeamIds, " +

                "    fstm.id AS taskId,\n" +
                "    fstm.name AS taskName,\n" +
                "    fstm.service_line AS taskServiceLine,\n" +
                "    fstm.task_category AS taskCategory,\n" +
                "    fstm.created_date AS taskCreatedDate,\n" +
                "    fstm.est_start_time AS taskEstStartTime,\n" +
                "    fstm.est_completion_time AS taskEstCompletionTime,\n" +
                "    fstm.est_duration_mins AS taskEstDurationMins,\n" +
                "    fstm.status AS taskStatus,\n" +
                "    fstm.user_team_id AS taskOwnerUserTeamId,\n" +
                "    fstm.restricted_by_user_ids AS taskRestrictedByEmployeeIds,\n" +
                "    fstm.restricted_by_user_skills AS taskRestrictedByEmployeeSkills,\n" +
                "    fstm.restricted_by_user_team_ids AS taskRestrictedByUserTeamIds\n" +
                "    FROM\n" +
                "    fs_task_model fstm\n" +
                "        LEFT JOIN\n" +
                "    fs_project_model fspm\n" +
                "    ON fspm.id = fstm.project_id WHERE " +
                "      fspm.status in ('INPROGRESS') AND " +
                "       fstm.status in ('INPROGRESS')" +
                "      AND fspm.archived = 0" +
                "      AND fspm.deleted = 0" +
                "      AND fstm.deleted = 0" +
                "              AND ((fspm.est_start_time >=:startDate and fspm.est_start_time <=:endDate) or (fspm.est_start_time <=:startDate and fspm.est_completion_time >=:endDate) or (fspm.est_completion_time >=:startDate and fspm.est_completion_time <=:endDate))" +
                "    AND ((fstm.est_start_time >=:startDate and fstm.est_start_time <=:endDate) or (fstm.est_start_time <=:startDate and fstm.est_completion_time >=:endDate) or (fstm.est_completion_time >=:startDate and fstm.est_completion_time <=:endDate))" +
                "        AND (FIND_IN_SET(:employeeId, fspm.restricted_by_user_ids) " +
                "        OR fspm.restricted_by_user_ids IS NULL) " +
                "        AND (FIND_IN_SET(:employeeId, fstm.restricted_by_user_ids) " +
                "        OR fstm.restricted_by_user_ids IS NULL) " +
                "         AND (FIND_IN_SET(:userTeamId,  " +
                "            fstm.restricted_by_user_team_ids) " +
                "        OR FIND_IN_SET(:userTeamId,  " +
                "            fspm.restricted_by_user_team_ids) " +
                "       OR fstm.user_team_id in (:userTeamId))";

        /**
         * Project rows joined to their undeleted tasks and to those tasks' undeleted activities.
         * The deleted filters sit in the ON clauses, so a project with no tasks still gives one
         * row with zero sums. Only activities with a recorded_end_time count toward the minutes.
         * An activity whose task_activity_type is null falls into neither billableMins nor
         * nonBillableMins, because != on null is not true. actualHours is ROUND(minutes / 60, 0):
         * 130 minutes gives 2.17, so 2, and 100 minutes gives 1.67, so 2. The text has no GROUP
         * BY, so callers add one.
         */
        public static final String _findProjectList = "SELECT fspm.id, fspm.name, fspm.code, fspm.order_book_ref_no as orderBookRefNo, fspm.proposal_no as proposalNo, fspm.sub_type as projectSubType, fspm.type, fspm.account_name as accountName, fspm.team_name as teamName, fspm.client_names as clientNames, fspm.client_emails as clientEmails, fspm.client_partner as clientPartner, fspm.category as category, fspm.project_location as projectLocation, fspm.created_date as createdDate, fspm.created_by as createdBy, fspm.modified_by as modifiedBy, fspm.completed_by as completedBy, fspm.closed_by as closedBy, fspm.last_modified_date as lastModifiedDate, fspm.est_start_time as estimatedStartTime, fspm.est_completion_time as estimatedCompletionTime, fspm.status, fspm.user_team_id as projectOwnerUserTeamId, fspm.owner as projectOwner, fspm.archived as archived, fspm.est_hours as estHours,fspm.est_tool_hours as estToolHours,fspm.est_cost as estCost,fspm.est_hourly_rate as estHourlyRate,fspm.service_line_estimate as serviceLineEstimate, fspm.product_name as productName,fspm.capex_opex as capexOpex, " +
                "   CASE " +
                "       WHEN  fspm.restricted_by_user_team_ids IS NULL THEN 0 " +
                "       ELSE 1 " +
                "   END AS shared, " +
                "   fspm.restricted_by_user_ids  AS restrictedByEmployeeIds, " +
                "   fspm.restricted_by_user_skills  AS restrictedByEmployeeSkills, " +
                "   fspm.restricted_by_user_team_ids  AS restrictedByUserTeamIds," +
                "sum(case when (fstam.task_activity_type = 'BILLABLE' and fstam.recorded_end_time is not null) then fstam.duration_mins else 0 end) as billableMins, " +
                "sum(case when (fstam.task_activity_type != 'BILLABLE' and fstam.recorded_end_time is not null) then fstam.duration_mins else 0 end) as nonBillableMins," +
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
                "left join fs_task_model fstm " +
                "on fspm.id  = fstm.project_id and (fstm.deleted = 0)" +
                " left join fs_task_activity_model fstam " +
                "on fstm.id = fstam.task_id  " +
                "and (fstam.deleted = 0 or fstam.deleted is null)  " +
                "where fspm.deleted = 0 ";

        /**
         * The same select and joins as _findProjectList, followed by the three-branch overlap test
         * on the project's estimated dates. It ends without a GROUP BY, so callers append one.
         */
        public static final String _findProjectListWithDuration = "SELECT fspm.id, fspm.name, fspm.code, fspm.order_book_ref_no as orderBookRefNo, fspm.proposal_no as proposalNo, fspm.sub_type as projectSubType, fspm.type, fspm.account_name as accountName, fspm.team_name as teamName, fspm.client_names as clientNames, fspm.client_emails as clientEmails, fspm.client_partner as clientPartner, fspm.category as category, fspm.project_location as projectLocation, fspm.created_date as createdDate, fspm.created_by as createdBy, fspm.modified_by as modifiedBy, fspm.completed_by as completedBy, fspm.closed_by as closedBy, fspm.last_modified_date as lastModifiedDate, fspm.est_start_time as estimatedStartTime, fspm.est_completion_time as estimatedCompletionTime, fspm.status, fspm.user_team_id as projectOwnerUserTeamId, fspm.owner as projectOwner, fspm.archived as archived, fspm.est_hours as estHours,fspm.est_tool_hours as estToolHours,fspm.est_cost as estCost,fspm.est_hourly_rate as estHourlyRate,fspm.service_line_estimate as serviceLineEstimate, fspm.product_name as productName,fspm.capex_opex as capexOpex, " +
                "   CASE " +
                "       WHEN  fspm.restricted_by_user_team_ids IS NULL THEN 0 " +
                "       ELSE 1 " +
                "   END AS shared, " +
                "   fspm.restricted_by_user_ids  AS restrictedByEmployeeIds, " +
                "   fspm.restricted_by_user_skills  AS restrictedByEmployeeSkills, " +
                "   fspm.restricted_by_user_team_ids  AS restrictedByUserTeamIds," +
                "sum(case when (fstam.task_activity_type = 'BILLABLE' and fstam.recorded_end_time is not null) then fstam.duration_mins else 0 end) as billableMins, " +
                "sum(case when (fstam.task_activity_type != 'BILLABLE' and fstam.recorded_end_time is not null) then fstam.duration_mins else 0 end) as nonBillableMins," +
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
                "left join fs_task_model fstm " +
                "on fspm.id  = fstm.project_id and (fstm.deleted = 0)" +
                " left join fs_task_activity_model fstam " +
                "on fstm.id = fstam.task_id  " +
                "and (fstam.deleted = 0 or fstam.deleted is null)  " +
                "where fspm.deleted = 0 " +
                " and ((fspm.est_start_time >=:startDate and fspm.est_start_time <=:endDate) or (fspm.est_start_time <=:startDate and fspm.est_completion_time >=:endDate) or (fspm.est_completion_time >=:startDate and fspm.est_completion_time <=:endDate)) ";

        /**
         * Because the employee filter sits in WHERE, only activity rows of the listed employees
         * are summed. Projects where they logged nothing are dropped. :employeeIds in the favorite
         * subquery and :employeeIds1 here are bound separately.
         */
        public static final String findProjectListByEmployeeIds = _findProjectListWithDuration +
                " and fstam.employee_id in (:employeeIds1) " +
                " group by fspm.id";

        public static String searchProjectListByUserTeamsAndSearchTerms(List<Long> userTeamIds, String searchField, String searchTerm) {
            // No date filter is applied. The team list is inlined as FIND_IN_SET tests and also
            // bound as :userTeamIds for the owner test. searchField goes through toSafeColumnName
            // and is prefixed with "fspm.", and searchTerm goes through escapeSqlLiteral inside a
            // quoted '%…%' literal. For field "name" and term "o'k" the tail becomes "fspm.name
            // like '%o''k%' group by fspm.id". A null field yields "fspm.null", and a null term
            // yields '%null%'.
            return _findProjectList
                    + " AND (" + getFindInSetWithAList(userTeamIds, "fspm.restricted_by_user_team_ids")
                    + "        OR   fspm.user_team_id in (:userTeamIds)) "
                    + " and  fspm." + toSafeColumnName(searchField) + " like '%" + escapeSqlLiteral(searchTerm) + "%' group by fspm.id";
        }

        public static String findProjectListByUserTeams(List<Long> userTeamIds) {
            // A project qualifies when any listed team id is in its restricted_by_user_team_ids,
            // or when one of the teams owns it. The ids are both inlined into the text and bound
            // as :userTeamIds.
            return _findProjectListWithDuration +
                    " AND (" + getFindInSetWithAList(userTeamIds, "fspm.restricted_by_user_team_ids") + "" +
                    "        OR   fspm.user_team_id in (:userTeamIds))" +
                    " group by fspm.id";
        }

        public static String findProjectListByUserTeamsGroupByUserTeam(List<Long> userTeamIds) {
            // Works only because findProjectListByUserTeams ends with "group by fspm.id".
            // Appending ", fspm.user_team_id" extends that clause into "group by fspm.id,
            // fspm.user_team_id".
            return findProjectListByUserTeams(userTeamIds) +
                    ", fspm.user_team_id";
        }

        public static String findAllProjectListByUserTeams(List<Long> userTeamIds) {
            // Differs from findProjectListByUserTeams in that projects whose
            // restricted_by_user_team_ids is null also pass. Unrestricted projects in the date
            // range are returned whatever team owns them.
            return _findProjectListWithDuration +
                    " AND (" + getFindInSetWithAList(userTeamIds, "fspm.restricted_by_user_team_ids") + "" +
                    "        OR fspm.restricted_by_user_team_ids IS NULL OR " +
                    "    fspm.user_team_id in (:userTeamIds))" +
                    " group by fspm.id";
        }

        public static String findAllProjectListGroupByUserTeamsByEmployees(List<Long> userTeamIds) {
            // Filters by owning team only, with no restriction-list test. Grouping by project,
            // employee and service line gives one row per combination, so the sums and counts are
            // computed per employee and service line within each project.
            return _findProjectListWithDuration +
                    " AND " +
                    "   fspm.user_team_id in (:userTeamIds)" +
                    " group by fspm.id, fstam.employee_id, fstm.service_line";
        }

        public static String findProjectListByPurchaseOrderNumber(Long purchaseOrderNumber) {
            // The Long is concatenated as text. With 42 the fragment reads "fspm.purchase_order_id
            // = 42". With null it reads "= null", a comparison that is never true in SQL, so no
            // rows come back. No date filter is applied.
            return _findProjectList + " and fspm.purchase_order_id = " + purchaseOrderNumber + " group by fspm.id";
        }

        public static String findProjectListByPurchaseOrderNumber(List<Long> userTeamIds, Long purchaseOrderNumber) {
            // Combines the purchase-order match with the same team visibility test as
            // findProjectListByUserTeams. The list is inlined and also bound as :userTeamIds.
            return _findProjectList + " and fspm.purchase_order_id = " + purchaseOrderNumber + "  AND (" +
                    getFindInSetWithAList(userTeamIds, "fspm.restricted_by_user_team_ids")
                    + "        OR " +
                    "  fspm.user_team_id in (:userTeamIds))" +
                    " group by fspm.id";
        }

        /**
         * Matches the bound term anywhere in name or description, with the most recently modified
         * first. At most 1000 rows are returned, and soft-deleted rows are not excluded.
         */
        public static final String searchQuery = "select * " +
                " from fs_project_model where " +
                "  (name like CONCAT('%', :searchQuery, '%') or description like  CONCAT('%', :searchQuery, '%')) " +
                "order by last_modified_date desc limit 1000";
    }

    public static final class TaskQueries {
        public static final String removeQuery = "delete " +
                " from fs_task_model where id = :itemId ";

        /**
         * Single-table read of the undeleted tasks of one project. Grouping by the primary key
         * leaves one row per task.
         */
        public static final String findRecurrableTasks = "SELECT " +
                "    fstm.id," +
                "    fstm.name " +
                "    FROM " +
                "       fs_task_model fstm" +
                "            where fstm.deleted=0 and fstm.project_id=:projectId" +
                "    GROUP BY fstm.id";

        /**
         * Only a select list with aggregates. Every user of it supplies FROM, WHERE and, to get
         * one row per task, a GROUP BY. The billableHours and nonBillableHours columns sum
         * duration_mins as they are, with no division, while actualHours divides by 60 and rounds
         * to whole hours: 130 minutes becomes 2. Only activities with a recorded_end_time count
         * toward the durations.
         */
        public static final String _findTaskListSelect = "SELECT " +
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
                "                WHEN fstam.recorded_end_time IS NOT NULL and (fstam.deleted=0)      THEN fstam.duration_mins" +
                "                ELSE 0" +
                "            END) / 60," +
                "            0) AS actualHours," +
                "    SUM(CASE" +
                "        WHEN (fstam.status = 'COMPLETED' and fstam.deleted=0) THEN 1" +
                "        ELSE 0" +
                "    END) AS completedTaskActivityCount," +
                "    COUNT(CASE WHEN fstam.deleted=0 THEN fstam.id END) taskActivityTotalCount," +
                "    GROUP_CONCAT(DISTINCT fstam.employee_id) AS taskActivityEmployeeIds, " +
                "    GROUP_CONCAT(DISTINCT fstam.task_act_category) AS taskActCategories";

        /**
         * Undeleted tasks with their activities. There is no GROUP BY, so a caller appends one
         * before the aggregates give per-task figures.
         */
        public static final String _findTaskList =
                _findTaskListSelect +
                        " FROM" +
                        "    fs_task_model fstm" +
                        "        LEFT JOIN" +
                        "    fs_task_activity_model fstam ON fstm.id = fstam.task_id " +
                        " WHERE fstm.deleted=0";

        /**
         * Despite its name it carries its own FROM and WHERE, adding the project and
         * purchase-order columns through two more left joins. Because fstam.deleted=0 sits in
         * WHERE, a task with no activity row has a null there and is not returned.
         */
        public static final String _findTaskAndProjectListSelect = _findTaskListSelect +
                ", fspm.id as projectId, " +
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
                "fspom.survey_type as purchaseOrderSurveyType " +
                "   FROM" +
                "    fs_task_model fstm" +
                "        LEFT JOIN" +
                "    fs_task_activity_model fstam ON fstm.id = fstam.task_id " +
                "LEFT JOIN" +
                "   fs_project_model fspm ON fspm.id = fstm.project_id " +
                "LEFT JOIN" +
                "   fs_purchase_order_model fspom ON fspom.id = fspm.purchase_order_id " +
                "WHERE fstm.deleted=0 and fstam.deleted=0 ";

        /**
         * Same as _findTaskList limited to one project. It ends with a trailing space and no GROUP
         * BY, so conditions or grouping can follow.
         */
        public static final String _findTaskListByProjectId =
                _findTaskListSelect +
                        " FROM" +
                        "    fs_task_model fstm" +
                        "        LEFT JOIN" +
                        "    fs_task_activity_model fstam ON fstm.id = fstam.task_id " +
                        " WHERE fstm.deleted=0 and fstm.project_id=:projectId ";

        /**
         * One row per undeleted task of the project, with activity aggregates. Tasks without
         * activities still appear, since the join condition holds no deleted filter and the WHERE
         * tests only the task.
         */
        public static final String findTasksByProjectId =
                _findTaskListSelect +
                        " FROM" +
                        "    fs_task_model fstm" +
                        "        LEFT JOIN" +
                        "    fs_task_activity_model fstam ON fstm.id = fstam.task_id " +
                        " WHERE fstm.deleted=0 and fstm.project_id=:projectId " +
                        " GROUP BY fstm.id";

        /**
         * Requires the project's estimated span to cover the whole range and the activity to have
         * finished by :endDate. Grouping by task and activity category yields one row per category
         * within each task, each carrying its own sums.
         */
        public static final String findProjectTasksTillDateAndGroupById =
                _findTaskListSelect + "," +
                        " fspm.id as projectId, " +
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
                        "fspom.survey_type as purchaseOrderSurveyType " +
                        "   FROM" +
                        "    fs_task_model fstm" +
                        "        LEFT JOIN" +
                        "    fs_task_activity_model fstam ON fstm.id = fstam.task_id " +
                        "LEFT JOIN" +
                        "   fs_project_model fspm ON fspm.id = fstm.project_id " +

                        "LEFT JOIN" +
                        "   fs_purchase_order_model fspom ON fspom.id = fspm.purchase_order_id " +
                        "WHERE fstm.deleted=0 and fstam.deleted=0 " +
                        " and (fspm.est_start_time <=:startDate and fspm.est_completion_time >=:endDate) " +
                        // Activity ended on or before the end date
                        "and fstam.actual_end_time <=:endDate " +
                        // Only activities of the given user teams
                        "and fstam.user_team_id in (:userTeamIds) " +
                        " GROUP BY fstm.id, fstam.task_act_category";

        /**
         * One row per task and activity category, grouped like
         * findProjectTasksTillDateAndGroupById. What differs is the window test, which is applied
         * to the activity rather than to the project span.
         */
        public static final String findTasksBetweenActivityDatesAndGroupById =
                _findTaskListSelect + "," +
                        " fspm.id as projectId, " +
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
                        "fspom.survey_type as purchaseOrderSurveyType " +
                        "   FROM" +
                        "    fs_task_model fstm" +
                        "        LEFT JOIN" +
                        "    fs_task_activity_model fstam ON fstm.id = fstam.task_id " +
                        "LEFT JOIN" +
                        "   fs_project_model fspm ON fspm.id = fstm.project_id " +
                        "LEFT JOIN" +
                        "   fs_purchase_order_model fspom ON fspom.id = fspm.purchase_order_id " +
                        "WHERE fstm.deleted=0 and fstam.deleted=0 " +

                        // Activities started (or, if not started, estimated to start) within the date range
                        " and ((fstam.actual_start_time is null " +
                        "  and (fstam.est_start_time BETWEEN :startDate AND :endDate)) " +
                        "or  (not fstam.actual_start_time is null  and fstam.actual_start_time BETWEEN :startDate AND :endDate)) " +

                        // Only activities of the given user teams
                        "and fstam.user_team_id in (:userTeamIds) " +
                        " GROUP BY fstm.id, fstam.task_act_category";

        /**
         * Keeps a task when either an activity's team or the task's own team is in the lists. The
         * two placeholders are bound separately.
         */
        public static final String findTasksByProjectIdAndUserTeamsIds =
                _findTaskListSelect +
                        " FROM" +
                        "    fs_task_model fstm" +
                        "        LEFT JOIN" +
                        "    fs_task_activity_model fstam ON fstm.id = fstam.task_id " +
                        " WHERE fstm.deleted=0 and fstm.project_id=:projectId " +
                        " and (fstam.user_team_id in (:userTeamIds1) or  fstm.user_team_id in (:userTeamIds2))" +
                        " GROUP BY fstm.id";

        /**
         * Keeps a task when its owner is in :taskOwners or any activity belongs to an employee in
         * :employeeIds. The grouping then folds all that task's matching activity rows into one.
         */
        public static final String findTasksByProjectIdAndEmployeeIds =
                _findTaskListSelect +
                        " FROM" +
                        "    fs_task_model fstm" +
                        "        LEFT JOIN" +
                        "    fs_task_activity_model fstam ON fstm.id = fstam.task_id " +
                        " WHERE fstm.deleted=0 and fstm.project_id=:projectId " +
                        " and (fstm.task_owner in (:taskOwners) or  fstam.employee_id in (:employeeIds))" +
                        " GROUP BY fstm.id";
        /**
         * Same search shape as ProjectQueries.searchQuery, over tasks: bound term in name or
         * description, newest first, capped at 1000 rows.
         */
        public static final String searchQuery = "select * " +
                " from fs_task_model where " +
                "  (name like CONCAT('%', :searchQuery, '%') or description like  CONCAT('%', :searchQuery, '%')) " +
                "order by last_modified_date desc limit 1000";
    }

    public static final class TaskActivityQueries {
        public static final String removeQuery = "delete " +
                " from fs_task_activity_model where id = :itemId ";

        /**
         * The select list is whatever RepositoryUtils.constructQueryValueFields returns for the
         * three tables, joined by commas. It is computed once, when TaskActivityQueries is first
         * initialized. Task and project must be undeleted unless the activity type is NON_PROJECT,
         * LEAVE or HOLIDAY. When the join finds no task, fstm.deleted is null, so only those three
         * types get through.
         */
        public static final String _findTaskActivityTaskProjectGenericItems = "SELECT " +
                RepositoryUtils.constructQueryValueFields("fs_task_activity_model") + ", " +
                RepositoryUtils.constructQueryValueFields("fs_task_model") + ", " +
                RepositoryUtils.constructQueryValueFields("fs_project_model") +
                " FROM\n" +
                "    fs_task_activity_model fstam\n" +
                "        LEFT JOIN\n" +
                "    fs_task_model fstm ON fstam.task_id = fstm.id \n" +
                "        LEFT JOIN\n" +
                "    fs_project_model fspm ON fstm.project_id = fspm.id " +
                "WHERE\n" +
                "    fstam.deleted = 0 " +
                "    AND (fstm.deleted = 0 OR fstam.type in ('NON_PROJECT', 'LEAVE', 'HOLIDAY'))" +
                "    AND (fspm.deleted = 0 OR fstam.type in ('NON_PROJECT', 'LEAVE', 'HOLIDAY'))";

        /**
         * Keeps only finished activities, those with an actual_end_time, whose actual start lies
         * inclusively within the range.
         */
        public static final String findTaskActivityTaskProjectGenericItems = _findTaskActivityTaskProjectGenericItems + " " +
                "and (not fstam.actual_end_time is null and fstam.actual_start_time BETWEEN :startDate AND :endDate) ";

        /**
         * The deleted filters for task and project sit in the ON clauses. An activity whose task
         * or project is deleted is still returned, with nulls in those columns. stage orders the
         * board by status. It gives 1 for ASSIGNED with an estimated start after :endDate, and 2
         * for ASSIGNED starting by :endDate or READY_TO_START. INPROGRESS and PAUSED get 3,
         * COMPLETED gets 4, and any other status gets 0. Every user of this text must bind
         * :endDate even if it adds no date filter.
         */
        public static final String _findTaskActivitiesSelect = "SELECT " +
                "    fstam.id AS id," +
                "    fstam.name," +
                "    fstam.type," +
                "    fstam.task_activity_type AS activityType," +
                "    fstam.task_act_category AS taskActCategory," +
                "    fstam.status," +
                "    fstam.client_name AS clientName," +
                "    fstam.team_name AS teamName," +
                "    fstam.client_partner AS clientPartner," +
                "    fstam.division," +
                "    fstam.account," +
                "    fstam.description," +
                "    fstam.quantity," +
                "    fstam.skill," +
                "    fstam.cloned_from_id as clonedFromId," +
                "    fstam.cloned_by_ids as clonedByIds," +
                "    fstam.time_sheet_id As timeSheetId," +
                "    fstam.actual_start_time AS actualStartTime," +
                "    fstam.actual_end_time AS actualEndTime," +
                "    fstam.est_start_time AS estimatedStartTime," +
                "    fstam.est_duration_mins AS estDurationInMins," +
                "    fstam.duration_mins AS durationInMins," +
                "    fstam.employee_id AS employeeId," +
                "    fstam.user_team_id AS userTeamId," +
                "    fstam.created_by AS createdBy," +
                "    fstam.completed_by AS completedBy," +
                "    fstam.created_date AS createdDate," +
                "    fstam.last_modified_date AS lastModifiedDate," +
                "    fstam.task_act_paused_time AS taskActivityPausedTime," +
                "    fstam.recorded_start_time AS recordedStartTime," +
                "    fstam.recorded_end_time AS recordedEndTime," +
                "    fstam.checklist_status AS checklistStatus," +
                "    fstm.name AS taskName," +
                "    fstm.id AS taskId," +
                "    fstm.task_category AS taskCategory," +
                "    fstm.service_line AS taskServiceLine," +
                "    fstm.est_start_time AS taskEstStartTime," +
                "    fstm.est_completion_time AS taskEstCompletionTime," +
                "    fstm.est_duration_mins AS taskEstDurationMins," +
                "    fstm.task_paused_time AS taskPausedTime," +
                "    fstm.priority AS taskPriority," +
                "    fspm.id AS projectId," +
                "    fspm.name AS projectName," +
                "    fspm.est_start_time AS projectEstStartTime," +
                "    fspm.est_completion_time AS projectEstCompletionTime," +
                "    fspm.est_hours AS projectEstHours," +
                "    fspm.code," +
                "    fspm.category," +
                "    CASE" +
                "        WHEN" +
                "            (fstam.status = 'ASSIGNED'" +
                "                AND fstam.est_start_time > :endDate)" +
                "        THEN" +
                "            1" +
                "        WHEN" +
                "            (fstam.status = 'ASSIGNED'" +
                "                AND fstam.est_start_time <= :endDate)" +
                "        THEN" +
                "            2" +
                "        WHEN fstam.status = 'READY_TO_START' THEN 2" +
                "        WHEN fstam.status = 'INPROGRESS' THEN 3" +
                "        WHEN fstam.status = 'PAUSED' THEN 3" +
                "        WHEN fstam.status = 'COMPLETED' THEN 4" +
                "        ELSE 0" +
                "    END AS stage" +
                " FROM" +
                "    fs_task_activity_model fstam" +
                "        LEFT JOIN" +
                "    fs_task_model fstm ON fstam.task_id = fstm.id AND fstm.deleted = 0 " +
                "        LEFT JOIN" +
                "    fs_project_model fspm ON fstm.project_id = fspm.id AND fspm.deleted = 0 " +
                " WHERE" +
                "    fstam.deleted = 0 ";

        /**
         * Chooses the date to test by status: the estimated start while actual_start_time is null,
         * otherwise the actual start. Both bounds are inclusive.
         */
        public static final String findAllTaskActivities = _findTaskActivitiesSelect + "and ((fstam.actual_start_time is null and (fstam.est_start_time BETWEEN :startDate AND :endDate)) or (not fstam.actual_start_time is null and fstam.actual_start_time BETWEEN :startDate AND :endDate)) ";

        /**
         * Open activities (no actual_end_time) are included whatever their dates. Finished ones
         * need an end strictly after :startDate minus one day and strictly before :endDate plus
         * one day. With a start at day 10 00:00 and an end at day 20 00:00, an end at day 9 12:00
         * or at day 20 18:00 still qualifies.
         */
        public static final String findTaskBoardActivities = _findTaskActivitiesSelect + "and ((fstam.actual_end_time is null or (not fstam.actual_end_time is null and fstam.actual_end_time > DATE_ADD(:startDate, INTERVAL -1 DAY) and fstam.actual_end_time < DATE_ADD(:endDate, INTERVAL 1 DAY)))" +
                ")";
        public static final String findTaskActivitiesByTaskIdAndEmployeeIds = "select * " +
                " from fs_task_activity_model where task_id=:taskId " +
                " and employee_id in (:employeeIds) and deleted=0";

        public static final String findTaskActivitiesByTaskIdAndUserTeamsIds = "select * " +
                " from fs_task_activity_model where task_id=:taskId " +
                " and user_team_id in (:userTeamIds) and deleted=0";

        /**
         * Only finished activities whose start lies inclusively in the range and that belong to
         * the given teams and types. Soft-deleted rows are left out.
         */
        public static final String findByDateTimeBetweenAndUserType = "select * " +
                " from fs_task_activity_model where actual_start_time BETWEEN :startDate AND :endDate and (not actual_end_time is null) " +
                " and user_team_id in (:userTeamIds) and deleted=0 and type in (:taskType)";

        /**
         * Open-ended range starting at :startDate. Unlike the neighbouring finders it does not
         * exclude deleted rows or unfinished activities.
         */
        public static final String findByDateTimeAfterAndUserType = "select * " +
                " from fs_task_activity_model where actual_start_time >= :startDate " +
                " and type in (:taskType)";
        public static final String findByDateTimeAfterAndUserTypeAndEmployeeIds = "select * " +
                " from fs_task_activity_model where actual_start_time >= :startDate " +
                " and type in (:taskType) and employee_id in (:employeeIds)";
    }

    public static final class AppConfigQueries {
        public static final String removeQuery = "delete " +
                " from fs_app_config_model where id = :itemId ";

        /**
         * Named columns only, filtered on both type and category, with soft-deleted entries left
         * out.
         */
        public static final String findByCategory = "select id,name,type,parent_id,category " +
                " from fs_app_config_model where type=:type and category=:category and deleted=0 ";
    }

    public static final class ScheduleQueries {
        public static final String removeQuery = "delete " +
                " from fs_schedule_model where id = :itemId ";

        /**
         * Returns every schedule of the given type owned by any of the listed teams. Soft-deleted
         * rows are not filtered out here, unlike most finders in this file.
         */
        public static final String findByTeamIdsAndScheduleType = "select * " +
                " from fs_schedule_model where user_team_id in (:teamIds) and schedule_type = :scheduleType ";
        public static final String findByScheduleType = "select * " +
                " from fs_schedule_model where schedule_type = :scheduleType ";
        public static final String findByItemIdAndScheduleType = "select * " +
                " from fs_schedule_model where itemId in (:itemId) and schedule_type = :scheduleType ";
    }

    public static final class AccountsQueries {
        /**
         * True when the comma-separated allow_only_for_user_team_ids contains any of the bound
         * team ids, tested as whole elements as in findAllActiveByUserTeamId. It is NULL when the
         * list is null.
         */
        public static final String _allowedForUserTeams = "CONCAT(',', allow_only_for_user_team_ids, ',') REGEXP CONCAT(',(', CONCAT_WS('|', :userTeamIds), '),')";

        /**
         * Matches accounts allowed for any of the bound teams. An account with a null list is not
         * returned, because the test yields NULL there.
         */
        public static final String findByTeamIds = "select * from fs_account_model where  " + _allowedForUserTeams +
                " and deleted = 0 ";

        public static final String findAllActive = "select * from fs_account_model where deleted = 0 ";

        public static final String findAllActiveAndSource = "select * from fs_account_model where deleted = 0 " +
                "and source =:source";

        /**
         * Returns children that list the parent in parent_items, plus top-level accounts of the
         * given type, meaning those with no parent_items.
         */
        public static final String findAllSubAccountsByParentId = "select * from fs_account_model where deleted = 0" +
                "  and (FIND_IN_SET(:parentItemId,parent_items ) or (type =:type and parent_items is null))";

        /**
         * Same parent test as findAllSubAccountsByParentId, then leaves out accounts reserved for
         * the bound teams. Because the team test over a null list yields NULL and NOT NULL is
         * still NULL, accounts with no allow list are not returned either.
         */
        public static final String findAllSubAccountsByParentIdAndExcludeUserTeams = "select * from fs_account_model where deleted = 0" +
                "  and (FIND_IN_SET(:parentItemId,parent_items ) or (type =:type and parent_items is null))" +
                " and NOT (" + _allowedForUserTeams + ")";

        /**
         * Of the given type, an account is kept when it either does not list the parent or is not
         * reserved for the teams. Rows where both lists are null fall out, because each NOT
         * test is NULL.
         */
        public static final String findAllSubAccountsTypeAndExcludeUserTeams = "select * from fs_account_model where deleted = 0 " +
                "and (NOT FIND_IN_SET(:parentItemId,parent_items) or NOT (" + _allowedForUserTeams + ")) and type =:type";


        /**
         * Counterpart of findAllSubAccountsByParentIdAndExcludeUserTeams that keeps only accounts
         * whose allow list contains one of the teams.
         */
        public static final String findAllUserTeamSubAccountsByParentId = "select * from fs_account_model where deleted = 0" +
                "  and (FIND_IN_SET(:parentItemId,parent_items ) or (type =:type and parent_items is null))" +
                " and " + _allowedForUserTeams;

        public static final String removeQuery = "delete " +
                " from fs_account_model where id = :itemId ";
    }

    public static final class HolidayQueries {
        public static final String removeQuery = "delete " +
                " from fs_holiday_model where id = :itemId ";
    }

    public static final class InvoiceQueries {
        public static final String removeQuery = "delete " +
                " from fs_invoice_model where id = :itemId ";

    }

    public static final class NotesQueries {
        public static final String removeQuery = "delete " +
                " from fs_notes_model where id = :itemId ";

    }

    public static final class TaskBoardQueries {
        public static final String removeQuery = "delete " +
                " from fs_task_board_model where id = :itemId ";

    }

    public static final class FavoritesQueries {

        /**
         * Keyed on the project–employee pair rather than an id, so it clears that employee's
         * favourite mark on that project.
         */
        public static final String removeQuery = "delete " +
                " from fs_project_employee_fav_model where project_id = :projectId and  employee_id = :employeeId";

    }

    public static final class AccountActivationQueries {

        /**
         * Deletes by the identifier column rather than by primary key, so every row with that
         * identifier is removed.
         */
        public static final String removeByIdentifierQuery = "delete " +
                " from fs_account_activation_model where identifier = :identifier ";
    }

    public static class Dashboard {
        /**
         * Per project category for projects with the given po_number. COMPLETED and CLOSED both
         * count as completed, and totalCount includes statuses not broken out here. The trailing
         * semicolon is part of the string.
         */
        public static String projectStatisticsQuery = "select category, " +
                "           count(*) as totalCount," +
                "           sum(case when (status = 'COMPLETED' or status = 'CLOSED') then 1 else 0 end) as completedCount," +
                "           sum(case when (status ='INPROGRESS') then 1 else 0 end) as inProgressCount," +
                "           sum(case when (status = 'ASSIGNED') then 1 else 0 end) as assignedCount," +
                "           sum(case when (status = 'NEW') then 1 else 0 end) as newCount " +
                "        from fs_project_model where po_number =:itemId group by category;";
        /**
         * Per task category within one project. There is no total column, so statuses other than
         * the four listed appear in no count.
         */
        public static String taskStatisticsQuery = "select task_category as category, " +
                "           sum(case when (status = 'COMPLETED' or status = 'CLOSED') then 1 else 0 end) as completedCount," +
                "           sum(case when (status = 'INPROGRESS') then 1 else 0 end) as inProgressCount," +
                "           sum(case when (status = 'ASSIGNED') then 1 else 0 end) as assignedCount," +
                "           sum(case when (status = 'NEW') then 1 else 0 end) as newCount " +
                "        from fs_task_model where project_id =:itemId group by task_category;";
        /**
         * Per activity category within one task. Finished work contributes its actual
         * duration_mins, and unfinished work its est_duration_mins. For one COMPLETED of 60
         * minutes, one INPROGRESS estimated at 90 and one ASSIGNED estimated at 30,
         * completedDurationInMins is 60 and pendingDurationInMins is 120. A null status adds to
         * neither sum.
         */
        public static String workItemStatisticsQuery = "select task_act_category as category, " +
                "           sum(case when (status = 'COMPLETED' or status = 'CLOSED') then 1 else 0 end) as completedCount," +
                "           sum(case when (status = 'INPROGRESS') then 1 else 0 end) as inProgressCount," +
                "           sum(case when (status = 'ASSIGNED' or status = 'READY_TO_START') then 1 else 0 end) as assignedCount," +
                "           sum(case when (status = 'NEW') then 1 else 0 end) as newCount," +
                "           sum(case when (status = 'COMPLETED' or status = 'CLOSED') then duration_mins else 0 end) as completedDurationInMins," +
                "           sum(case when (status <> 'COMPLETED' AND status <> 'CLOSED') then est_duration_mins else 0 end) as pendingDurationInMins " +
                "        from fs_task_activity_model where task_id =:itemId group by task_act_category;";
        public static String projectTaskHoursStatisticsQuery = "";

        /**
         * Splits one employee's finished time by activity type: PROJECT, NON_PROJECT, LEAVE and
         * HOLIDAY. It counts only COMPLETED or CLOSED activities with an end time whose start lies
         * inclusively within the range. Other types add to none of the four sums.
         */
        public static String weeklyUserUtilizationQuery = "select " +
                "       sum(case when (fstam.type = 'PROJECT') then fstam.duration_mins else 0 end) as billableMins, " +
                "      sum(case when (fstam.type = 'NON_PROJECT') then fstam.duration_mins else 0 end) as nonBillableMins, " +
                "      sum(case when (fstam.type = 'LEAVE') then fstam.duration_mins else 0 end) as leaveMins, " +
                "      sum(case when (fstam.type = 'HOLIDAY') then fstam.duration_mins else 0 end) as holidayMins" +
                " from fs_task_activity_model fstam" +
                " where fstam.status in ('COMPLETED', 'CLOSED') and fstam.employee_id = :employeeId and  fstam.deleted = 0 " +
                "   and (not fstam.actual_end_time is null and fstam.actual_start_time BETWEEN :startDate AND :endDate) ";
    }

    public static class FeedbackTemplateQueries {
        public static final String removeQuery = "delete " +
                " from fs_feedback_template_model where id = :itemId ";
    }

    public static class FeedbackQueries {
        public static final String removeQuery = "delete " +
                " from fs_feedback_model where id = :itemId ";

        /**
         * Selects all columns, filtered on the bound active flag, with soft-deleted rows left out.
         */
        public static final String findByActive = "select *  from fs_feedback_model where" +
                " active=:isActive and deleted = 0 ";
    }

    public static class FeedbackRequestQueries {
        public static final String removeQuery = "delete " +
                " from fs_feedback_request_model where id = :itemId ";

        /**
         * The inner JOIN drops a request whose feedback is inactive, a draft, a recurring
         * template, deleted or of another type. The date window tests the request's created_date,
         * inclusive at both ends.
         */
        public static final String getFeedbackRequests = "SELECT " +
                "  r.id AS id," +
                "  r.created_date AS createdDate," +
                "  r.last_modified_date AS lastModifiedDate," +
                "  r.user_team_id AS userTeamId," +
                "  r.modified_by AS modifiedBy," +
                "  r.created_by AS createdBy," +
                "  r.requested_by AS requestedBy," +
                "  r.reviewed_by AS reviewedBy," +
                "  r.requested_date AS requestedDate," +
                "  r.received_date AS receivedDate," +
                "  r.reviewed_date AS reviewedDate," +
                "  r.closed_date AS closedDate," +
                "  r.feedback_id AS feedbackId," +
                "  r.person_name AS personName," +
                "  r.person_email AS personEmail," +
                "  r.feedback_data AS feedbackData," +
                "  r.status AS status," +
                "  f.name AS feedbackName," +
                "  f.item_name AS itemName," +
                "  f.service_line AS serviceLines," +
                "  f.item_id AS itemId," +
                "  f.template_id AS feedbackTemplateId " +
                "  FROM " +
                "  fs_feedback_request_model r " +
                "JOIN " +
                "  fs_feedback_model f ON r.feedback_id = f.id " +
                "WHERE " +
                "  r.deleted = 0 " +
                "  AND f.active =  1 " +
                "  AND f.is_draft = 0 " +
                "  AND f.is_recurring_template = 0 " +
                "  AND f.deleted = 0 " +
                "  AND f.type = :type " +
                "  AND (r.created_date  BETWEEN :startDate AND :endDate)";
    }
}
