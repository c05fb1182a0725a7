/*
 * Tests the project and task repository service against the database for projects, tasks, task
 * activities, favourites, purchase orders, notes and their aggregate views. The simple tests save
 * through the service and read back. The aggregate tests first load a preloaded set of rows with
 * plain SQL. They then check the per-project, per-task and per-activity summaries against sums
 * worked out by hand from those rows. Failing saves must end with DataAccessException and leave
 * the four tables empty.
 */
package com.fs.ps.app.domain;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.fs.ps.app.IntegrationTestBase;
import com.fs.ps.app.domain.model.GenericRepositoryItemInfo;
import com.fs.ps.app.domain.model.NotesModel;
import com.fs.ps.app.domain.model.project.ProjectEmployeeFavRelModel;
import com.fs.ps.app.domain.model.project.ProjectModel;
import com.fs.ps.app.domain.model.project.ProjectModel.ProjectTaskSummaryInfo;
import com.fs.ps.app.domain.model.project.TaskActivityModel;
import com.fs.ps.app.domain.model.project.TaskActivityModel.TaskActivityTaskProjectInfo;
import com.fs.ps.app.domain.model.project.TaskModel;
import com.fs.ps.app.domain.model.project.TaskModel.TaskInfoProjectActivitySummaryInfo;
import com.fs.ps.app.domain.repository.query.ReactiveQueries;
import com.fs.ps.app.domain.repository.service.ProjectTaskRepositoryService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;

import reactor.core.publisher.Flux;

class ProjectTaskRepositoryServiceTest extends IntegrationTestBase {

    // widened by the service to 2024-03-10 00:00:00 .. 2024-03-20 23:59:59 where it widens
    private static final LocalDateTime START = LocalDateTime.of(2024, 3, 10, 12, 0);
    private static final LocalDateTime END = LocalDateTime.of(2024, 3, 20, 8, 0);

    @Autowired
    private ProjectTaskRepositoryService service;

    private static <T> List<T> all(Flux<T> flux) {
        return flux.collectList().block();
    }

    /**
     * Runs a statement with plain SQL, bypassing the service, and waits for it to finish.
     */
    private void sql(String statement) {
        databaseClient.sql(statement).then().block();
    }

    /** Projects 1-5 (5 deleted, 4 out of the window), tasks 10-16 (12 deleted), activities 100-109 (104 deleted). */
    private void fixture() {
        // Projects 1, 2 and 3 point at purchase order 70, whose loi and service category come back
        // in the estimate-versus-actual rows; project 4 points at 71.
        sql("INSERT INTO fs_purchase_order_model (id, loi, service_category, survey_type) VALUES (70, '15', 'CATI', 'B2B')");
        // Project 1 spans the window, 2 starts inside it and is restricted to teams 5 and 9, 3
        // lies inside it on team 7, and 4 ends before it. From newest, last modification runs 3,
        // 4, 5, 1, 2, which sets the order of the search results.
        sql("INSERT INTO fs_project_model (id, name, description, code, status, user_team_id, restricted_by_user_team_ids,"
                + " est_start_time, est_completion_time, purchase_order_id, po_number, est_hours, deleted, last_modified_date) VALUES"
                + " (1, 'Alpha', NULL, 'A1', 'INPROGRESS', 5, NULL, '2024-03-01', '2024-03-31', 70, 'PO70', 100, 0, '2024-02-01'),"
                + " (2, 'Beta', NULL, 'B1', 'INPROGRESS', 6, '5,9', '2024-03-15', '2024-04-30', 70, NULL, 0, 0, '2024-01-01'),"
                + " (3, 'Gamma', 'alpaca farm', 'G1', 'INPROGRESS', 7, NULL, '2024-03-12', '2024-03-18', 70, NULL, 0, 0, '2024-02-04'),"
                + " (4, 'Alpine', NULL, 'D1', 'INPROGRESS', 5, NULL, '2024-01-01', '2024-01-31', 71, NULL, 0, 0, '2024-02-03'),"
                + " (5, 'Alpha old', NULL, 'A0', 'INPROGRESS', 5, NULL, '2024-03-01', '2024-03-31', NULL, NULL, 0, 1, '2024-02-02')");
        // Task 11 is completed and on team 8, 12 is deleted, 13 is limited to user 22, 16 is
        // inactive with "redesign" in its description, and 15 belongs to the out-of-window project
        // 4.
        sql("INSERT INTO fs_task_model (id, name, description, project_id, status, service_line, user_team_id, task_owner,"
                + " est_start_time, est_completion_time, deleted, active, restricted_by_user_ids) VALUES"
                + " (10, 'Design', NULL, 1, 'INPROGRESS', 'SL1', 5, 21, '2024-03-05', '2024-03-25', 0, 1, NULL),"
                + " (11, 'Build', NULL, 1, 'COMPLETED', 'SL2', 8, 22, '2024-03-10', '2024-03-12', 0, 1, NULL),"
                + " (12, 'Review', NULL, 1, 'INPROGRESS', 'SL1', 5, 21, '2024-03-05', '2024-03-25', 1, 1, NULL),"
                + " (13, 'Beta task', NULL, 2, 'INPROGRESS', 'SL1', 6, 23, '2024-03-15', '2024-03-30', 0, 1, '22'),"
                + " (14, 'Gamma task', NULL, 3, 'INPROGRESS', 'SL3', 7, 24, '2024-03-12', '2024-03-18', 0, 1, NULL),"
                + " (15, 'Alpine task', NULL, 4, 'INPROGRESS', 'SL1', 5, 21, '2024-01-01', '2024-01-31', 0, 1, NULL),"
                + " (16, 'Deploy', 'redesign needed', 1, 'INPROGRESS', 'SL1', 5, 21, '2024-03-15', '2024-03-20', 0, 0, NULL)");
        // Activities of note: 102 is in progress without an end, 104 is deleted, 105 is closed,
        // 106 has only an estimated start, 107 is leave with no task, and 108 and 109 start before
        // the window.
        sql("INSERT INTO fs_task_activity_model (id, type, task_activity_type, task_act_category, status, task_id, employee_id,"
                + " user_team_id, duration_mins, est_start_time, actual_start_time, actual_end_time, recorded_end_time, deleted) VALUES"
                + " (100, 'PROJECT', 'BILLABLE', 'DEV', 'COMPLETED', 10, 21, 5, 90, NULL, '2024-03-11 09:00', '2024-03-11 10:30', '2024-03-11 10:30', 0),"
                + " (101, 'PROJECT', 'NON_BILLABLE', 'QA', 'COMPLETED', 10, 22, 5, 60, NULL, '2024-03-12 09:00', '2024-03-12 10:00', '2024-03-12 10:00', 0),"
                + " (102, 'PROJECT', 'BILLABLE', 'DEV', 'INPROGRESS', 10, 21, 5, 30, NULL, '2024-03-13 09:00', NULL, NULL, 0),"
                + " (103, 'PROJECT', 'BILLABLE', 'DEV', 'COMPLETED', 11, 22, 8, 120, NULL, '2024-03-14 09:00', '2024-03-14 11:00', '2024-03-14 11:00', 0),"
                + " (104, 'PROJECT', 'BILLABLE', 'DEV', 'COMPLETED', 10, 21, 5, 500, NULL, '2024-03-11 12:00', '2024-03-11 20:20', '2024-03-11 20:20', 1),"
                + " (105, 'PROJECT', 'BILLABLE', 'DEV', 'CLOSED', 13, 23, 6, 45, NULL, '2024-03-16 09:00', '2024-03-16 09:45', '2024-03-16 09:45', 0),"
                + " (106, 'PROJECT', 'BILLABLE', 'DEV', 'ASSIGNED', 14, 24, 7, 0, '2024-03-15 09:00', NULL, NULL, NULL, 0),"
                + " (107, 'LEAVE', 'NON_BILLABLE', 'LEAVE', 'COMPLETED', NULL, 21, 5, 480, NULL, '2024-03-15 09:00', '2024-03-15 17:00', '2024-03-15 17:00', 0),"
                + " (108, 'PROJECT', 'BILLABLE', 'DEV', 'INPROGRESS', 15, 21, 5, 0, NULL, '2024-01-10 09:00', NULL, NULL, 0),"
                + " (109, 'PROJECT', 'BILLABLE', 'DEV', 'COMPLETED', 11, 22, 8, 60, NULL, '2024-03-05 09:00', '2024-03-05 10:00', '2024-03-05 10:00', 0)");
        // Employee 21 marks project 1 and employee 22 marks project 2 as favourite.
        sql("INSERT INTO fs_project_employee_fav_model (project_id, employee_id, favorite) VALUES (1, 21, 1), (2, 22, 1)");
    }

    @Test
    void projectsTasksActivitiesAndFavouritesAreStoredFoundAndDeleted() {
        // projectType and purchaseOrderNumber are stored in the sub_type and po_number columns, as
        // the raw query below reads them.
        ProjectModel project = service.save(ProjectModel.builder().name("Alpha").status("INPROGRESS").projectType("PPI")
                .purchaseOrderNumber("PO9").restrictedByUserTeamIds("5,9").estStartTime(START).build()).block();
        List<ProjectModel> more = all(service.saveAll(List.of(ProjectModel.builder().name("Beta").build(),
                ProjectModel.builder().name("Gamma").build())));
        assertThat(service.findProjectById(project.getId()).block()).satisfies(p -> {
            assertThat(p.getName()).isEqualTo("Alpha");
            assertThat(p.getRestrictedByUserTeamIds()).isEqualTo("5,9");
            assertThat(p.getEstStartTime()).isEqualTo(START);
            // A project saved without a deleted value reads back as not deleted.
            assertThat(p.getDeleted()).isFalse();
        });
        assertThat(databaseClient.sql("SELECT concat(sub_type, po_number) FROM fs_project_model WHERE id = " + project.getId())
                .map(row -> row.get(0, String.class)).one().block()).isEqualTo("PPIPO9");
        assertThat(more).allSatisfy(p -> assertThat(service.findProjectById(p.getId()).block().getName()).isEqualTo(p.getName()));

        TaskModel task = service.save(TaskModel.builder().name("Design").projectId(project.getId()).build()).block();
        List<TaskModel> tasks = all(service.saveAllTasks(List.of(TaskModel.builder().name("Build").build())));
        assertThat(service.findTaskById(task.getId()).block().getProjectId()).isEqualTo(project.getId());
        assertThat(service.findTaskById(tasks.get(0).getId()).block().getName()).isEqualTo("Build");

        TaskActivityModel original = service.save(TaskActivityModel.builder().taskId(task.getId()).taskType("PROJECT")
                .durationInMins(45L).employeeId(21L).build()).block();
        List<TaskActivityModel> clones = all(service.saveAllTaskActivities(List.of(
                TaskActivityModel.builder().clonedFromId(original.getId()).build())));
        // The second clone comes from the list overload of save, which returns a flux; blockFirst
        // takes its only element.
        clones = List.of(clones.get(0), service.save(List.of(TaskActivityModel.builder().clonedFromId(original.getId()).build())).blockFirst());
        TaskActivityModel stored = service.findTaskActivityById(original.getId()).block();
        assertThat(stored.getTaskType()).isEqualTo("PROJECT");
        assertThat(stored.getDurationInMins()).isEqualTo(45L);
        // Both clones point at the original and are found by its id.
        assertThat(all(service.findTaskActivityClonedFromId(original.getId()))).extracting(TaskActivityModel::getId)
                .containsExactlyInAnyOrderElementsOf(clones.stream().map(TaskActivityModel::getId).toList());
        // The unknown id is skipped, leaving two matches.
        assertThat(all(service.findTaskActivitiesById(List.of(original.getId(), clones.get(0).getId(), 999999L)))).hasSize(2);

        service.save(new ProjectEmployeeFavRelModel(null, 21L, project.getId(), true)).block();
        service.save(new ProjectEmployeeFavRelModel(null, 22L, project.getId(), true)).block();
        // Only employee 21's favourite on this project goes; employee 22's remains.
        service.deleteByProjectIdAndEmployeeId(project.getId(), 21L).block();
        assertThat(databaseClient.sql("SELECT employee_id FROM fs_project_employee_fav_model").map(row -> row.get(0, Long.class))
                .all().collectList().block()).containsExactly(22L);

        service.deleteProjectById(project.getId()).block();
        service.deleteTaskById(task.getId()).block();
        service.deleteTaskActivityById(original.getId()).block();
        assertThat(service.findProjectById(project.getId()).block()).isNull();
        assertThat(service.findTaskById(task.getId()).block()).isNull();
        assertThat(service.findTaskActivityById(original.getId()).block()).isNull();
        // Deleting one project leaves the others saved in the batch.
        assertThat(service.findProjectById(more.get(0).getId()).block()).isNotNull();
    }

    @Test
    void aFailedSingleSaveEndsWithItsError() {
        // each name is longer than its column
        String tooLong = "x".repeat(300);
        assertThatThrownBy(() -> service.save(ProjectModel.builder().name(tooLong).build()).block()).isInstanceOf(DataAccessException.class);
        assertThatThrownBy(() -> service.save(TaskModel.builder().name(tooLong).build()).block()).isInstanceOf(DataAccessException.class);
        assertThatThrownBy(() -> service.save(TaskActivityModel.builder().name(tooLong).build()).block())
                .isInstanceOf(DataAccessException.class);
        assertThatThrownBy(() -> service.save(NotesModel.builder().name(tooLong).build()).block()).isInstanceOf(DataAccessException.class);
        // The summed row counts of the four tables are zero, so no failed insert left a row.
        assertThat(databaseClient.sql("SELECT (SELECT COUNT(*) FROM fs_project_model) + (SELECT COUNT(*) FROM fs_task_model)"
                + " + (SELECT COUNT(*) FROM fs_task_activity_model) + (SELECT COUNT(*) FROM fs_notes_model)")
                .map(row -> row.get(0, Long.class)).one().block()).isZero();
    }

    @Test
    void projectSummariesAggregateTheirTasksAndActivities() {
        fixture();
        // no teams: one employee's own activities only; the deleted activity 104 counts nowhere
        assertThat(all(service.findProjects(null, List.of(21L), START, END, false))).singleElement().satisfies(p -> {
            assertThat(p.getId()).isEqualTo(1L);
            assertThat(List.of(p.getBillableMins(), p.getNonBillableMins(), p.getActualDurationInMins(), p.getActualHours()))
                    .containsExactly(90L, 0L, 90L, 2L);
            assertThat(p.getTaskTotalCount()).isEqualTo(1);
            assertThat(p.getContributors()).containsExactly(21L);
            // Favourite is true because employee 21 marked project 1 in the preloaded rows.
            assertThat(p.getFavorite()).isTrue();
        });
        // both listed employees marked project 1
        sql("INSERT INTO fs_project_employee_fav_model (project_id, employee_id, favorite) VALUES (1, 22, 1)");
        // With two employees, the project stays a single row with favourite true.
        assertThat(all(service.findProjects(null, List.of(21L, 22L), START, END, false)))
                .extracting(ProjectTaskSummaryInfo::getId, ProjectTaskSummaryInfo::getFavorite).containsExactly(tuple(1L, true));
        // Team 5 sees its own project 1 and project 2, whose restricted team list includes 5; with
        // the last flag true, project 3 of team 7 is not included.
        List<ProjectTaskSummaryInfo> teamProjects = all(service.findProjects(List.of(5L), null, START, END, true));
        assertThat(teamProjects).extracting(ProjectTaskSummaryInfo::getId).containsExactlyInAnyOrder(1L, 2L);
        assertThat(teamProjects).filteredOn(p -> p.getId() == 1L).singleElement().satisfies(p -> {
            // Billable 270 is activities 100, 103 and 109 (90 + 120 + 60): 109 starts before the
            // window, and the in-progress 102 adds nothing. Non-billable 60 is 101, 330 minutes
            // give 6 hours, and only task 11 is completed.
            assertThat(List.of(p.getBillableMins(), p.getNonBillableMins(), p.getActualDurationInMins(), p.getActualHours(),
                    p.getCompletedTaskCount())).containsExactly(270L, 60L, 330L, 6L, 1L);
            // tasks 10 (3 activities), 11 (2) and 16 (none) count once each
            assertThat(p.getTaskTotalCount()).isEqualTo(3);
            // Task ids come back as strings; the deleted task 12 is absent.
            assertThat(p.getTaskIds()).containsExactlyInAnyOrder("10", "11", "16");
            assertThat(p.getContributors()).containsExactlyInAnyOrder(21L, 22L);
            assertThat(p.getTaskServiceLines()).containsExactlyInAnyOrder("SL1", "SL2");
            // Shared is false with no restricted team list, and favourite stays null when no
            // employee is given.
            assertThat(p.getShared()).isFalse();
            assertThat(p.getFavorite()).isNull();
        });
        assertThat(teamProjects).filteredOn(p -> p.getId() == 2L).singleElement().satisfies(p -> {
            // Project 2 gets the 45 minutes of the closed activity 105.
            assertThat(p.getBillableMins()).isEqualTo(45L);
            assertThat(p.getShared()).isTrue();
            // The restricted text "5,9" is parsed into the ids 5 and 9, and the project counts as
            // shared.
            assertThat(p.getRestrictedByUserTeamIds()).containsExactly(5L, 9L);
        });
        // With the flag false, project 3 joins as well; the six-argument overload with both flags
        // true gives 1 and 2 again.
        assertThat(all(service.findProjects(List.of(5L), null, START, END, false))).extracting(ProjectTaskSummaryInfo::getId)
                .containsExactlyInAnyOrder(1L, 2L, 3L);
        assertThat(all(service.findProjects(List.of(5L), null, START, END, true, true))).extracting(ProjectTaskSummaryInfo::getId)
                .containsExactlyInAnyOrder(1L, 2L);

        // There is one row per contributor and service line of project 1. Employee 21 on SL1 has
        // 90 (102 is not summed), and 22 on SL1 has only the non-billable 101. Employee 22 on SL2
        // has 103 plus 109, which is 180. Task 16, without activities, gives a row with no
        // contributor.
        assertThat(all(service.getProjectListGroupByEmployeeIdServiceLine(List.of(5L), START, END)))
                .extracting(ProjectTaskSummaryInfo::getId, ProjectTaskSummaryInfo::getContributors,
                        ProjectTaskSummaryInfo::getTaskServiceLines, ProjectTaskSummaryInfo::getBillableMins)
                .containsExactlyInAnyOrder(tuple(1L, List.of(21L), List.of("SL1"), 90L), tuple(1L, List.of(22L), List.of("SL1"), 0L),
                        tuple(1L, List.of(22L), List.of("SL2"), 180L), tuple(1L, null, List.of("SL1"), 0L));

        // The names containing Alp are 1, 4 and the deleted 5. Project 5 is dropped, 4 is kept
        // though outside the window, and only 1 is a favourite of employee 21.
        assertThat(all(service.searchProjectItems(List.of(5L), 21L, "name", "Alp", true)))
                .extracting(ProjectTaskSummaryInfo::getId, ProjectTaskSummaryInfo::getFavorite)
                .containsExactlyInAnyOrder(tuple(1L, true), tuple(4L, null));
        // A term holding quotes and an OR clause returns no rows rather than every project.
        assertThat(all(service.searchProjectItems(List.of(5L), 21L, "name", "x' OR '1'='1", true))).isEmpty();
        // Gamma matches through "alpaca" in its description, so case does not matter here, and the
        // deleted 5 is kept; the order is newest last modification first.
        assertThat(all(service.searchProjects("Alp", null, null))).extracting(ProjectModel::getId).containsExactly(3L, 4L, 5L, 1L);

        // Purchase order 70 covers projects 1 to 3; team 5 narrows this to 1 and the
        // restricted-to-5 project 2, while a null team list keeps all three.
        assertThat(all(service.listByPurchaseOrderNumber(70L, List.of(5L)))).extracting(ProjectTaskSummaryInfo::getId)
                .containsExactlyInAnyOrder(1L, 2L);
        assertThat(all(service.listByPurchaseOrderNumber(70L, null))).extracting(ProjectTaskSummaryInfo::getId)
                .containsExactlyInAnyOrder(1L, 2L, 3L);
    }

    @Test
    void projectsWithTasksMergeTaskRowsAndApplyRestrictions() {
        fixture();
        // Task 11 is completed and 12 is deleted, so neither appears, while the inactive 16 does;
        // project 2 comes with task 13, whose user restriction names 22.
        assertThat(all(service.findProjectsWithTasks(5L, 22L, START, END, true)))
                .extracting(ProjectTaskSummaryInfo::getId, p -> p.getTaskInfoList().stream().map(TaskModel.TaskInfo::getId).sorted().toList())
                .containsExactlyInAnyOrder(tuple(1L, List.of(10L, 16L)), tuple(2L, List.of(13L)));
        // For employee 21 with the flag false, project 2 is missing and project 3 is listed with
        // task 14.
        assertThat(all(service.findProjectsWithTasks(5L, 21L, START, END, false)))
                .extracting(ProjectTaskSummaryInfo::getId, p -> p.getTaskInfoList().stream().map(TaskModel.TaskInfo::getId).sorted().toList())
                .containsExactlyInAnyOrder(tuple(1L, List.of(10L, 16L)), tuple(3L, List.of(14L)));
    }

    @Test
    void taskListsSumActivitiesPerTask() {
        // Without a window, every live activity counts. Task 10 sums the billable 100 and the
        // non-billable 101, and its 150 minutes give 3 hours; 102 counts in the totals but not in
        // the sums. Task 11 sums 103 and 109 to 180, also 3 hours, and task 16 has zeros and no
        // employee ids.
        fixture();
        // task 10: the deleted, finished activity 104 is left out of every figure
        assertThat(all(service.findTasks(1L, null, null)))
                .extracting(TaskInfoProjectActivitySummaryInfo::getId, TaskInfoProjectActivitySummaryInfo::getBillableHours,
                        TaskInfoProjectActivitySummaryInfo::getNonBillableHours, TaskInfoProjectActivitySummaryInfo::getActualHours,
                        TaskInfoProjectActivitySummaryInfo::getCompletedTaskActivityCount,
                        TaskInfoProjectActivitySummaryInfo::getTaskActivityTotalCount,
                        t -> t.getTaskActivityEmployeeIds() == null ? null : Set.copyOf(t.getTaskActivityEmployeeIds()))
                .containsExactlyInAnyOrder(tuple(10L, 90L, 60L, 3L, 2L, 3, Set.of("21", "22")), tuple(11L, 180L, 0L, 3L, 2L, 2, Set.of("22")),
                        tuple(16L, 0L, 0L, 0L, 0L, 0, null));
        // Team 8 leaves only task 11, whose activities are on that team.
        assertThat(all(service.findTasks(1L, List.of(8L), null))).extracting(TaskInfoProjectActivitySummaryInfo::getId)
                .containsExactly(11L);
        // With employee 22 given, only that employee's activities are summed: 101 for task 10, and
        // 103 plus 109 for task 11. Task 16 has none and drops out.
        assertThat(all(service.findTasks(1L, List.of(5L), List.of(22L))))
                .extracting(TaskInfoProjectActivitySummaryInfo::getId, TaskInfoProjectActivitySummaryInfo::getBillableHours,
                        TaskInfoProjectActivitySummaryInfo::getNonBillableHours)
                .containsExactlyInAnyOrder(tuple(10L, 0L, 60L), tuple(11L, 180L, 0L));

        // This gives one row per task and activity category. With the flag false, activities are
        // taken by their start inside the window, so 109 is out and task 11 DEV has only 120, and
        // 102 adds no billable minutes. In the next call, with the flag true, task 11 DEV rises to
        // 180 because 109 is counted.
        List<TaskInfoProjectActivitySummaryInfo> byActivityStart = all(service.findTasksEstimateVsActualByTasks(START, END,
                List.of(5L, 8L), false));
        assertThat(byActivityStart).extracting(TaskInfoProjectActivitySummaryInfo::getId,
                        TaskInfoProjectActivitySummaryInfo::getTaskActCategories, TaskInfoProjectActivitySummaryInfo::getBillableHours,
                        TaskInfoProjectActivitySummaryInfo::getNonBillableHours)
                .containsExactlyInAnyOrder(tuple(10L, List.of("DEV"), 90L, 0L), tuple(10L, List.of("QA"), 0L, 60L),
                        tuple(11L, List.of("DEV"), 120L, 0L));
        // Every row carries project 1's name and the purchase order number, loi and service
        // category of order 70.
        assertThat(byActivityStart).allSatisfy(t -> {
            assertThat(List.of(t.getProjectId(), t.getProjectName(), t.getPurchaseOrderNumber(), t.getPurchaseOrderLoi()))
                    .containsExactly(1L, "Alpha", "PO70", "15");
            assertThat(t.getPurchaseOrderServiceCategory()).isEqualTo("CATI");
        });
        // project 2 (team 6) starts inside the window and stays out; project 1 spans it
        assertThat(all(service.findTasksEstimateVsActualByTasks(START, END, List.of(5L, 6L, 8L), true)))
                .extracting(TaskInfoProjectActivitySummaryInfo::getId, TaskInfoProjectActivitySummaryInfo::getTaskActCategories,
                        TaskInfoProjectActivitySummaryInfo::getBillableHours)
                .containsExactlyInAnyOrder(tuple(10L, List.of("DEV"), 90L), tuple(10L, List.of("QA"), 0L), tuple(11L, List.of("DEV"), 180L));

        // The recurrable tasks of project 1 include the completed 11 and the inactive 16, but not
        // the deleted 12.
        assertThat(all(service.listRecurrableTasks(1L))).extracting(TaskModel::getId).containsExactlyInAnyOrder(10L, 11L, 16L);
        assertThat(all(service.searchDeliverables("Build"))).extracting(TaskModel::getId).containsExactly(11L);
        // "esign" matches Design by its name and Deploy through its description.
        assertThat(all(service.searchTasks("esign"))).extracting(TaskModel::getId).containsExactlyInAnyOrder(10L, 16L);
    }

    @Test
    void activityViewsFilterByWindowStatusTeamEmployeeAndProject() {
        fixture();
        // 104 is deleted and 108 and 109 start before the window, so they are absent; 106 is
        // present though it has only an estimated start.
        List<TaskActivityTaskProjectInfo> inWindow = all(service.findAllTaskActivities(null, null, START, END));
        assertThat(inWindow).extracting(TaskActivityTaskProjectInfo::getId).containsExactlyInAnyOrder(100L, 101L, 102L, 103L, 105L, 106L, 107L);
        assertThat(inWindow).filteredOn(a -> a.getId() == 100L).singleElement().satisfies(a -> {
            // The row joins the task name, project name and code to the activity's own fields.
            assertThat(List.of(a.getTaskName(), a.getProjectName(), a.getCode(), a.getActivityType(), a.getTaskActCategory()))
                    .containsExactly("Design", "Alpha", "A1", "BILLABLE", "DEV");
            assertThat(List.of(a.getDurationInMins(), a.getEmployeeId(), a.getUserTeamId())).containsExactly(90L, 21L, 5L);
            assertThat(List.of(a.getProjectEstHours(), a.getStage())).containsExactly(100, 4);
        });
        // The leave activity is listed with no task and no project.
        assertThat(inWindow).filteredOn(a -> a.getId() == 107L).singleElement()
                .satisfies(a -> assertThat(List.of(a.getTaskId() == null, a.getProjectId() == null)).containsOnly(true));
        // Team 5 and employee 21 give that employee's activities in the window, leave included.
        assertThat(all(service.findAllTaskActivities(List.of(5L), List.of(21L), START, END)))
                .extracting(TaskActivityTaskProjectInfo::getId).containsExactlyInAnyOrder(100L, 102L, 107L);
        // Project 1 for employee 22 gives 101 and 103; 109 lies before the window.
        assertThat(all(service.findProjectTaskActivities(1L, null, List.of(22L), START, END)))
                .extracting(TaskActivityTaskProjectInfo::getId).containsExactlyInAnyOrder(101L, 103L);
        // Pending are the in-progress 102 and the assigned 106.
        assertThat(all(service.findTaskPendingActivities(null, null, START, END)))
                .extracting(TaskActivityTaskProjectInfo::getId, TaskActivityTaskProjectInfo::getStage)
                .containsExactlyInAnyOrder(tuple(102L, 3), tuple(106L, 2));
        // Completed includes the closed 105 and the leave 107.
        assertThat(all(service.findTaskCompletedActivities(null, null, START, END)))
                .extracting(TaskActivityTaskProjectInfo::getId).containsExactlyInAnyOrder(100L, 101L, 103L, 105L, 107L);
        // The board adds 108, in progress since before the window, while 109, completed before it,
        // stays off.
        assertThat(all(service.findTaskBoardActivities(null, null, START, END))).extracting(TaskActivityTaskProjectInfo::getId)
                .containsExactlyInAnyOrder(100L, 101L, 102L, 103L, 105L, 106L, 107L, 108L);

        // This call takes no window: task 10 by employee 22 gives 101 only.
        assertThat(all(service.findTaskActivities(10L, List.of(5L), List.of(22L)))).extracting(TaskActivityModel::getId).containsExactly(101L);
        assertThat(all(service.findTaskActivities(10L, List.of(5L), null))).extracting(TaskActivityModel::getId)
                .containsExactlyInAnyOrder(100L, 101L, 102L);
        // With no team list and an empty employee list, the deleted 104 is returned as well.
        assertThat(all(service.findTaskActivities(10L, null, List.of()))).extracting(TaskActivityModel::getId)
                .containsExactlyInAnyOrder(100L, 101L, 102L, 104L);

        // Generic items hold values keyed by table and column. For employee 21, the in-progress
        // 102 is not among them, and the leave 107 has no project code.
        List<GenericRepositoryItemInfo> items = all(service.getTaskActivityTaskProjectGenericItems(null, List.of(21L), START, END));
        assertThat(items).extracting(i -> i.getValues().get("fs_task_activity_model.id"), i -> i.getValues().get("fs_project_model.code"))
                .containsExactlyInAnyOrder(tuple(100L, "A1"), tuple(107L, null));
        // Without filters, five items remain: the same activities as the completed list.
        assertThat(all(service.getTaskActivityTaskProjectGenericItems(null, null, START, END))).hasSize(5);

        // The team 5 project activities in range are 100, 101 and 102. Activity 102, still in
        // progress, is not returned, and the leave 107 is filtered out by type.
        assertThat(all(service.getTaskActivityModels("2024-03-10 00:00:00", "2024-03-20 23:59:59", List.of("PROJECT"), List.of(5L))))
                .extracting(TaskActivityModel::getId).containsExactlyInAnyOrder(100L, 101L);
        // With only a start bound, the activities from that start on are 102, 103, 105 and 107;
        // 106, with only an estimated start, is not returned.
        assertThat(all(service.getTaskActivityModels("2024-03-13 00:00:00", List.of("PROJECT", "LEAVE"))))
                .extracting(TaskActivityModel::getId).containsExactlyInAnyOrder(102L, 103L, 105L, 107L);
        // Restricting to employee 21 keeps 102 and 107, each with its own type.
        assertThat(all(service.getTaskActivityModels("2024-03-13 00:00:00", List.of("LEAVE", "PROJECT"), Set.of(21L))))
                .extracting(TaskActivityModel::getId, TaskActivityModel::getTaskType)
                .containsExactlyInAnyOrder(tuple(102L, "PROJECT"), tuple(107L, "LEAVE"));
    }

    @Test
    void activePurchaseOrdersOfSeveralTeams() {
        sql("INSERT INTO fs_purchase_order_model (id, status, archived, user_team_id, included_user_team_ids, deleted) VALUES"
                + " (1, 'INPROGRESS', 0, 3, '5,19', 0), (2, 'INPROGRESS', NULL, 8, NULL, 0), (3, 'INPROGRESS', 0, 4, '1,9', 0),"
                + " (4, 'CLOSED', 0, 8, NULL, 0)");
        // Teams 9 and 8 match order 2 by its own team, with a null archived value still counting
        // as active, and order 3 by the 9 in its included list. Order 1's "5,19" does not match 9,
        // and the closed order 4 is out.
        assertThat(databaseClient.sql(ReactiveQueries.PurchaseOrderQueries.findAllActiveByUserTeamId).bind("userTeamIds", List.of(9L, 8L))
                .map(row -> row.get("id", Long.class)).all().collectList().block()).containsExactlyInAnyOrder(2L, 3L);
    }

    @Test
    void notesAreSavedFoundByCreatorAndTimeAndRemoved() {
        NotesModel kept = service.save(NotesModel.builder().name("call").createdBy(21L).remindMe(true)
                .noteDateTime(LocalDateTime.of(2024, 3, 11, 9, 0)).build()).block();
        service.save(NotesModel.builder().name("later").createdBy(21L).noteDateTime(LocalDateTime.of(2024, 3, 25, 9, 0)).build()).block();
        service.save(NotesModel.builder().name("other").createdBy(22L).noteDateTime(LocalDateTime.of(2024, 3, 12, 9, 0)).build()).block();

        // Only the note "call" both belongs to employee 21 and lies inside the range; "later"
        // comes after the range and "other" belongs to 22.
        assertThat(all(service.getNotes(21L, LocalDateTime.of(2024, 3, 10, 0, 0), LocalDateTime.of(2024, 3, 20, 0, 0))))
                .extracting(NotesModel::getName).containsExactly("call");
        assertThat(service.findNotesById(kept.getId()).block().getRemindMe()).isTrue();
        service.removeNotesById(kept.getId()).block();
        assertThat(service.findNotesById(kept.getId()).block()).isNull();
    }
}
