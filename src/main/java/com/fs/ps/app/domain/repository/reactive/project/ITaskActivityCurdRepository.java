/*
 * Reactive queries over task activity records: by task, by team or employee within a task, and by
 * actual start time together with activity type filters. It also has a native delete by id and a
 * lookup of activities cloned from a given one. Date bounds are passed as strings and compared in
 * SQL, so the caller's text form of the date decides the comparison.
 */
package com.fs.ps.app.domain.repository.reactive.project;

import com.fs.ps.app.domain.model.project.TaskActivityModel;

import java.util.List;
import java.util.Set;

import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.repository.reactive.ReactiveCrudRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Repository
public interface ITaskActivityCurdRepository extends ReactiveCrudRepository<TaskActivityModel, Long> {
    /**
     * This derived query applies no deleted filter, unlike the native task queries below it.
     */
    Flux<TaskActivityModel> findByTaskId(Long taskId);

    @Query("select * from fs_task_activity_model where task_id=:taskId and user_team_id in (:userTeamIds) and deleted=0")
    Flux<TaskActivityModel> findTaskActivitiesByTaskIdAndUserTeamsIds(Long taskId, List<Long> userTeamIds);

    @Query("select * from fs_task_activity_model where task_id=:taskId and employee_id in (:employeeIds) and deleted=0")
    Flux<TaskActivityModel> findTaskActivitiesByTaskIdAndEmployeeIds(Long taskId, List<Long> employeeIds);

    /**
     * Returns only finished activities (end time set) whose start time lies within both inclusive
     * bounds, for the given teams and types, excluding deleted rows.
     */
    @Query("select * from fs_task_activity_model where actual_start_time BETWEEN :startDate AND :endDate and (not actual_end_time is null) and user_team_id in (:userTeamIds) and deleted=0 and type in (:taskType)")
    Flux<TaskActivityModel> findByDateTimeBetweenAndUserType(String startDate, String endDate, List<String> taskType, List<Long> userTeamIds);

    /**
     * This start-time query and the next one have no upper bound and no deleted filter, so deleted
     * activities are included in their results.
     */
    @Query("select * from fs_task_activity_model where actual_start_time >= :startDate and type in (:taskType)")
    Flux<TaskActivityModel> findByDateTimeAfterAndUserType(String startDate, List<String> taskType);

    @Query("select * from fs_task_activity_model where actual_start_time >= :startDate and type in (:taskType) and employee_id in (:employeeIds)")
    Flux<TaskActivityModel> findByDateTimeAfterAndUserTypeAndEmployeeIds(String startDate, List<String> taskType, Set<Long> employeeIds);

    @Query("delete  from fs_task_activity_model where id = :itemId ")
    Mono<Void> removeById(Long itemId);

    Flux<TaskActivityModel> findByClonedFromId(Long clonedFromId);

}
