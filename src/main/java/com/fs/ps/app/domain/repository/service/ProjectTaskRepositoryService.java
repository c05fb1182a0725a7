/*
 * Groups persistence for projects, tasks, task activities, project favourites and notes behind one
 * Spring component, each method handing straight off to a reactive CRUD repository or to the query
 * repository that builds project and activity summaries. Single-entity saves catch any error and
 * emit the model they were given, while list saves let errors reach the caller. Most date-ranged
 * queries pass both bounds through DateUtils.dayStart and dayEnd and format them to strings before
 * delegating, because the query repository takes string bounds. Results are Mono or Flux
 * publishers the caller subscribes to. Apart from the injected repositories, the methods share no
 * state.
 */
package com.fs.ps.app.domain.repository.service;

import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.domain.model.GenericRepositoryItemInfo;
import com.fs.ps.app.domain.model.NotesModel;
import com.fs.ps.app.domain.model.project.ProjectEmployeeFavRelModel;
import com.fs.ps.app.domain.model.project.ProjectModel;
import com.fs.ps.app.domain.model.project.TaskActivityModel;
import com.fs.ps.app.domain.model.project.TaskModel;
import com.fs.ps.app.domain.repository.reactive.DashboardRepositoryService;
import com.fs.ps.app.domain.repository.reactive.ProjectTaskActivitiesRepository;
import com.fs.ps.app.domain.repository.reactive.hrms.IAccountsCrudRepository;
import com.fs.ps.app.domain.repository.reactive.hrms.INotesCrudRepository;
import com.fs.ps.app.domain.repository.reactive.project.IProjectCurdRepository;
import com.fs.ps.app.domain.repository.reactive.project.IProjectEmployeeFavRelCurdRepository;
import com.fs.ps.app.domain.repository.reactive.project.ITaskActivityCurdRepository;
import com.fs.ps.app.domain.repository.reactive.project.ITaskCurdRepository;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Spring bean that other services inject to reach project and task data; it holds no mutable state
 * of its own, so concurrent callers only share the injected repositories.
 */
@Component
public class ProjectTaskRepositoryService extends BaseRepositoryService {

    private final static Logger log = LoggerFactory.getLogger(ProjectTaskRepositoryService.class);
    
    @Autowired
    private IProjectCurdRepository projectCurdRepository;
    @Autowired
    private IProjectEmployeeFavRelCurdRepository projectEmployeeFavRelCurdRepository;

    @Autowired
    private ITaskCurdRepository taskCurdRepository;

    @Autowired
    private ITaskActivityCurdRepository taskActivityCurdRepository;

    @Autowired
    private IAccountsCrudRepository accountsCrudRepository;

    @Autowired
    private INotesCrudRepository notesCrudRepository;

    /**
     * Query repository behind the summary, search and activity-listing methods, whose results are
     * projection types such as ProjectTaskSummaryInfo and TaskActivityTaskProjectInfo rather than
     * plain entities.
     */
    @Autowired
    private ProjectTaskActivitiesRepository projectTaskActivitiesRepository;

    @Autowired
    private DashboardRepositoryService dashboardRepositoryService;

    @Transactional
    public Mono<ProjectModel> save(ProjectModel projectModel) {
        // A failed save ends with its error, so the caller and the transaction see it.
        return projectCurdRepository.save(projectModel);
    }

    @Transactional
    public Flux<ProjectModel> saveAll(List<ProjectModel> newProjectModels) {
        // As with the single save, a failure on any element ends the Flux with that error.
        return projectCurdRepository.saveAll(newProjectModels);
    }

    @Transactional
    public Mono<TaskModel> save(TaskModel taskModel) {
        // Same error handling as the project save: a failed task save ends with its error.
        return taskCurdRepository.save(taskModel);
    }

    @Transactional
    public Flux<TaskModel> saveAllTasks(List<TaskModel> newTaskModels) {
        // Bulk task save; errors reach the subscriber.
        return taskCurdRepository.saveAll(newTaskModels);
    }

    @Transactional
    public Mono<TaskActivityModel> save(TaskActivityModel taskActivityModel) {
        // A failed activity save ends with its error.
        return taskActivityCurdRepository.save(taskActivityModel);
    }

    @Transactional
    public Flux<TaskActivityModel> saveAllTaskActivities(List<TaskActivityModel> newTaskActivityModels) {
        // Works like save(List<TaskActivityModel>) further down, but this one carries
        // @Transactional and the other does not.
        return taskActivityCurdRepository.saveAll(newTaskActivityModels);
    }

    @Transactional
    public Mono<ProjectEmployeeFavRelModel> save(ProjectEmployeeFavRelModel projectEmployeeFavRelModel) {
        // Stores a project-favourite link; a failed save ends with its error.
        return projectEmployeeFavRelCurdRepository.save(projectEmployeeFavRelModel);
    }

    /**
     * Removes the favourite link matching both the project and the employee, so one employee's
     * removal leaves other employees' favourites for the same project in place.
     */
    public Mono<Void> deleteByProjectIdAndEmployeeId(Long projectId, Long employeeId) {
        return projectEmployeeFavRelCurdRepository.removeByProjectIdAndEmployeeId(projectId,employeeId);
    }

    public Mono<ProjectModel> findProjectById(Long projectId) {
        return projectCurdRepository.findById(projectId);
    }

    public Mono<TaskModel> findTaskById(Long taskId) {
        return taskCurdRepository.findById(taskId);
    }

    public Flux<TaskModel.TaskInfoProjectActivitySummaryInfo> findTasks(Long projectId, List<Long> userTeamIds, List<Long> employeeIds) {
        // All three filters go to the query repository as given; how null or empty lists narrow
        // the result is decided there.
        return projectTaskActivitiesRepository.getTaskList(projectId, userTeamIds, employeeIds);
    }

    public Flux<TaskModel.TaskInfoProjectActivitySummaryInfo> findTasksEstimateVsActualByTasks(LocalDateTime startDate,
                                                                                               LocalDateTime endDate,
                                                                                               List<Long> userTeamIds,
                                                                                               boolean byTaskDate) {
        // Unlike the project listings, these LocalDateTime bounds are passed as they are, with no
        // day-start or day-end widening and no string formatting; byTaskDate is also forwarded as
        // given.
        return projectTaskActivitiesRepository.getTaskListGroupById(startDate, endDate, userTeamIds, byTaskDate);
    }

    public Flux<TaskModel> listRecurrableTasks(Long projectId) {
        // Lists the tasks of one project that the task repository's recurrable-task query selects.
        return taskCurdRepository.findRecurrableTasks(projectId);
    }

    public Mono<TaskActivityModel> findTaskActivityById(Long taskActivityId) {
        return taskActivityCurdRepository.findById(taskActivityId);
    }

    public Flux<TaskActivityModel> findTaskActivityClonedFromId(Long taskActivityId) {
        // Returns the activities whose cloned-from id equals the given activity id, so it finds
        // copies of an activity, not the activity itself.
        return taskActivityCurdRepository.findByClonedFromId(taskActivityId);
    }

    public Flux<TaskActivityModel> findTaskActivitiesById(List<Long> taskActivityIds) {
        // Loads several activities in one call; ids with no stored row produce no element rather
        // than an error.
        return taskActivityCurdRepository.findAllById(taskActivityIds);
    }

    public Mono<Void> deleteProjectById(Long id) {
        return projectCurdRepository.removeById(id);
    }

    public Mono<Void> deleteTaskById(Long id) {
        return taskCurdRepository.removeById(id);
    }

    public Mono<Void> deleteTaskActivityById(Long id) {
        return taskActivityCurdRepository.removeById(id);
    }

    /**
     * Five-argument form that always sends false for the group-by-user-team flag, so it matches
     * the six-argument overload called with isGroupByUserTeam false.
     */
    public Flux<ProjectModel.ProjectTaskSummaryInfo> findProjects(List<Long> userTeamIds,
                                                                        List<Long> employeeIds,
                                                                        LocalDateTime startDate,
                                                                        LocalDateTime endDate,
                                                                        boolean isOnlyUserTeams) {
        // Both bounds go through dayStart or dayEnd and then toStringDateTime, in that order,
        // because the repository compares against string date-times.
        return projectTaskActivitiesRepository.getProjectList(DateUtils.toStringDateTime(DateUtils.dayStart(startDate)),
                DateUtils.toStringDateTime(DateUtils.dayEnd(endDate)), userTeamIds, employeeIds, isOnlyUserTeams, false);
    }

    public Flux<ProjectModel.ProjectTaskSummaryInfo> findProjects(List<Long> userTeamIds,
                                                                        List<Long> employeeIds,
                                                                        LocalDateTime startDate,
                                                                        LocalDateTime endDate,
                                                                        boolean isOnlyUserTeams,
                                                                        boolean isGroupByUserTeam) {
        // Same widening of the bounds as the shorter overload, with the grouping flag passed
        // through.
        return projectTaskActivitiesRepository.getProjectList(DateUtils.toStringDateTime(DateUtils.dayStart(startDate)),
                DateUtils.toStringDateTime(DateUtils.dayEnd(endDate)), userTeamIds, employeeIds, isOnlyUserTeams, isGroupByUserTeam);
    }

    public Flux<ProjectModel.ProjectTaskSummaryInfo> getProjectListGroupByEmployeeIdServiceLine(List<Long> userTeamIds,
                                                                        LocalDateTime startDate,
                                                                        LocalDateTime endDate) {
        // Takes no employee filter or only-user-teams flag; the range is widened and formatted
        // just as in findProjects.
        return projectTaskActivitiesRepository.getProjectListGroupByEmployeeIdServiceLine(DateUtils.toStringDateTime(DateUtils.dayStart(startDate)),
                DateUtils.toStringDateTime(DateUtils.dayEnd(endDate)), userTeamIds);
    }

    public Flux<ProjectModel.ProjectTaskSummaryInfo> searchProjectItems(List<Long> userTeamIds,
                                                                              Long employeeId,
                                                                              String searchField,
                                                                              String searchTerm,
                                                                              boolean isOnlyUserTeams) {
        // Passes the field name and term straight through; validating searchField against real
        // columns is left to the query repository.
        return projectTaskActivitiesRepository.searchProjectItems(userTeamIds, employeeId, searchField, searchTerm, isOnlyUserTeams);
    }

    public Flux<ProjectModel> searchProjects(String searchWord, List<String> fieldsToBeIncluded, Boolean isExactMatch) {
        // Delegates the search word to the project repository's search query.
        return projectCurdRepository.searchProjects(searchWord);
    }

    public Flux<TaskModel> searchDeliverables(String searchQuery) {
        // Runs the task repository's deliverable search for the query string.
        return taskCurdRepository.searchDeliverables(searchQuery);
    }

    public Flux<ProjectModel.ProjectTaskSummaryInfo> listByPurchaseOrderNumber(Long purchaseOrderNumber, List<Long> userTeamIds) {
        // Filters project summaries by purchase order number within the given user teams.
        return projectTaskActivitiesRepository.getProjectListByPurchaseOrderNumber(purchaseOrderNumber, userTeamIds);
    }

    /**
     * Takes a single team id and a single employee id, where the other project listings take
     * lists.
     */
    public Flux<ProjectModel.ProjectTaskSummaryInfo> findProjectsWithTasks(Long userTeamId, Long employeeId,
                                                                                 LocalDateTime startDate,
                                                                                 LocalDateTime endDate,
                                                                                 boolean isOnlyUserTeams) {
        // Same day-boundary widening and string formatting as the other project summary queries.
        return projectTaskActivitiesRepository.findProjectsWithTasks(DateUtils.toStringDateTime(DateUtils.dayStart(startDate)),
                DateUtils.toStringDateTime(DateUtils.dayEnd(endDate)), userTeamId, employeeId, isOnlyUserTeams);
    }

    public Flux<TaskActivityModel> save(List<TaskActivityModel> taskActivityModels) {
        // List overload of save: it delegates to saveAll with no onErrorReturn, so an error on any
        // element ends the Flux with that error.
        return taskActivityCurdRepository.saveAll(taskActivityModels);
    }

    public Flux<TaskActivityModel> findTaskActivities(Long taskId,
                                                      List<Long> userTeamIds,
                                                      List<Long> employeeIds) {
        // Filters are chosen in priority order: non-empty employeeIds wins and userTeamIds is then
        // ignored; for example, employeeIds [7] with userTeamIds [3] returns only employee 7's
        // activities on the task. CollectionUtils.isNotEmpty treats null as empty, so null lists
        // fall through safely.
        if (CollectionUtils.isNotEmpty(employeeIds)) {
            return taskActivityCurdRepository.findTaskActivitiesByTaskIdAndEmployeeIds(taskId, employeeIds);
        } else if (CollectionUtils.isNotEmpty(userTeamIds)) {
            return taskActivityCurdRepository.findTaskActivitiesByTaskIdAndUserTeamsIds(taskId, userTeamIds);
        }
        // With neither filter set, every activity of the task is returned.
        return taskActivityCurdRepository.findByTaskId(taskId);
    }

    public Flux<TaskActivityModel.TaskActivityTaskProjectInfo> findProjectTaskActivities(Long projectId,
                                                                                          List<Long> userTeamIds,
                                                                                          List<Long> employeeIds,
                                                                                          LocalDateTime startDate,
                                                                                          LocalDateTime endDate) {
        // Scopes activities to one project as well as the team and employee filters, with the
        // range widened to whole days and formatted to strings.
        return projectTaskActivitiesRepository.findProjectTaskActivities(projectId, userTeamIds, employeeIds,
                DateUtils.toStringDateTime(DateUtils.dayStart(startDate)),
                DateUtils.toStringDateTime(DateUtils.dayEnd(endDate)));
    }

    public Flux<TaskActivityModel.TaskActivityTaskProjectInfo> findTaskBoardActivities(List<Long> userTeamIds,
                                                                                       List<Long> employeeIds,
                                                                                       LocalDateTime startDate,
                                                                                       LocalDateTime endDate) {
        // Task board listing; the range is widened and formatted the same way as the other
        // activity queries.
        return projectTaskActivitiesRepository.findTaskBoardActivities(userTeamIds, employeeIds,
                DateUtils.toStringDateTime(DateUtils.dayStart(startDate)),
                DateUtils.toStringDateTime(DateUtils.dayEnd(endDate)));
    }

    public Flux<TaskActivityModel.TaskActivityTaskProjectInfo> findTaskPendingActivities(List<Long> userTeamIds,
                                                                                   List<Long> employeeIds,
                                                                                   LocalDateTime startDate,
                                                                                   LocalDateTime endDate) {
        // Same arguments as the board and completed queries; which activities count as pending is
        // decided by the query repository.
        return projectTaskActivitiesRepository.findTaskPendingActivities(userTeamIds, employeeIds,
                DateUtils.toStringDateTime(DateUtils.dayStart(startDate)),
                DateUtils.toStringDateTime(DateUtils.dayEnd(endDate)));
    }

    public Flux<TaskActivityModel.TaskActivityTaskProjectInfo> findTaskCompletedActivities(List<Long> userTeamIds,
                                                                                   List<Long> employeeIds,
                                                                                   LocalDateTime startDate,
                                                                                   LocalDateTime endDate) {
        // Counterpart of the pending query for completed activities, with the same argument
        // handling.
        return projectTaskActivitiesRepository.findTaskCompletedActivities(userTeamIds, employeeIds,
                DateUtils.toStringDateTime(DateUtils.dayStart(startDate)),
                DateUtils.toStringDateTime(DateUtils.dayEnd(endDate)));
    }

    public Flux<GenericRepositoryItemInfo> getTaskActivityTaskProjectGenericItems(List<Long> userTeamIds,
                                                                                                 List<Long> employeeIds,
                                                                                                 LocalDateTime startDate,
                                                                                                 LocalDateTime endDate) {
        // Passes null as the first argument to the repository, ahead of the team, employee and
        // date filters.
        return projectTaskActivitiesRepository.getTaskActivityTaskProjectGenericItems(null, userTeamIds, employeeIds,
                DateUtils.toStringDateTime(DateUtils.dayStart(startDate)),
                DateUtils.toStringDateTime(DateUtils.dayEnd(endDate)));
    }


    public Flux<TaskActivityModel.TaskActivityTaskProjectInfo> findAllTaskActivities(List<Long> userTeamIds,
                                                                                       List<Long> employeeIds,
                                                                                       LocalDateTime startDate,
                                                                                       LocalDateTime endDate) {
        // Unfiltered-by-state variant of the board, pending and completed queries, with the same
        // day-boundary handling.
        return projectTaskActivitiesRepository.findAllTaskActivities(userTeamIds, employeeIds,
                DateUtils.toStringDateTime(DateUtils.dayStart(startDate)),
                DateUtils.toStringDateTime(DateUtils.dayEnd(endDate)));
    }

    public Mono<Void> removeNotesById(Long id) {
        // Deletes a note by id and completes empty.
        return notesCrudRepository.removeById(id);
    }

    public Mono<NotesModel> findNotesById(Long id) {
        // Emits nothing when no note has this id.
        return notesCrudRepository.findById(id);
    }

    public Flux<NotesModel> getNotes(Long employeeId, LocalDateTime startDate, LocalDateTime endDate) {
        // Unlike the task queries, the note range is formatted without dayStart or dayEnd, so both
        // bounds are used exactly as given; results are limited to notes whose creator is
        // employeeId.
        return notesCrudRepository.findByNoteDateTimeBetweenAndCreatedBy(DateUtils.toStringDateTime(startDate),
                DateUtils.toStringDateTime(endDate), employeeId);
    }
    
    public Mono<NotesModel> save(NotesModel notesModel) {
        // Same error handling as the other single saves: a failed note save ends with its error.
        return notesCrudRepository.save(notesModel);
    }

    /**
     * These overloads take dates as strings the caller has already formatted. This one filters
     * between two bounds by task types and teams.
     */
    public Flux<TaskActivityModel> getTaskActivityModels(String startDate, String endDate, List<String> userTaskTypes, List<Long> userTeamIds) {
        return taskActivityCurdRepository.findByDateTimeBetweenAndUserType(startDate, endDate, userTaskTypes, userTeamIds);
    }

    public Flux<TaskActivityModel> getTaskActivityModels(String startDate, List<String> userTaskTypes) {
        // Open-ended variant: activities after startDate for the given task types, with no team or
        // employee filter.
        return taskActivityCurdRepository.findByDateTimeAfterAndUserType(startDate, userTaskTypes);
    }

    public Flux<TaskActivityModel> getTaskActivityModels(String startDate, List<String> userTaskTypes, Set<Long> employeeIds) {
        // Open-ended variant narrowed to a set of employees; a Set keeps duplicate ids out of the
        // query argument.
        return taskActivityCurdRepository.findByDateTimeAfterAndUserTypeAndEmployeeIds(startDate, userTaskTypes, employeeIds);
    }

    public Flux<TaskModel> searchTasks(String searchTerm) {
        // Uses the same repository query as searchDeliverables, so both methods return the same
        // tasks for the same term.
        return taskCurdRepository.searchDeliverables(searchTerm);
    }
}
