/*
 * Pulls leave transactions for a date range from the ZingHr service and keeps only those with a
 * cancelled or accepted status. It stores the ones that are new or changed and turns them into
 * leave task activities. updateLeaveTransactions is the entry point: it resolves employees by code
 * and hands off to updateTaskActivities. That method saves the transactions and passes those with
 * an employee id to getNonBillableToBeUpdated, which builds the activities to delete and to add.
 * Once the activities are saved, their transactions are flagged as synced and mapped to responses,
 * and any error in the chain sends a support email.
 */
package com.fs.ps.app.application.services.impl;

import com.fs.ps.app.application.services.mapper.EmployeeLeaveTransactionMapper;
import com.fs.ps.app.application.services.mapper.TaskActivityMapper;
import com.fs.ps.app.application.services.port.IProjectService;
import com.fs.ps.app.application.services.port.ITaskActivityService;
import com.fs.ps.app.application.services.response.employee.EmployeeLeaveResponse;
import com.fs.ps.app.application.services.response.project.TaskActivityResponse;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.common.util.StackTraceUtil;
import com.fs.ps.app.common.util.StringUtils;
import com.fs.ps.app.domain.model.BaseRepositoryModel;
import com.fs.ps.app.domain.model.EmployeeLeaveTransactionModel;
import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.model.project.TaskActivityModel;
import com.fs.ps.app.domain.repository.service.EmployeeLeaveTransactionRepositoryService;
import com.fs.ps.app.domain.repository.service.EmployeeRepositoryService;
import com.fs.ps.app.notification.event.NotificationEvent;
import com.fs.ps.app.notification.manager.EmailNotificationManager;
import com.fs.ps.app.zinghr.rest.response.EmployeeLeaveTransactionResponse;
import com.fs.ps.app.zinghr.service.ZingHrServiceImpl;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Service
public class EmployeeIntegrationService {
    /**
     * Progress and payload details below are logged at warn level, so each sync run writes its
     * transactions and activity ids to the log.
     */
    private static final Logger log = LoggerFactory.getLogger(EmployeeIntegrationService.class);
    /**
     * Collaborators are field-injected by Spring, so the class expects to be created as a bean; a
     * plain constructor leaves them null.
     */
    @Autowired
    private ZingHrServiceImpl zingHrService;
    @Autowired
    private IProjectService projectService;
    @Autowired
    private ITaskActivityService taskActivityService;
    @Autowired
    private EmployeeRepositoryService employeeRepositoryService;
    @Autowired
    private EmailNotificationManager emailNotificationManager;
    @Autowired
    TaskActivityMapper taskActivityMapper;
    @Autowired
    private EmployeeLeaveTransactionRepositoryService employeeLeaveTransactionRepositoryService;

    /**
     * Reads only the locally stored transactions and maps each one to a response; the remote HR
     * service is not called here.
     */
    public Flux<EmployeeLeaveResponse> getAllLeaves() {
        return employeeLeaveTransactionRepositoryService.findAll()
                .map(EmployeeLeaveTransactionMapper::map);
    }

    /**
     * Builds, without saving, the task activities a batch of stored leave transactions requires.
     * The lookup starts at the lowest transaction date that the mapper derives from the batch and
     * localDateTime, and it covers the set of employee ids in the batch. Existing activities on
     * the leave dates are returned marked deleted, and new ones come from the mapper.
     */
    private Flux<TaskActivityModel> getNonBillableToBeUpdated(LocalDateTime localDateTime,
                                                              List<EmployeeLeaveTransactionModel> employeeLeaveTransactionModels) {
        LocalDateTime startLocalDateTime = EmployeeLeaveTransactionMapper
                .getLowestEmployeeLeaveTransactionDate(employeeLeaveTransactionModels, localDateTime);
        log.warn("employeeLeaveTransactionModels : " + employeeLeaveTransactionModels);
        return projectService
                .getAllLeaveHolidayBillableActivities(startLocalDateTime, employeeLeaveTransactionModels.stream().
                        map(EmployeeLeaveTransactionModel::getEmployeeId).collect(Collectors.toSet()))
                .collectList()
                .flatMapMany(existingTaskActivityModels -> {
                    List<TaskActivityModel> finalTaskActivityModels = new ArrayList<>();
                    // With no existing activities, every transaction that is not cancelled is
                    // mapped directly to new activities.
                    if (existingTaskActivityModels.isEmpty()) {
                        finalTaskActivityModels.addAll(
                                employeeLeaveTransactionModels.stream()
                                        .filter(employeeLeaveTransactionModel -> !employeeLeaveTransactionModel.isCancelled())
                                        .flatMap(employeeLeaveTransactionModel ->
                                                EmployeeLeaveTransactionMapper
                                                        .mapToTaskActivities(employeeLeaveTransactionModel).stream())
                                        .toList());
                    } else {
                        // Activities without an employee id or actual start time are dropped, so
                        // the per-employee lookup and the date formatting below only see
                        // activities that have both.
                        Map<Long, List<TaskActivityModel>> taskActivityModelMap = existingTaskActivityModels.stream()
                                .filter(taskActivityModel -> Objects.nonNull(taskActivityModel.getEmployeeId()) &&
                                        Objects.nonNull(taskActivityModel.getActualStartTime()))
                                .collect(Collectors.groupingBy(TaskActivityModel::getEmployeeId));
                        employeeLeaveTransactionModels.forEach(employeeLeaveTransactionModel -> {
                            List<TaskActivityModel> existingTaskActivityModelForEmployeeIdList =
                                    taskActivityModelMap.get(employeeLeaveTransactionModel.getEmployeeId());

                            // Only the keys of this map are used here; an existing activity
                            // matches when its start time, formatted as "dd-MM-yyyy", equals one
                            // of the leave dates.
                            Map<String, Integer> leaveActivityDateHourMap =
                                    EmployeeLeaveTransactionMapper
                                            .getLeaveActivityDateHourMap(employeeLeaveTransactionModel);

                            // An employee with no existing activities gets an empty list instead
                            // of null, and activities already flagged deleted are not picked
                            // again.
                            List<TaskActivityModel> existingTaskActivityModelsList =
                                    Optional.ofNullable(existingTaskActivityModelForEmployeeIdList)
                                            .orElse(Collections.emptyList())
                                            .stream().filter(taskActivityModel ->
                                                    leaveActivityDateHourMap.containsKey(DateUtils
                                                            .toStringDateTime(taskActivityModel.getActualStartTime(),
                                                                    "dd-MM-yyyy")) && !taskActivityModel.getDeleted()
                                            ).toList();

                            // The matched models are changed in place to deleted with a fresh
                            // modified time and then included, so saving them performs a soft
                            // delete. peek runs here because toList consumes the stream.
                            finalTaskActivityModels.addAll(existingTaskActivityModelsList
                                    .stream().peek(eltm -> {
                                        eltm.setDeleted(true);
                                        eltm.setLastModifiedDate(DateUtils.getCurrentTimeStamp());
                                    }).toList());

                            // Example: an employee has existing activities on both days of a
                            // two-day leave. A cancelled transaction yields two deletions and
                            // nothing new, while an accepted one yields the two deletions plus the
                            // mapper's replacement activities.
                            if (!employeeLeaveTransactionModel.isCancelled()) {
                                List<TaskActivityModel> taskActivityModelTobeAddedList =
                                        EmployeeLeaveTransactionMapper
                                                .mapToTaskActivities(employeeLeaveTransactionModel);
                                finalTaskActivityModels.addAll(taskActivityModelTobeAddedList);
                            }
                        });

                    }
                    log.warn("finalTaskActivityModels full : " + finalTaskActivityModels);
                    log.warn("finalTaskActivityModels ids : "
                            + finalTaskActivityModels.stream().map(BaseRepositoryModel::getId).toList());
                    // Within the else branch, the list holds each transaction's deletions followed
                    // by its additions, in transaction order.
                    return Flux.fromIterable(finalTaskActivityModels);
                });

    }


    /**
     * The fetched lists are flattened and filtered by exact, case-sensitive status match.
     * Employees are loaded for the non-empty codes and kept only if leave sync is enabled and
     * their code is non-empty, keyed by code. Transactions whose employee was filtered out still
     * continue and look up a null employee. Any error in the whole chain, including downstream
     * saves, triggers a support email and is still propagated to the caller.
     */
    public Mono<List<TaskActivityResponse>> updateLeaveTransactions(LocalDateTime fromLocalDateTime,
                                                                    LocalDateTime toLocalDateTime,
                                                                    String employeeCode) {
        return zingHrService
                .getEmployeeLeaveTransactions(fromLocalDateTime,
                        toLocalDateTime,
                        employeeCode)
                .flatMapIterable(employeeLeaveTransactions -> employeeLeaveTransactions)
                .filter(leaveTransactions ->
                        List.of("Cancelled", "Final Cancel Request Acceptance", "Final Acceptance")
                                .contains(leaveTransactions.getStatus()))
                .collectList()
                .flatMap(leaveTransactionsList -> employeeRepositoryService
                        .findAllEmployeesByCodes(leaveTransactionsList.stream()
                                .map(EmployeeLeaveTransactionResponse.EmployeeLeaveTransaction::getEmployeeCode)
                                .filter(org.apache.commons.lang3.StringUtils::isNotEmpty)
                                .toList())
                        .filter(EmployeeModel::getExtLeaveSyncEnabled)
                        .filter(employeeModel ->
                                StringUtils
                                        .isNotEmpty(employeeModel.getEmpCode()))
                        .collectMap(EmployeeModel::getEmpCode)
                        .flatMap(existingEmployeeModelMap -> updateTaskActivities(fromLocalDateTime,
                                leaveTransactionsList,
                                existingEmployeeModelMap)))
                .doOnError(error -> emailNotificationManager.
                        notifySupport("ZingHr Create Leave Job Failed: "
                                + error.getMessage(), StackTraceUtil.getStackTraceAsString(error), 0L));

    }

    /**
     * Takes the start of the requested range as the lower bound for the activity lookup. An empty
     * list returns an empty result immediately, without querying the repository.
     */
    private Mono<List<TaskActivityResponse>> updateTaskActivities(LocalDateTime localDateTime,
                                                                  List<EmployeeLeaveTransactionResponse.EmployeeLeaveTransaction> leaveTransactionsList,
                                                                  Map<String, EmployeeModel> existingEmployeeModelMap) {
        log.warn("leaveTransactionsList : " + leaveTransactionsList);
        if (leaveTransactionsList.isEmpty()) return Mono.just(Collections.emptyList());
        List<Long> leaveTransactionIds = leaveTransactionsList.stream()
                .map(EmployeeLeaveTransactionResponse.EmployeeLeaveTransaction::getLeaveTransactionId)
                .collect(Collectors.toList());

        // Chain order: match stored transactions by leave transaction id, save the new or changed
        // ones, drop saved models without an employee id, build and save activities, then flag the
        // transactions synced.
        return employeeLeaveTransactionRepositoryService.findAllByLeaveTransactionId(leaveTransactionIds)
                .collectMap(EmployeeLeaveTransactionModel::getLeaveTransactionId)
                .flatMapMany(existingMap -> {
                    // Nothing stored yet, so every incoming transaction is mapped as a new model
                    // without the change check.
                    if (existingMap.isEmpty()) {
                        return Flux.fromIterable(leaveTransactionsList)
                                .map(leaveTransaction ->
                                        EmployeeLeaveTransactionMapper.map(leaveTransaction,
                                                existingEmployeeModelMap.get(leaveTransaction.getEmployeeCode())));
                    }
                    // A transaction is skipped only when it is stored, synced and has the same
                    // status ignoring case. For example, a synced "Final Acceptance" record
                    // receiving "Cancelled" passes, while one receiving the same status again is
                    // skipped and its activities are left alone.
                    return Flux.fromIterable(leaveTransactionsList)
                            .filter(incoming -> {
                                EmployeeLeaveTransactionModel existing = existingMap.get(incoming.getLeaveTransactionId());
                                return existing == null || !existing.getSync() ||
                                        !existing.getStatus().equalsIgnoreCase(incoming.getStatus());
                            })
                            .map(leaveTransaction -> {
                                EmployeeLeaveTransactionModel em = existingMap.get(leaveTransaction.getLeaveTransactionId());
                                EmployeeModel employeeModel = existingEmployeeModelMap.get(leaveTransaction.getEmployeeCode());
                                // A stored model is reused so it keeps its identity, and sync is
                                // reset to false until its activities are saved. Employee id and
                                // team are refreshed, or cleared when the employee is not in the
                                // map, which makes the later employee-id filter drop it.
                                if (Objects.nonNull(em)) {
                                    em.setStatus(leaveTransaction.getStatus());
                                    em.setSync(false);
                                    em.setEmployeeId(Objects.nonNull(employeeModel) ? employeeModel.getId() : null);
                                    em.setUserTeamId(Objects.nonNull(employeeModel) ? employeeModel.getUserTeamId() : null);
                                    return em;
                                } else {
                                    return EmployeeLeaveTransactionMapper.
                                            map(leaveTransaction, employeeModel);
                                }
                            });
                })
                .flatMap(leaveTransaction -> {
                    // Each model is saved one by one, and the saved result is what flows on to the
                    // employee-id filter and activity building.
                    log.warn("save leaveTransaction : " + leaveTransaction);
                    Mono<EmployeeLeaveTransactionModel> employeeLeaveTransactionModel = employeeLeaveTransactionRepositoryService
                            .save(leaveTransaction);
                    employeeLeaveTransactionModel.defaultIfEmpty(leaveTransaction);
                    log.warn("employeeLeaveTransactionModel : " + employeeLeaveTransactionModel);
                    return employeeLeaveTransactionModel;
                })
                .filter(employeeLeaveTransactionModel -> Objects.nonNull(employeeLeaveTransactionModel.getEmployeeId()))
                .collectList().flatMapMany(employeeLeaveTransactionModels ->
                        getNonBillableToBeUpdated(localDateTime, employeeLeaveTransactionModels)
                                .flatMap(taskActivityModelTobeSaved -> taskActivityService
                                        .getTaskActivityModelSave(taskActivityModelTobeSaved,
                                                NotificationEvent.NotificationEventType.TASK_ACTIVITY_LEAVE_UPDATED))
                ).collectList()
                .flatMap(taskActivityModels -> {
                    // Only the external leave transaction ids present on saved activities are
                    // flagged as synced. A transaction whose activities lack that id stays
                    // unsynced, so the change check above lets it through again on the next run.
                    log.warn("Leave tasks Created : " + taskActivityModels.stream().
                            map(BaseRepositoryModel::getId).toList());
                    // The response list covers every saved activity, both soft-deleted and newly
                    // added, and is emitted once the sync flags are stored.
                    return employeeLeaveTransactionRepositoryService
                            .updateSyncStatus(true, taskActivityModels.stream()
                                    .map(TaskActivityModel::getLeaveTransactionExtId)
                                    .filter(Objects::nonNull)
                                    .collect(Collectors.toSet()))
                            .thenReturn(taskActivityMapper.mapTaskActivity(taskActivityModels));
                });
    }

    /**
     * Exposes the injected employee repository service to other components.
     */
    public EmployeeRepositoryService getEmployeeRepositoryService() {
        return employeeRepositoryService;
    }
}
