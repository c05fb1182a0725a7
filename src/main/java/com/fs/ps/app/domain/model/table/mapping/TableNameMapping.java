/*
 * Gives each database table a nested holder class whose string constants are the table name
 * (TABLE_NAME) and its column names, so queries can refer to a column by a Java identifier instead
 * of repeating the literal. Classes that extend TableBaseModel also expose the shared audit and
 * ownership columns (id, created_by, deleted and so on) through their own name:
 * TableTaskModel.createdBy resolves to "created_by". Classes that do not extend it expose only the
 * columns they declare themselves. Every value is a compile-time constant, so the compiler copies
 * it into each class that uses it, and changing a value means recompiling those callers too.
 */
package com.fs.ps.app.domain.model.table.mapping;

/**
 * Final, so it cannot be subclassed; its nested classes are reached by qualified name, for example
 * TableNameMapping.TableEmployeeModel.email, which yields "email".
 */
public final class TableNameMapping {

    /**
     * Holds the columns shared by the tables whose classes extend it. It is the one non-final
     * holder with subclasses here. Static fields are inherited by name, so TableNotesModel.deleted
     * and TableBaseModel.deleted are the same constant, "deleted".
     */
    public static class TableBaseModel {

        /**
         * Subclasses get this through inheritance. Classes that neither extend TableBaseModel nor
         * declare their own id, such as TableAccountsModel, have no such member, and
         * TableAccountsModel.id would not compile.
         */
        public static final String id = "id";

        public static final String createdBy = "created_by";

        public static final String lastModifiedDate = "last_modified_date";

        public static final String createdDate = "created_date";

        public static final String modifiedBy = "modified_by";

        public static final String userTeamId = "user_team_id";

        public static final String deleted = "deleted";

        public static final String history = "history";
    }

    /**
     * Config table; besides the inherited base columns it adds name, config, parent_id, type and
     * category.
     */
    public static final class TableAppConfigModel extends TableBaseModel {

        /**
         * Each subclass declares its own TABLE_NAME. TableBaseModel has none, so TABLE_NAME always
         * comes from the concrete class used.
         */
        public static final String TABLE_NAME = "fs_app_config_model";

        public static final String name = "name";

        public static final String config = "config";

        public static final String parentId = "parent_id";

        public static final String type = "type";

        public static final String category = "category";
    }

    /**
     * Employee table mapping. Many identifiers differ from their column text, so a caller must go
     * through the constant and not work out the column from the Java name.
     */
    public static final class TableEmployeeModel extends TableBaseModel {

        public static final String TABLE_NAME = "fs_employee_model";

        public static final String email = "email";

        public static final String password = "password";

        /**
         * The column text has no underscore: turning the identifier hashKey into snake case would
         * give "hash_key", but the column used is "hashkey".
         */
        public static final String hashKey = "hashkey";

        public static final String userAccessId = "user_access_id";

        public static final String name = "name";

        public static final String gender = "gender";

        public static final String qualification = "qualification";

        public static final String dob = "dob";

        public static final String lastLogin = "last_login";

        public static final String designation = "designation";

        public static final String mobileNumber = "mobile_number";

        public static final String empCode = "emp_code";

        /**
         * The identifier drops the "is_" prefix that the column text carries: testUser maps to
         * "is_test_user".
         */
        public static final String testUser = "is_test_user";

        public static final String profilePhoto = "profile_photo";

        public static final String active = "active";

        public static final String extLeaveSyncEnabled = "ext_leave_sync_enabled";

        public static final String deviceAppEnabled = "device_app_enabled";

        public static final String deviceRegistered = "device_registered";

        public static final String deviceInfo = "device_info";

        public static final String division = "division";

        public static final String country = "country";

        public static final String department = "department";

        public static final String subDepartment = "sub_department";

        public static final String location = "location";

        public static final String serviceLines = "service_lines";

        public static final String band = "band";

        public static final String grade = "grade";

        public static final String dateOfJoin = "date_of_join";

        public static final String exitDate = "exit_date";

        public static final String empType = "emp_type";

        public static final String deptLeadId = "dept_lead_id";

        public static final String lobHeadId = "lob_head_id";

        public static final String oldPrimarySkill = "old_primary_skill";

        /**
         * The identifier says additional skills, but the column text is the shorter "old_skills".
         * Only this constant ties the two together.
         */
        public static final String oldAdditionalSkills = "old_skills";

        public static final String skills = "skills";

        public static final String domains ="domains";

        public static final String certifications ="certifications";

        public static final String primaryClient = "primary_client";

        public static final String serviceCategory = "service_category";

        public static final String settings = "settings";

        public static final String accountLocked = "account_locked";

        public static final String loginAttemptCount = "login_attempt_count";

        public static final String appLoginDisabled = "app_login_disabled";

        public static final String reportingManager = "reporting_manager";

        /**
         * The employee table has the inherited single user_team_id column as well as this separate
         * column.
         */
        public static final String additionalUserTeamIds = "additional_user_team_ids";
    }

    /**
     * Attendance rows add only a mark time and the employee_id they belong to, on top of the base
     * columns.
     */
    public static final class TableAttendanceModel extends TableBaseModel {

        public static final String TABLE_NAME = "fs_user_attendance_model";

        public static final String markTime = "mark_time";

        public static final String employeeId = "employee_id";
    }

    /**
     * Holiday table. Because it extends TableBaseModel, it carries the shared audit columns as
     * well.
     */
    public static final class TableHolidayModel extends TableBaseModel {

        public static final String TABLE_NAME = "fs_holiday_model";

        public static final String name = "name";

        public static final String description = "description";

        /**
         * The literal is camel case, unlike the snake-case values around it, and is passed to the
         * database exactly as spelled here.
         */
        public static final String holidayDate = "holidayDate";

        public static final String locations = "locations";
    }

    /**
     * Does not extend TableBaseModel, so it has none of the audit columns;
     * TableHealthStatusModel.deleted would not compile.
     */
    public static final class TableHealthStatusModel {

        public static final String TABLE_NAME = "fs_health_status_model";

        /**
         * Declared here because the class does not inherit the base id.
         */
        public static final String id = "id";

        public static final String hostName = "host_name";

        public static final String serviceName = "service_name";

        public static final String status = "status";

        public static final String lastSeenTime = "last_seen_time";

        public static final String disabled = "disabled";
    }

    /**
     * Notes table: the base columns plus name, description, note time, status, reminder and
     * priority.
     */
    public static final class TableNotesModel extends TableBaseModel {

        public static final String TABLE_NAME = "fs_notes_model";

        public static final String name = "name";

        public static final String description = "description";

        public static final String noteDateTime = "note_date_time";

        public static final String status = "status";

        public static final String remindMe = "remind_me";

        public static final String priority = "priority";
    }

    /**
     * Media table mapping, with the file identity, location, upload date, raw data and type
     * columns.
     */
    public static final class TableMediaModel extends TableBaseModel {

        public static final String TABLE_NAME = "fs_media_model";

        public static final String fileId = "file_id";

        public static final String fileName = "file_name";

        public static final String fileLocation = "file_location";

        public static final String dateUploaded = "date_uploaded";

        public static final String binaryData = "binary_data";

        public static final String type = "type";
    }

    /**
     * Extends only TableBaseModel, not TableBaseProjectModel, so project-level names such as name
     * or status are not reachable through TableProjectModel and must be taken from
     * TableBaseProjectModel.
     */
    public static final class TableProjectModel extends TableBaseModel {

        public static final String TABLE_NAME = "fs_project_model";

        public static final String code = "code";

        public static final String purchaseOrderId = "purchase_order_id";

        public static final String type = "type";

        public static final String projectLead = "project_lead";

        public static final String orderBookRefNo = "order_book_ref_no";

        public static final String projectLocation = "project_location";

        /**
         * The identifier spells out the words, while the column text is the abbreviated
         * "hrs_usr_skill_monthly_json".
         */
        public static final String hoursUserSkillMonthlySplitJson = "hrs_usr_skill_monthly_json";

        public static final String projectEstimateJson = "project_estimate_json";

        public static final String hasPPI = "has_ppi";

        public static final String automationEnabled = "automation_enabled";

        public static final String revisedEstEnabled = "revised_est_enabled";

        public static final String restrictedByUserTeamIds = "restricted_by_user_team_ids";

        /**
         * Employee in the identifier maps to "user" in the column text: restrictedByEmployeeIds
         * yields "restricted_by_user_ids". The next constant follows the same pattern.
         */
        public static final String restrictedByEmployeeIds = "restricted_by_user_ids";

        public static final String restrictedByEmployeeSkills = "restricted_by_user_skills";

        public static final String toolNames = "tool_names";

        public static final String capexOpex = "capex_opex";

        public static final String productName = "product_name";
    }

    /**
     * Has no TABLE_NAME and no superclass, so it names columns only and says nothing about which
     * table holds them.
     */
    public static final class TableBaseItemModel {

        public static final String checklistStatus = "checklist_status";

        public static final String checklistData = "checklist_data";

        /**
         * The column text is abbreviated ("chklst_tmplt_id_for_chld"), so callers should use this
         * constant rather than retyping the literal.
         */
        public static final String checklistTemplateForChild = "chklst_tmplt_id_for_chld";
    }

    /**
     * Column names with no TABLE_NAME and no superclass. Nothing in this class links them to a
     * particular table, and no class here extends it.
     */
    public static final class TableBaseProjectModel {

        public static final String completedBy = "completed_by";

        public static final String closedBy = "closed_by";

        public static final String name = "name";

        public static final String purchaseOrderNumber = "po_number";

        public static final String description = "description";

        /**
         * The identifier projectType maps to the column "sub_type", not to "project_type" or
         * "type".
         */
        public static final String projectType = "sub_type";

        public static final String owner = "owner";

        public static final String category = "category";

        public static final String priority = "priority";

        public static final String complexity = "complexity";

        public static final String estStartTime = "est_start_time";

        public static final String estCompletionTime = "est_completion_time";

        public static final String estHours = "est_hours";

        public static final String estToolHours = "est_tool_hours";

        public static final String estCost = "est_cost";

        public static final String estHourlyRate = "est_hourly_rate";

        public static final String status = "status";

        public static final String clientNames = "client_names";

        public static final String clientEmails = "client_emails";

        public static final String accountName = "account_name";

        public static final String teamName = "team_name";

        public static final String archived = "archived";

        public static final String proposalNumber = "proposal_no";

        public static final String clientPartner = "client_partner";

        public static final String clonedFromId = "cloned_from_id";

        public static final String tagEmployees = "tag_employees";

        public static final String watchers = "watchers";

        public static final String serviceLineEstimate = "service_line_estimate";

        public static final String isOrderChanged = "is_order_changed";

        public static final String revisedAdditionalHrs = "revised_additional_hrs";

        public static final String revisedAdditionalCost = "revised_additional_cost";

        public static final String loi = "loi";
    }

    /**
     * Purchase order table: the base columns plus client, bid, source and survey-related columns.
     */
    public static final class TablePurchaseOrderModel extends TableBaseModel {

        public static final String TABLE_NAME = "fs_purchase_order_model";

        public static final String clientProjectId = "client_project_id";

        public static final String clientCompanyName = "client_company_name";

        public static final String bidId = "bid_id";

        public static final String source = "source";

        public static final String salesForceId = "sales_force_id";

        public static final String timezone = "timezone";

        public static final String includedUserTeamIds = "included_user_team_ids";

        /**
         * TableEmployeeModel.serviceCategory has the same text, but the two are separate
         * constants, so changing one leaves the other as it is.
         */
        public static final String serviceCategory = "service_category";

        public static final String phoneNumber = "phone_number";

        public static final String surveyType = "survey_type";

        public static final String sample = "sample";

        public static final String currency = "currency";

        public static final String targetAudience = "target_audience";

        public static final String sampleTargeting = "sample_targeting";

        public static final String estimatedIR = "estimated_ir";

        public static final String contractType = "contract_type";

    }

    /**
     * Bid request table, which extends TableBaseModel for the shared audit columns.
     */
    public static final class TableBidRequestModel extends TableBaseModel {

        public static final String TABLE_NAME = "fs_bid_request_model";

        public static final String studyName = "study_name";

        public static final String objective = "objective";

        public static final String type = "type";

        public static final String typeData = "type_data";

        /**
         * Named bidRequestOwner on the Java side, but the column text is just "owner".
         */
        public static final String bidRequestOwner = "owner";

        public static final String kindOfStudies = "kind_of_studies";

        public static final String specifyKindOfStudy = "specify_kind_of_study";

        public static final String priority = "priority";

        public static final String complexity = "complexity";

        public static final String status = "status";

        public static final String archived = "archived";

        public static final String clonedFromId = "cloned_from_id";

        public static final String salesForceId = "sales_force_id";

        public static final String includedUserTeamIds = "included_user_team_ids";

        public static final String tagEmployees = "tag_employees";

        public static final String studyTypes = "study_types";

        public static final String studyTypesData = "study_types_data";

        public static final String countries = "countries";

        public static final String countriesData = "countries_data";

        public static final String proposedLoi = "proposed_loi";

        public static final String launchTime = "launch_time";

        public static final String fieldTime = "field_time";

        public static final String screeningQuestions = "screening_questions";

        public static final String quotaInformation = "quota_information";

        public static final String additionalQuestions = "additional_questions";

        public static final String targetCPI = "target_cpi";

        public static final String expectedIR = "expected_ir";

        public static final String numberOfOes = "no_of_oes";

        public static final String watchers = "watchers";

    }

    /**
     * Does not extend TableBaseModel and declares no id. Each row is addressed only by its
     * employee_id and project_id columns, with a favorite flag.
     */
    public static final class TableProjectEmployeeFavRelModel {

        public static final String TABLE_NAME = "fs_project_employee_fav_model";

        public static final String employeeId = "employee_id";

        public static final String projectId = "project_id";

        public static final String favorite = "favorite";
    }

    /**
     * Task table mapping. Several values repeat those in other classes, such as est_start_time in
     * TableBaseProjectModel and TableTaskActivityModel.
     */
    public static final class TableTaskModel extends TableBaseModel {

        public static final String TABLE_NAME = "fs_task_model";

        public static final String name = "name";

        public static final String description = "description";

        public static final String taskPausedTime = "task_paused_time";

        public static final String taskOwner = "task_owner";

        public static final String priority = "priority";

        public static final String taskType = "task_type";

        public static final String estStartTime = "est_start_time";

        public static final String estCompletionTime = "est_completion_time";

        public static final String estDurationMins = "est_duration_mins";

        public static final String status = "status";

        public static final String serviceLine = "service_line";

        public static final String taskCategory = "task_category";

        public static final String projectId = "project_id";

        public static final String clonedFromId = "cloned_from_id";

        /**
         * Same column text as the matching constants in TableProjectModel, but declared
         * separately, so each class's value can change on its own.
         */
        public static final String restrictedByEmployeeIds = "restricted_by_user_ids";

        public static final String restrictedByEmployeeSkills = "restricted_by_user_skills";

        public static final String restrictedByUserTeamIds = "restricted_by_user_team_ids";
    }

    /**
     * Task activity table; it extends TableBaseModel and adds timing, ownership and reporting
     * columns.
     */
    public static final class TableTaskActivityModel extends TableBaseModel {

        public static final String TABLE_NAME = "fs_task_activity_model";

        /**
         * Despite the identifier taskType, the column text is "type". TableTaskModel.taskType, by
         * contrast, maps to "task_type".
         */
        public static final String taskType = "type";

        public static final String taskActCategory = "task_act_category";

        public static final String taskActivityType = "task_activity_type";

        public static final String taskId = "task_id";

        public static final String clonedFromId = "cloned_from_id";

        public static final String clonedByIds = "cloned_by_ids";

        public static final String timeSheetId = "time_sheet_id";

        public static final String employeeId = "employee_id";

        public static final String completedBy = "completed_by";

        public static final String assignedBy = "assigned_by";

        public static final String name = "name";

        /**
         * Both estimated and actual durations are columns measured in minutes, as the "_mins"
         * suffix in their text shows.
         */
        public static final String estDurationInMins = "est_duration_mins";

        public static final String durationInMins = "duration_mins";

        public static final String quantity = "quantity";

        public static final String estStartTime = "est_start_time";

        public static final String actualStartTime = "actual_start_time";

        public static final String actualEndTime = "actual_end_time";

        public static final String recordedStartTime = "recorded_start_time";

        public static final String recordedEndTime = "recorded_end_time";

        public static final String inprogressComment = "inprogress_comment";

        public static final String completionComment = "completion_comment";

        public static final String description = "description";

        public static final String status = "status";

        public static final String skill = "skill";

        public static final String taskActivityPausedTime = "task_act_paused_time";

        public static final String teamName = "team_name";

        public static final String clientPartner = "client_partner";

        public static final String division = "division";

        public static final String account = "account";

        public static final String leaveTransactionExtId = "leave_transaction_ext_id";
    }

    /**
     * Schedule table without TableBaseModel, so it has no inherited id or audit columns.
     */
    public static final class TableSchedulingModel {

        public static final String TABLE_NAME = "fs_schedule_model";

        public static final String name = "name";

        /**
         * The literal is camel case, "itemId", while the same idea in TableFeedbackModel and
         * TableItemAdditionalModel is written "item_id".
         */
        public static final String itemId = "itemId";

        public static final String nextRun = "next_run";

        public static final String lastRun = "last_run";

        /**
         * The schedule has two related columns: cron_exp, named here, and cron_string just below.
         */
        public static final String cronExpression = "cron_exp";

        public static final String cronString = "cron_string";

        public static final String scheduleType = "schedule_type";

        public static final String endDate = "end_date";

        public static final String requestedBy = "requested_by";

        public static final String ccList = "cc_list";

        public static final String toList = "to_list";

        public static final String subject = "subject";

        public static final String enabled = "enabled";

        public static final String recurringInfoJson = "recurring_info_json";

    }

    /**
     * Account table without TableBaseModel; none of the base columns, id included, can be reached
     * through this class.
     */
    public static final class TableAccountsModel {

        public static final String TABLE_NAME = "fs_account_model";

        public static final String name = "name";

        public static final String description = "description";

        public static final String type = "type";

        public static final String itemType = "item_type";

        public static final String poc = "poc";

        public static final String userTeamPocs = "user_team_pocs";

        public static final String email = "email";

        /**
         * The identifier drops "_ids": allowOnlyForUserTeams maps to
         * "allow_only_for_user_team_ids".
         */
        public static final String allowOnlyForUserTeams = "allow_only_for_user_team_ids";

        public static final String parentItems = "parent_items";

        public static final String source = "source";

        public static final String extAccountId = "ext_account_id";

    }

    /**
     * Account activation table, which declares its own id because it does not extend
     * TableBaseModel.
     */
    public static final class TableAccountsActivationModel {

        public static final String TABLE_NAME = "fs_account_activation_model";

        public static final String id = "id";

        public static final String identifier = "identifier";

        /**
         * The identifier key maps to the column "activate_key". TableApplicationSettingsModel.key
         * is "key" and TableFeedbackRequestModel.key is "access_key", so each key depends on its
         * enclosing class.
         */
        public static final String key = "activate_key";

        public static final String employeeId = "employee_id";

        public static final String expired = "expired";

    }

    /**
     * Invoice table, declared without the base class, so id is listed here explicitly.
     */
    public static final class TableInvoiceModel {

        public static final String TABLE_NAME = "fs_invoice_model";

        public static final String id = "id";

        public static final String invoiceNumber = "invoice_number";

        public static final String name = "name";

        public static final String description = "description";

        public static final String type = "type";

        /**
         * The identifier is plural, usersList, while the column text is "user_list".
         */
        public static final String usersList = "user_list";

        public static final String ratePerUser = "rate_per_user";

        public static final String totalAmount = "total_amount";

        public static final String paidAmount = "paid_amount";

        public static final String invoiceDateTime = "invoice_datetime";

        public static final String revisedInvoiceDateTime = "revised_invoice_datetime";

        public static final String invoiceMonthYear = "invoice_month_year";

        public static final String additionalItems = "additional_items";

        public static final String status = "status";

        public static final String approvedBy = "approved_by";

        public static final String closedBy = "closed_by";
    }


    /**
     * Task board table, holding a name, a description and an employee_map column.
     */
    public static final class TableTaskboardModel {

        public static final String TABLE_NAME = "fs_task_board_model";

        public static final String name = "name";

        public static final String description = "description";

        public static final String employeeMap = "employee_map";
    }

    /**
     * Settings table, keyed by environment and key, with a data column holding the value.
     */
    public static final class TableApplicationSettingsModel {

        public static final String TABLE_NAME = "fs_app_settings_model";

        public static final String environment = "environment";

        public static final String key = "key";

        public static final String data = "data";
    }

    /**
     * The class name speaks of leave transactions, but TABLE_NAME resolves to
     * "fs_emp_leave_master_model".
     */
    public static final class TableEmployeeLeaveTransactionModel {

        public static final String TABLE_NAME = "fs_emp_leave_master_model";

        public static final String employeeCode = "emp_code";

        public static final String employeeId = "employee_id";

        public static final String leaveTypeCode = "leave_type_code";

        public static final String leaveTypeDescription = "leave_type_description";

        public static final String applicationFromDate = "application_from_date";

        public static final String applicationToDate = "application_to_date";

        public static final String startDateShift = "start_date_shift";

        public static final String endDateShift = "end_date_shift";

        public static final String status = "status";

        public static final String numberOfDays = "number_of_days";

        public static final String remarks = "remarks";

        public static final String reason = "reason";

        public static final String leaveTransactionId = "leave_transaction_id";

        public static final String appliedDate = "applied_date";

        /**
         * The identifier sync maps to the column "is_sync".
         */
        public static final String sync = "is_sync";

    }

    /**
     * Feedback table. Unlike most holders here it is not final, and it does not extend
     * TableBaseModel.
     */
    public static class TableFeedbackModel {

        public static final String TABLE_NAME = "fs_feedback_model";

        public static final String templateId = "template_id";

        public static final String type = "type";

        public static final String subType = "sub_type";

        public static final String serviceLine = "service_line";

        public static final String name = "name";

        public static final String description = "description";

        public static final String emailSubject = "email_subject";

        public static final String expiryDate = "expiry_date";

        public static final String itemId = "item_id";

        public static final String itemName = "item_name";

        public static final String active = "active";

        public static final String draft = "is_draft";

        /**
         * The identifier recurring maps to "is_recurring_template"; draft above likewise maps to
         * "is_draft".
         */
        public static final String recurring = "is_recurring_template";

        public static final String recurringFromId = "recurring_from_id";

        public static final String scheduleData = "schedule_data";
    }

    /**
     * Feedback request table; each row points back to a feedback record through the feedback_id
     * column.
     */
    public static class TableFeedbackRequestModel {

        public static final String TABLE_NAME = "fs_feedback_request_model";

        public static final String feedbackId = "feedback_id";

        public static final String personName = "person_name";

        public static final String personEmail = "person_email";

        /**
         * Column text is "access_key"; see TableAccountsActivationModel.key for how key differs
         * from class to class.
         */
        public static final String key = "access_key";

        public static final String feedbackData = "feedback_data";

        public static final String status = "status";

        public static final String requestedBy = "requested_by";

        public static final String reviewedBy = "reviewed_by";

        public static final String requestedDate = "requested_date";

        public static final String receivedDate = "received_date";

        public static final String reviewedDate = "reviewed_date";

        public static final String closedDate = "closed_date";
    }

    /**
     * Feedback template table, with team restriction, data, status and active columns.
     */
    public static class TableFeedbackTemplateModel {

        public static final String TABLE_NAME = "fs_feedback_template_model";

        public static final String type = "type";

        public static final String subType = "sub_type";

        public static final String name = "name";

        public static final String restrictedByUserTeamIds = "restricted_by_user_team_ids";

        public static final String description = "description";

        public static final String data = "data";

        public static final String status = "status";

        public static final String active = "active";
    }

    /**
     * Checklist table. It lists both restricted_by_user_team_ids and default_for_user_team_ids as
     * separate columns.
     */
    public static class TableChecklistModel {

        public static final String TABLE_NAME = "fs_checklist_model";

        public static final String type = "type";

        public static final String name = "name";

        public static final String restrictedByUserTeamIds = "restricted_by_user_team_ids";

        public static final String defaultForUserTeamIds = "default_for_user_team_ids";

        public static final String description = "description";

        public static final String data = "data";
    }

    /**
     * Extra-data table for items, linked by item_id and split by type and sub_type. It does not
     * extend TableBaseModel.
     */
    public static class TableItemAdditionalModel {

        public static final String TABLE_NAME = "fs_item_additional_model";

        public static final String itemId = "item_id";

        public static final String type = "type";

        public static final String subType = "sub_type";

        public static final String title = "title";

        public static final String description = "description";

        public static final String data = "data";
    }

}
